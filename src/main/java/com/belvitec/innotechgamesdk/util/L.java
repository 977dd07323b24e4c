/*
 * Writes error messages to the Android log under one fixed tag.
 */
package com.belvitec.innotechgamesdk.util;

import android.util.Log;

/**
 * The SDK's log.
 */
public class L {
    private static final String TAG = "InnotechSDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
