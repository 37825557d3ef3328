// Stand-in for the com.thin.downloadmanager library (not served by any reachable registry):
// the retry policy type DownloadRequest.setRetryPolicy takes. Only the timeout is used.
package com.thin.downloadmanager;

public interface RetryPolicy {
    /** Connect and read timeout in milliseconds. */
    int getCurrentTimeout();
}
