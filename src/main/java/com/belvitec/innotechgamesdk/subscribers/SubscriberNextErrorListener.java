package com.belvitec.innotechgamesdk.subscribers;

/**
 * Receives the result of a call, or learns that it failed.
 */
public interface SubscriberNextErrorListener<T> {
    void onNext(T t);

    void onError();
}
