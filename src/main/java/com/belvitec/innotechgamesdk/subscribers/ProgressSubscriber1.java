/*
 * Passes null to the parent because both parent methods that read its listener, onNext and
 * onError, are overridden here. The parent still shows the dialog on start, dismisses it on
 * completion and unsubscribes on cancel.
 */
package com.belvitec.innotechgamesdk.subscribers;

import android.content.Context;

import com.belvitec.innotechgamesdk.util.L;

/**
 * A ProgressSubscriber whose listener also receives the error.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ProgressSubscriber1<T> extends ProgressSubscriber<T> {
    private SubscriberNextErrorListener1 listener;

    public ProgressSubscriber1(SubscriberNextErrorListener1 listener, Context context) {
        super(null, context);
        this.listener = listener;
    }

    @Override
    public void onError(Throwable e) {
        dismissProgressDialog();
        L.e("request error: " + e);
        listener.onError(e);
    }

    @Override
    public void onNext(Object t) {
        listener.onNext(t);
    }
}
