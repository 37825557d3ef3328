package com.melratix.coc.guide.ads;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.melratix.coc.guide.common.Keys;

/**
 * Banner ads put into a screen's layout.
 */
public class AdBaner {

    /**
     * Adds a banner at the end of the layout.
     */
    public static void addGoogleAd(String adId, LinearLayout layout) {
        if (layout == null) {
            return;
        }
        addGoogleAd(adId, layout, layout.getChildCount());
    }

    /**
     * Adds a banner at the given child position, kept inside 0..child count. A null layout does
     * nothing.
     */
    public static void addGoogleAd(String adId, LinearLayout layout, int position) {
        if (layout == null) {
            return;
        }
        try {
            AdView adView = new AdView(layout.getContext());
            adView.setAdUnitId(adId);
            adView.setAdSize(AdSize.SMART_BANNER);

            int count = layout.getChildCount();
            if (position < 0) {
                position = 0;
            } else if (position > count) {
                position = count;
            }
            layout.addView(adView, position);

            adView.loadAd(new AdRequest.Builder().build());
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }
}
