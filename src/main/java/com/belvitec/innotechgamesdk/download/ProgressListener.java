/*
 * Receives a transfer's progress: bytes read, total length, and whether done.
 */
package com.belvitec.innotechgamesdk.download;

public interface ProgressListener {
    void onProgress(long bytesRead, long contentLength, boolean done);
}
