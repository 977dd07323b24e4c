/*
 * Receives a call's code and message with a result typed T.
 */
package com.belvitec.innotechgamesdk.listeners;

public interface IInnotechSDKObjectListener<T> {
    void onResult(int code, String msg, T t);
}
