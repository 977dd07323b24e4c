/*
 * Returns none when there is no active connected network, or when reading the network state throws
 * SecurityException for lack of permission. Otherwise it returns wifi, mobile, or the lower-cased
 * type name, so ETHERNET becomes ethernet.
 */
package com.belvitec.innotechgamesdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IntenetUtil {
    /**
     * The active network's kind: "wifi", "mobile", another type's name, or "none".
     */
    public static String getNetworkState(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            return info.getTypeName().toLowerCase();
        } catch (SecurityException e) {
            return "none";
        }
    }
}
