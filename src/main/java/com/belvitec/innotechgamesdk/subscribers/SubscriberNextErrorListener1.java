package com.belvitec.innotechgamesdk.subscribers;

/**
 * Receives the result of a call, or the error that ended it.
 */
public interface SubscriberNextErrorListener1<T> {
    void onNext(T t);

    void onError(Throwable e);
}
