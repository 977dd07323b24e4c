// Part of the Facebook SDK stand-in: the CallbackManager keeping requestCode -> handler,
// plus the shared rule turning (resultCode, data) into success / cancel / error.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class CallbackManagerImpl implements CallbackManager {
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    /** RESULT_CANCELED: cancel; RESULT_OK with no "error" extra and a readable result: success; else error. */
    public static <T> void deliver(int resultCode, Intent data, FacebookCallback<T> callback,
                                   Function<Intent, T> reader) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onError(new FacebookException("unexpected result code " + resultCode));
            return;
        }
        if (data != null && data.hasExtra("error")) {
            callback.onError(new FacebookException(String.valueOf(data.getStringExtra("error"))));
            return;
        }
        T result;
        try {
            result = reader.apply(data);
        } catch (FacebookException e) {
            callback.onError(e);
            return;
        }
        callback.onSuccess(result);
    }

    /** The named string extra, or a FacebookException when it is missing or empty. */
    public static String require(Intent data, String key) {
        String value = data == null ? null : data.getStringExtra(key);
        if (value == null || value.isEmpty()) {
            throw new FacebookException("missing result extra " + key);
        }
        return value;
    }
}
