/*
 * Receives a call's outcome as a code and a message.
 */
package com.belvitec.innotechgamesdk.listeners;

public interface IInnotechSDKListener {
    void onResult(int code, String msg);
}
