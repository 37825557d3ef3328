// Stand-in for the com.google.android.gms.ads (Google Mobile Ads) library (not served by any
// reachable registry; no ad service is rebuilt and no ad is ever shown):
// MobileAds.initialize does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        // no ad service here
    }
}
