// Stand-in for the com.thin.downloadmanager library (not served by any reachable registry):
// the default policy DetailActivity passes, a 10 s connect/read timeout.
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {

    private final int timeoutMs;

    public DefaultRetryPolicy() {
        timeoutMs = 10000;
    }

    @Override
    public int getCurrentTimeout() {
        return timeoutMs;
    }
}
