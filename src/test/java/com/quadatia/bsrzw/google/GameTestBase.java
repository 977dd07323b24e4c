package com.quadatia.bsrzw.google;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belvitec.innotechgamesdk.backend.BackendServer;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.orm.SugarRecord;
import com.unity3d.player.ShadowNativeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Launches the game's activity against the backend stand-in and drives it as a player would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeActivity.class)
public abstract class GameTestBase {
    protected static final File FILES;
    protected static final BackendServer server;

    static {
        try {
            FILES = Files.createTempDirectory("backend-files").toFile();
            server = BackendServer.start(FILES);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ConstantsValues.BASE_URL = server.baseUrl();
    }

    protected UnityPlayerActivity activity;

    @Before
    public void resetState() {
        ConstantsValues.userModel = null;
        ConstantsValues.loginDialog = null;
        ConstantsValues.payDialog = null;
        ConstantsValues.IS_OFFICIAL = false;
        server.clearBoard();
        server.setInviteSwitch(false);
        server.setMolPaySwitch(false);
    }

    protected UnityPlayerActivity launch() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until condition holds, as answers arrive from the backend.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The messages the game received through UnitySendMessage("weysdk", method, ...).
     */
    protected static List<JSONObject> unityMessages(String method) {
        List<JSONObject> messages = new ArrayList<>();
        String prefix = "UnitySendMessage weysdk " + method + " ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                try {
                    messages.add(new JSONObject(item.msg.substring(prefix.length())));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return messages;
    }

    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog on top, if it is showing.
     */
    protected static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Waits until the showing dialog holds the view id, and returns that dialog.
     */
    protected static Dialog waitForDialogWith(int id) {
        waitFor(() -> showing() != null && showing().findViewById(id) != null);
        return showing();
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    protected static void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        view.performClick();
        idle();
    }

    protected static List<AccountModel> savedAccounts() {
        return SugarRecord.listAll(AccountModel.class, "createtime desc");
    }
}
