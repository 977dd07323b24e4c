/*
 * Reacts only to ACTION_CLOSE_SYSTEM_DIALOGS broadcasts whose reason extra is homekey; any other
 * reason, or a missing extra, is ignored. The hide goes to the shared UHFloatActionController
 * instance.
 */
package com.belvitec.innotechgamesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvitec.innotechgamesdk.UHFloatActionController;

/**
 * Hides the floating button when the home key closes the system dialogs.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
            UHFloatActionController.getInstance().hide();
        }
    }
}
