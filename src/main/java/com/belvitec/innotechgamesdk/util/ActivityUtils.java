/*
 * Each call sends a new start request, so an already running FloatWindowService gets another
 * onStartCommand.
 */
package com.belvitec.innotechgamesdk.util;

import android.content.Context;
import android.content.Intent;

import com.belvitec.innotechgamesdk.service.FloatWindowService;

public class ActivityUtils {
    /**
     * Starts the floating button's service.
     */
    public static void openFloat(Context context) {
        context.startService(new Intent(context, FloatWindowService.class));
    }
}
