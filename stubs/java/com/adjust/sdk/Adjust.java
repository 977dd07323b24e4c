// Stand-in for the Adjust SDK: logs each tracked event and lifecycle call.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event.getEventToken()
                + (event.getRevenue() != null ? " revenue " + event.getRevenue() + " " + event.getCurrency() : ""));
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }
}
