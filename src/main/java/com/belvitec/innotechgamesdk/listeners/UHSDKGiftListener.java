/*
 * Receives a code, a message and the Facebook game request's result.
 */
package com.belvitec.innotechgamesdk.listeners;

import com.facebook.share.widget.GameRequestDialog;

public interface UHSDKGiftListener {
    void onResult(int code, String msg, GameRequestDialog.Result result);
}
