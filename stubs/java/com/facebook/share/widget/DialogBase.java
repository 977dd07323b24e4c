// Part of the Facebook SDK stand-in: a dialog that starts its activity for result under
// its own request code and answers only the result the host hands back for it.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;

abstract class DialogBase<R> {
    private final Activity activity;
    private final int requestCode;
    private boolean pending;

    DialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<R> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, (resultCode, data) -> {
            if (!pending) {
                return false;
            }
            pending = false;
            CallbackManagerImpl.deliver(resultCode, data, callback, this::readResult);
            return true;
        });
    }

    void start(Intent intent) {
        pending = true;
        activity.startActivityForResult(intent, requestCode);
    }

    abstract R readResult(Intent data);
}
