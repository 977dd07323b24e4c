package com.belvitec.innotechgamesdk.download;

import android.os.Message;

/**
 * Takes progress reports from the transfer's thread (sendMessage) and hands them to onProgress
 * through handleMessage.
 */
public abstract class ProgressHandler {
    protected abstract void sendMessage(ProgressBean progressBean);

    protected abstract void handleMessage(Message message);

    protected abstract void onProgress(long bytesRead, long contentLength, boolean done);
}
