/*
 * Lets the user buy one in-app product through the anjlab BillingProcessor and copies its
 * ownership into a shared preference. onCreate builds the processor with a handler whose callbacks
 * set readyToPurchase and refresh the status text. onClickInApp starts a purchase only after that
 * flag is set, and onActivityResult hands results back to the processor. updateTextViews is the
 * shared refresh path, run from onResume and from the purchase, initialization and history
 * callbacks. onDestroy releases the processor.
 */
package com.melratix.coc.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.melratix.coc.guide.common.CommonActivity;
import com.melratix.coc.guide.common.Keys;
import com.melratix.coc.guide.common.SharedPreferencesUtil;

public class RemoveAdsActivity extends CommonActivity {

    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    private static final String MERCHANT_ID = null;
    private static final String LOG_TAG = "iabv3";
    private static final String PRODUCT_ID = "com.nqg.game.cocmaps.remove_ads";
    /**
     * Created in onCreate and stays null if construction throws, which is why onDestroy checks for
     * null before releasing it.
     */
    private BillingProcessor bp;
    /**
     * Set only by onBillingInitialized; onClickInApp refuses to purchase while it is false.
     */
    private boolean readyToPurchase = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            setContentView(R.layout.activity_remove_ads);
            super.onCreate(savedInstanceState);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back1);

            // The toast only warns: the processor is still created below even when the service is
            // unavailable.
            if (!BillingProcessor.isIabServiceAvailable(this)) {
                showToast(getString(R.string.remove_ads_unavailable));
            }

            bp = new BillingProcessor(this, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {


                @Override
                public void onProductPurchased(String productId, TransactionDetails details) {


                    // status_purchase is filled with the product label and then either an empty
                    // string or a space plus the "not" text, so one format string reads as owned
                    // or not owned, based on PRODUCT_ID as the processor now reports it.
                    String message = String.format(getString(R.string.status_purchase),
                            getString(R.string.this_product),
                            bp.isPurchased(PRODUCT_ID) ? "" : " " + getString(R.string.not));
                    showToast(message);
                    updateTextViews();
                }

                @Override
                public void onBillingError(int errorCode, Throwable error) {
                    // An error with no Throwable produces no toast and no crash report.
                    if (error != null) {
                        String msg = "onBillingError: " + Integer.toString(errorCode) + " - " + error.getMessage();
                        showToast(msg);
                        Keys.reportCrash("onBillingError: " + Integer.toString(errorCode) + " - " + error.toString());
                    }
                }

                @Override
                public void onBillingInitialized() {
                    // Unlocks onClickInApp and replaces the initial text with the first real
                    // status.
                    readyToPurchase = true;
                    updateTextViews();
                }


                @Override
                public void onPurchaseHistoryRestored() {
                    // Owned SKUs are only logged; the on-screen status still comes from
                    // isPurchased in updateTextViews.
                    for (String sku : bp.listOwnedProducts())
                        Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                    for (String sku : bp.listOwnedSubscriptions())
                        Log.d(LOG_TAG, "Owned Subscription: " + sku);
                    updateTextViews();
                }
            });
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTextViews();
    }

    @Override
    public void onDestroy() {
        if (bp != null) {
            bp.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor consumes results of its own purchase flow, and any other result falls
        // through to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Writes the purchase status into productIdTextView and latches the remove-ads preference:
     * once it is true it is not set back here, so a later isPurchased of false leaves it on. Any
     * exception, such as a null bp, is swallowed and leaves the view unchanged.
     */
    private void updateTextViews() {
        try {
            TextView txtId = (TextView) findViewById(R.id.productIdTextView);
            boolean isPurchased = bp.isPurchased(PRODUCT_ID);

            String message = String.format(getString(R.string.status_purchase),
                    getString(R.string.this_product),
                    bp.isPurchased(PRODUCT_ID) ? "" : " " + getString(R.string.not));

            txtId.setText(message);

            if(!SharedPreferencesUtil.getRemoveAds(this)){
                SharedPreferencesUtil.setRemoveAds(this, isPurchased);
            }

        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
        }
    }

    private void showToast(String message) {
        try {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
        }
    }

    /**
     * Shows bill_no_init until billing has initialized, otherwise launches the purchase flow for
     * PRODUCT_ID, whose outcome returns through onActivityResult and then onProductPurchased.
     */
    public void onClickInApp(View v) {
        if (!readyToPurchase) {
            showToast(getString(R.string.bill_no_init));
            return;
        }

        bp.purchase(this, PRODUCT_ID);
    }
}
