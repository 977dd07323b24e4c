/*
 * Lets a ProgressHandler cross threads: a message sent from the transfer's thread runs the wrapped
 * handler's handleMessage on the looper fixed at construction.
 */
package com.belvitec.innotechgamesdk.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers a ProgressHandler's messages on the given looper.
 */
public class ResponseHandler extends Handler {
    private final ProgressHandler progressHandler;

    public ResponseHandler(ProgressHandler progressHandler, Looper looper) {
        super(looper);
        this.progressHandler = progressHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        progressHandler.handleMessage(msg);
    }
}
