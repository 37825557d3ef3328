// Stand-in for the com.google.android.gms.ads (Google Mobile Ads) library (not served by any
// reachable registry; no ad service is rebuilt and no ad is ever shown):
// the banner sizes the banner code names.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
