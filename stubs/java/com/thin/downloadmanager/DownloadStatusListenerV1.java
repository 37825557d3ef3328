// Stand-in for the com.thin.downloadmanager library (not served by any reachable registry):
// the callbacks of a download, all called on the main thread.
package com.thin.downloadmanager;

public interface DownloadStatusListenerV1 {

    void onDownloadComplete(DownloadRequest downloadRequest);

    /** errorCode 1001: the destination file could not be written; an HTTP status for an HTTP
     *  error answer; 1002 for a failed connection or read. */
    void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    /** totalBytes is -1 when the server does not tell the size (progress then stays 0). */
    void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}
