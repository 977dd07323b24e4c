package com.belvitec.innotechgamesdk.subscribers;

import android.content.Context;

import com.belvitec.innotechgamesdk.progress.ProgressCancelListener;
import com.belvitec.innotechgamesdk.progress.ProgressDialogHandler;
import com.belvitec.innotechgamesdk.util.L;

import rx.Subscriber;

/**
 * Shows the progress dialog while the call runs and hands its result to the listener. Cancelling
 * the dialog unsubscribes, so the listener hears nothing more. The raw Subscriber lets callers hand
 * it to a service method typed by the body of the server's answer.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ProgressSubscriber<T> extends Subscriber implements ProgressCancelListener {
    private SubscriberNextErrorListener listener;
    private ProgressDialogHandler mProgressDialogHandler;

    public ProgressSubscriber(SubscriberNextErrorListener listener, Context context) {
        this.listener = listener;
        this.mProgressDialogHandler = new ProgressDialogHandler(context, this, true);
    }

    protected void dismissProgressDialog() {
        mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
    }

    @Override
    public void onStart() {
        mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
    }

    @Override
    public void onCompleted() {
        dismissProgressDialog();
    }

    @Override
    public void onError(Throwable e) {
        dismissProgressDialog();
        L.e("request error: " + e);
        listener.onError();
    }

    @Override
    public void onNext(Object t) {
        listener.onNext(t);
    }

    @Override
    public void onCancelProgress() {
        if (!isUnsubscribed()) {
            unsubscribe();
        }
    }
}
