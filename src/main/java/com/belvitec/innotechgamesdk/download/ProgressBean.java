/*
 * An immutable snapshot of one report: bytes read so far, the total length and whether the
 * transfer finished. ProgressHelper makes one for each listener call.
 */
package com.belvitec.innotechgamesdk.download;

/**
 * One progress report of a transfer.
 */
public class ProgressBean {
    private long bytesRead;
    private long contentLength;
    private boolean done;

    public ProgressBean(long bytesRead, long contentLength, boolean done) {
        this.bytesRead = bytesRead;
        this.contentLength = contentLength;
        this.done = done;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isDone() {
        return done;
    }
}
