/*
 * Menu screen of six buttons, each opening GemCalcActivity with an "htype" extra that picks the
 * converter mode. A click stores the chosen intent in a field and then goes through checkAdsGo.
 * checkAdsGo either shows a loaded interstitial or starts the activity at once. When a shown
 * interstitial is closed, its listener requests the next ad and starts the stored intent. The
 * interstitial exists only when Keys.checkIsAds allowed it at creation.
 */
package com.melratix.coc.guide.gems;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melratix.coc.guide.R;
import com.melratix.coc.guide.common.CommonActivity;
import com.melratix.coc.guide.common.Global;
import com.melratix.coc.guide.common.Keys;
import com.melratix.coc.guide.common.Util;

public class GemHomeActivity extends CommonActivity {
    String adId;
    LinearLayout btnCalcGoldElixir, btnCalcDark, btnCalcGemToTime, btnCalcGemToUSD, btnCalcTimeToGem, btnCalcAll;
    /**
     * Pending launch intent, shared between the click listener and go(); it stays null until the
     * first recognised button click.
     */
    Intent intent;
    /**
     * Null when ads are disabled or when construction hit OutOfMemoryError, so every use checks
     * for null first.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gem_home);
        super.onCreate(savedInstanceState);
        adId = getString(R.string.ad_id_na_2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        initView();

        startAds();
        super.setTitleTB("Gem Calculator");
    }

    void startAds() {
        if (Keys.checkIsAds(this)) {
            initAdInter();
        }
    }

    void initView() {
        btnCalcGoldElixir = (LinearLayout) findViewById(R.id.btnCalcGoldElixir1);
        btnCalcDark = (LinearLayout) findViewById(R.id.btnCalcDark1);
        btnCalcGemToTime = (LinearLayout) findViewById(R.id.btnCalcGemToTime1);
        btnCalcGemToUSD = (LinearLayout) findViewById(R.id.btnCalcGemToUSD1);
        btnCalcTimeToGem = (LinearLayout) findViewById(R.id.btnCalcTimeToGem1);
        btnCalcAll = (LinearLayout) findViewById(R.id.btnCalcAll1);

        btnCalcGoldElixir.setOnClickListener(btnClick);
        btnCalcDark.setOnClickListener(btnClick);
        btnCalcGemToTime.setOnClickListener(btnClick);
        btnCalcGemToUSD.setOnClickListener(btnClick);
        btnCalcTimeToGem.setOnClickListener(btnClick);
        btnCalcAll.setOnClickListener(btnClick);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the anonymous listener below reach the activity, where this would refer to the listener
     * itself.
     */
    Context ctx = this;
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An unrecognised view id leaves intent unchanged, so the previous choice is launched
            // again, or nothing is if there was none.
            switch (v.getId()) {
                case R.id.btnCalcGoldElixir1:
                    intent = new Intent(ctx, GemCalcActivity.class);
                    intent.putExtra("htype", Util.TYPE_CE_TO_GEM);
                    break;
                case R.id.btnCalcDark1:
                    intent = new Intent(ctx, GemCalcActivity.class);
                    intent.putExtra("htype", Util.TYPE_DE_TO_GEM);

                    break;
                case R.id.btnCalcGemToUSD1:
                    intent = new Intent(ctx, GemCalcActivity.class);
                    intent.putExtra("htype", Util.TYPE_GEM_TO_USD);
                    break;
                case R.id.btnCalcGemToTime1:
                    intent = new Intent(ctx, GemCalcActivity.class);
                    intent.putExtra("htype", Util.TYPE_GEM_TO_TIME);
                    break;
                case R.id.btnCalcAll1:
                    intent = new Intent(ctx, GemCalcActivity.class);
                    intent.putExtra("htype", Util.TYPE_GEM_ALL);
                    break;
                case R.id.btnCalcTimeToGem1:
                    intent = new Intent(ctx, GemCalcActivity.class);
                    intent.putExtra("htype", Util.TYPE_TIME_TO_GEM);
                    break;
            }

            checkAdsGo();

        }
    };

    /**
     * Increments Global.ViewItemCount on every click before deciding. The interstitial is shown
     * only when it exists, is loaded and Keys.checkAdsInter returns true. In that case the launch
     * waits for onAdClosed; otherwise go runs immediately.
     */
    void checkAdsGo() {

        Global.ViewItemCount++;
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && Keys.checkAdsInter(this)) {
            mInterstitialAd.show();
        } else {
            go();
        }

    }

    /**
     * Requests a new ad only when none is currently loaded, so a ready ad is not replaced;
     * OutOfMemoryError is swallowed.
     */
    void loadInterAd() {
        try {
            if (mInterstitialAd != null && !mInterstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder()
                        .setRequestAgent("android_studio:ad_template").build();
                mInterstitialAd.loadAd(adRequest);
            }
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * Creates the interstitial, attaches the listener and starts the first load; an
     * OutOfMemoryError here leaves mInterstitialAd possibly null.
     */
    void initAdInter() {

        try {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial_id));


            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {


                }

                @Override
                public void onAdClosed() {
                    // Starts loading the next ad before launching, so a later click can show one.
                    loadInterAd();
                    go();
                }
            });
            loadInterAd();
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * Starts the stored intent, or does nothing while no button has been recognised yet.
     */
    void go() {


        if (intent != null) startActivity(intent);


    }
}
