/*
 * Robolectric tests of ad removal, built around counting AdView children directly under a screen's
 * root layout to tell whether a banner was made. The photo server is started once for the class so
 * the maps screen can load its rows. One test drives the remove-ads screen with no billing
 * service, then writes a purchase record into the default shared preferences and builds the screen
 * again. Another turns ads off through SharedPreferencesUtil and rebuilds the home, maps and XP
 * screens. The ad state lives in preferences and in Global.ViewItemCount, so only activities built
 * after a change show it.
 */
package com.melratix.coc.guide;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clockbyte.admobadapter.AdmobRecyclerAdapterWrapper;
import com.google.android.gms.ads.AdView;
import com.melratix.coc.guide.common.Global;
import com.melratix.coc.guide.common.Keys;
import com.melratix.coc.guide.common.SharedPreferencesUtil;
import com.melratix.coc.guide.layouts.MapHomeActivity;
import com.melratix.coc.guide.layouts.adapters.PhotoListRecycleAdapter;
import com.melratix.coc.guide.xp.XPActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.melratix.coc.guide.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * The purchase record written by recordPurchase names this id, and the "purchased" status
     * asserted later depends on it.
     */
    static final String PRODUCT = "com.nqg.game.cocmaps.remove_ads";

    /**
     * Runs once before any test in the class, so the maps screen opened by maps() has a server to
     * fetch its rows from.
     */
    @BeforeClass
    public static void server() throws Exception {
        PhotoApi.start();
    }

    static String status(RemoveAdsActivity activity) {
        return ((TextView) activity.findViewById(R.id.productIdTextView)).getText().toString();
    }

    /** What the billing library (BillingCache) stores once Play reports the purchase: test-only. */
    static void recordPurchase() {
        // The key starts with the package name. The value joins the product id, a JSON record and
        // the literal sig with ">>>>>", and a ".version" entry is stored beside it.
        String key = app().getPackageName() + "_preferences.products.cache.v2_6";
        String json = "{\"productId\":\"" + PRODUCT + "\",\"purchaseState\":0}";
        // commit() writes synchronously, so the RemoveAdsActivity built right after this call
        // already reads the record.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(key, PRODUCT + ">>>>>" + json + ">>>>>sig")
                .putString(key + ".version", "1").commit();
    }

    /**
     * Only direct children are checked, so a banner nested one level deeper would not be counted;
     * the tests expect exactly 0 or 1 here.
     */
    static int adViews(ViewGroup layout) {
        int n = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof AdView) {
                n++;
            }
        }
        return n;
    }

    /** Not purchased, buy without billing, then a purchase recorded by the library turns ads off. */
    @Test
    public void removeAdsAfterRecordedPurchase() throws Exception {
        // no Play Store: nothing answers the billing service's bind (Robolectric connects by default)
        shadowOf(app()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // setup() takes the activity through create, start and resume, so the failed billing bind
        // has already set the status text and the toast checked below.
        RemoveAdsActivity screen = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
        assertEquals("This product is not purchased", status(screen));
        assertEquals(app().getString(R.string.remove_ads_unavailable), ShadowToast.getTextOfLatestToast());
        // Tapping Buy while billing never initialised only shows a toast and leaves ads on, as the
        // next two asserts check.
        screen.findViewById(R.id.btnBuy).performClick();
        assertEquals(app().getString(R.string.bill_no_init), ShadowToast.getTextOfLatestToast());
        assertTrue(Keys.checkIsAds(app()));

        recordPurchase();
        // A new activity is needed because the first one read the purchase state before the record
        // existed.
        RemoveAdsActivity bought = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
        assertEquals("This product is purchased", status(bought));
        assertFalse(Keys.checkIsAds(app()));
        MainActivity home = HomeTest.start(null);
        assertEquals(0, adViews((ViewGroup) home.findViewById(R.id.llMain)));
    }

    /** Opens TH Maps from the home tile and waits for its rows from the server. */
    static MapHomeActivity maps(MainActivity home) throws Exception {
        // HomeTest.tap(home, 0) gives the intent the first home tile starts, so building
        // MapHomeActivity from it follows the same navigation a user takes.
        MapHomeActivity activity = Robolectric.buildActivity(MapHomeActivity.class, HomeTest.tap(home, 0)).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.listViewRecycle);
        // Rows come from the server asynchronously, so this polls until the adapter is set, has
        // items and at least one row is laid out.
        TestSupport.waitUntil("map rows", activity,
                () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return activity;
    }

    static RecyclerView.Adapter<?> rows(MapHomeActivity maps) {
        return ((RecyclerView) maps.findViewById(R.id.listViewRecycle)).getAdapter();
    }

    /** With ads on, banner/native/interstitial/list wrapper run with no ad shown; once removed none is made. */
    @Test
    public void adsOnStandInsThenNoneOnceRemoved() throws Exception {
        MainActivity home = HomeTest.start(null);
        assertEquals(1, adViews((ViewGroup) home.findViewById(R.id.llMain)));
        MapHomeActivity maps = maps(home);
        assertEquals(1, adViews((ViewGroup) maps.findViewById(R.id.mainlayout)));
        assertTrue(rows(maps) instanceof AdmobRecyclerAdapterWrapper);
        XPActivity xp = Robolectric.buildActivity(XPActivity.class).setup().get();
        // settle lets pending work finish before the native ad view is checked; it stays GONE
        // because no ad is loaded.
        TestSupport.settle(xp);
        assertEquals(1, adViews((ViewGroup) xp.findViewById(R.id.mainlayout)));
        assertEquals(View.GONE, xp.findViewById(R.id.neAdview1).getVisibility());

        // Activities already built keep what they read at creation, which is why maps is still
        // usable below to compare item counts.
        SharedPreferencesUtil.setRemoveAds(app(), true);
        MainActivity noAds = HomeTest.start(null);
        assertEquals(0, adViews((ViewGroup) noAds.findViewById(R.id.llMain)));
        MapHomeActivity plain = maps(noAds);
        assertEquals(0, adViews((ViewGroup) plain.findViewById(R.id.mainlayout)));
        assertTrue(rows(plain) instanceof PhotoListRecycleAdapter);
        // The same item count with and without the wrapper shows the wrapper adds no rows of its
        // own when no ad is loaded.
        assertEquals(rows(maps).getItemCount(), rows(plain).getItemCount());
        xp = Robolectric.buildActivity(XPActivity.class).setup().get();
        assertEquals(0, adViews((ViewGroup) xp.findViewById(R.id.mainlayout)));
    }

    /** Keys.checkAdsInter: an interstitial may show on every third viewed item, never once ads are removed. */
    @Test
    public void interstitialEveryThirdItemWhileAdsOn() {
        // Counts 3 and 6 allow an interstitial and 4 does not, which traces the every-third-item
        // rule.
        Global.ViewItemCount = 3;
        assertTrue(Keys.checkAdsInter(app()));
        Global.ViewItemCount = 4;
        assertFalse(Keys.checkAdsInter(app()));
        Global.ViewItemCount = 6;
        assertTrue(Keys.checkAdsInter(app()));
        // ViewItemCount is still 6, a multiple of three, so the false result comes only from ads
        // being removed.
        SharedPreferencesUtil.setRemoveAds(app(), true);
        assertFalse(Keys.checkAdsInter(app()));
    }
}
