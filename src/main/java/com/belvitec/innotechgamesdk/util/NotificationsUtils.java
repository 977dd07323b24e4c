/*
 * Reports as a "1" or "0" string whether this app's notifications are enabled.
 */
package com.belvitec.innotechgamesdk.util;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationsUtils {
    /**
     * "1" when the app may show notifications, else "0".
     */
    public static String isNotificationEnabled(Context context) {
        // areNotificationsEnabled exists only from API 24 (N), so older devices always get "1".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return manager.areNotificationsEnabled() ? "1" : "0";
        }
        return "1";
    }
}
