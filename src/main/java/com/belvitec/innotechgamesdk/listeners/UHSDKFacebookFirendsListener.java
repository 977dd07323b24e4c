/*
 * Receives a code, a message and the friends as one string.
 */
package com.belvitec.innotechgamesdk.listeners;

public interface UHSDKFacebookFirendsListener {
    void onResult(int code, String msg, String friends);
}
