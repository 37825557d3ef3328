package com.melratix.coc.guide.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.melratix.coc.guide.common.Keys;

/**
 * Native ads shown in a placeholder frame of the screen.
 */
public class AdNative {

    /**
     * Requests a native ad for the placeholder with id placeholderFrameId. Nothing is requested
     * when the placeholder is missing or neither ad type is asked for. A failed request leaves the
     * placeholder empty and hidden.
     */
    public static void refreshAd(boolean appInstallAds, boolean contentAds, Activity activity,
            String adId, int placeholderFrameId) {
        if (activity == null || (!appInstallAds && !contentAds)) {
            return;
        }
        View view = activity.findViewById(placeholderFrameId);
        if (!(view instanceof ViewGroup)) {
            return;
        }
        final ViewGroup frameLayout = (ViewGroup) view;
        try {
            AdLoader adLoader = new AdLoader.Builder(activity, adId)
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            frameLayout.removeAllViews();
                            frameLayout.setVisibility(View.GONE);
                        }
                    }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }
}
