/*
 * Drives one start-up of the game under Robolectric against a local backend and prints what
 * followed. It starts the backend, points BASE_URL at it, takes UnityPlayerActivity through setup
 * and asks for a login. It then drains the main looper, prints each UnitySendMessage line logged
 * under tag Unity, and names the showing dialog by which views it holds. Nothing is asserted.
 */
package com.quadatia.bsrzw.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.backend.BackendServer;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.unity3d.player.ShadowNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as the host would: the backend stand-in, the activity, then the calls the
 * game's scripts make at start. Prints what the game received and which dialog is showing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeActivity.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(null);
        // BaseService reads BASE_URL only once, when its Retrofit is first built, so this must run
        // before the activity makes any service; a later change is not seen.
        ConstantsValues.BASE_URL = server.baseUrl();
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        System.out.println("_getSystemInfo: " + activity._getSystemInfo());
        System.out.println("_getPackageName: " + activity._getPackageName());
        activity._login(0);
        // Runs the tasks now queued on the main looper, where BaseService delivers results; calls
        // still running on an IO thread are not waited for.
        shadowOf(Looper.getMainLooper()).idle();
        int received = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("UnitySendMessage")) {
                System.out.println("game received: " + item.msg);
                received++;
            }
        }
        if (received == 0) {
            System.out.println("game received: nothing yet (callbacks follow a login)");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        String name = dialog == null || !dialog.isShowing() ? "none"
                : dialog.findViewById(R.id.tv_tourists) != null ? "ChooseLoginDialog (guest, account, Google, Facebook)"
                : dialog.findViewById(R.id.tv_other_login) != null ? "QuickLoginDialog" : "another dialog";
        System.out.println("showing: " + name);
        server.stop();
    }
}
