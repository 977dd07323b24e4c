/*
 * Delivers download progress through a handler on the main looper. sendMessage wraps a
 * ProgressBean in a message tagged DOWNLOAD_PROGRESS and posts it through mHandler. handleMessage
 * unpacks that bean and calls onProgress with bytes read, total length and the done flag.
 */
package com.belvitec.innotechgamesdk.download;

import android.os.Looper;
import android.os.Message;

public abstract class DownloadProgressHandler extends ProgressHandler {
    private static final int DOWNLOAD_PROGRESS = 0x0001;

    /**
     * Created on the main looper, so messages posted through it are processed on the main thread,
     * whichever thread calls sendMessage.
     */
    protected ResponseHandler mHandler = new ResponseHandler(this, Looper.getMainLooper());

    @Override
    protected void sendMessage(ProgressBean progressBean) {
        mHandler.obtainMessage(DOWNLOAD_PROGRESS, progressBean).sendToTarget();
    }

    @Override
    protected void handleMessage(Message message) {
        // Only the DOWNLOAD_PROGRESS tag is handled; a message with any other what value is
        // dropped.
        switch (message.what) {
            case DOWNLOAD_PROGRESS:
                ProgressBean progressBean = (ProgressBean) message.obj;
                onProgress(progressBean.getBytesRead(), progressBean.getContentLength(), progressBean.isDone());
                break;
        }
    }
}
