/*
 * Passes each emitted result straight to the listener's onNext. A failure is logged and reported
 * to onError without its cause, and completion does nothing. Through BaseService.toSubscribe, all
 * of these run on the main looper.
 */
package com.belvitec.innotechgamesdk.subscribers;

import android.content.Context;

import com.belvitec.innotechgamesdk.util.L;

import rx.Subscriber;

/**
 * Hands the result of a call to the listener without showing a dialog.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class NoProgressSubscriber<T> extends Subscriber {
    private SubscriberNextErrorListener listener;

    public NoProgressSubscriber(SubscriberNextErrorListener listener, Context context) {
        this.listener = listener;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        L.e("request error: " + e);
        listener.onError();
    }

    @Override
    public void onNext(Object t) {
        listener.onNext(t);
    }
}
