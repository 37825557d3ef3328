// Stand-in for the com.google.android.gms.ads (Google Mobile Ads) library (not served by any
// reachable registry; no ad service is rebuilt and no ad is ever shown):
// a native ad loader that never fills: loadAd answers onAdFailedToLoad(3) on the main thread.
package com.google.android.gms.ads;

import android.content.Context;

public class AdLoader {

    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        NoFill.post(adListener);
    }

    public static class Builder {

        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
