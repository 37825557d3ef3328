// Stand-in for the com.google.android.gms.ads (Google Mobile Ads) library (not served by any
// reachable registry; no ad service is rebuilt and no ad is ever shown):
// the ad callbacks; all empty, the callers override what they need.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
