/*
 * Delivers upload progress through a handler on the main looper. sendMessage posts a ProgressBean
 * tagged UPLOAD_PROGRESS through mHandler, and handleMessage unpacks it into an onProgress call
 * with bytes read, total length and the done flag.
 */
package com.belvitec.innotechgamesdk.download;

import android.os.Looper;
import android.os.Message;

public abstract class UploadProgressHandler extends ProgressHandler {
    private static final int UPLOAD_PROGRESS = 0x0000;

    /**
     * Created on the main looper, so its messages are processed on the main thread regardless of
     * which thread sends them.
     */
    protected ResponseHandler mHandler = new ResponseHandler(this, Looper.getMainLooper());


    @Override
    protected void sendMessage(ProgressBean progressBean) {
        mHandler.obtainMessage(UPLOAD_PROGRESS, progressBean).sendToTarget();
    }

    @Override
    protected void handleMessage(Message message) {
        // Only UPLOAD_PROGRESS is handled; this tag is 0 while the download handler uses 1, and
        // other values are ignored.
        switch (message.what) {
            case UPLOAD_PROGRESS:
                ProgressBean progressBean = (ProgressBean) message.obj;
                onProgress(progressBean.getBytesRead(), progressBean.getContentLength(), progressBean.isDone());
                break;
        }
    }
}
