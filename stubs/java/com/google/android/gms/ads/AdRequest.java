// Stand-in for the com.google.android.gms.ads (Google Mobile Ads) library (not served by any
// reachable registry; no ad service is rebuilt and no ad is ever shown):
// an ad request; the builder keeps nothing that is used.
package com.google.android.gms.ads;

public class AdRequest {

    /** The answer every request gets here: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
