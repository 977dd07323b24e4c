/*
 * Starts one backend server for the whole JVM in a static block, on a temporary files directory,
 * and points the SDK's base URL at it, so every subclass's requests reach that server. Before each
 * test, resetState clears the SDK's static login and dialog fields and the server's switches.
 * Tests then launch or log in, drive dialogs with type and click, and poll with waitFor while the
 * main looper drains. Results are read back from Robolectric's captured log (Unity messages, tag
 * counts), from the server's recorded requests, and from the accounts saved on the device.
 */
package com.quadatia.bsrzw.google;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.backend.BackendServer;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.orm.SugarContext;
import com.belvitec.innotechgamesdk.orm.SugarRecord;
import com.belvitec.innotechgamesdk.util.Utils;
import com.belvitec.innotechgamesdk.view.CustomProgress;
import com.unity3d.player.ShadowNativeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
    /**
     * Handed to the server at start and shared by every test in the JVM; nothing here deletes it.
     */
    protected static final File FILES;
    protected static final BackendServer server;

    static {
        try {
            FILES = Files.createTempDirectory("backend-files").toFile();
            // A static initializer cannot throw checked exceptions, so a failed start is wrapped
            // and class initialisation fails for every test of every subclass.
            server = BackendServer.start(FILES);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Runs only after the server is up, because the SDK takes its base URL from this static
        // field.
        ConstantsValues.BASE_URL = server.baseUrl();
    }

    protected ActivityController<UnityPlayerActivity> controller;
    protected UnityPlayerActivity activity;

    /**
     * The server and ConstantsValues are static and outlive a single test, so a login, open dialog
     * or switch left by one test would leak into the next without this reset.
     */
    @Before
    public void resetState() {
        ConstantsValues.userModel = null;
        ConstantsValues.loginDialog = null;
        ConstantsValues.payDialog = null;
        ConstantsValues.IS_OFFICIAL = false;
        server.clearBoard();
        server.setInviteSwitch(false);
        server.setMolPaySwitch(false);
        server.setUnavailable(false);
    }

    protected UnityPlayerActivity launch() {
        // setup() takes the activity through create, start, postCreate and resume, and idle then
        // runs the work that launch posted before the activity is returned.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Under Robolectric's paused looper, posted work runs only when this is called; it runs
        // every task due up to now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until condition holds, as answers arrive from the backend.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // The ten-second limit is wall-clock time because backend answers come from other threads.
        // The condition is checked after each idle, so one that already holds returns without
        // sleeping.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which is what ends the loop on timeout.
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
        // For example, method "loginCallback" matches a Unity-tagged entry "UnitySendMessage
        // weysdk loginCallback {...}", and the text after the trailing space is parsed as JSON; a
        // malformed payload raises IllegalStateException. Messages keep log order, so index 0 is
        // the earliest.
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

    protected static int countLogs(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Counts matching entries, not occurrences: an entry holding the text twice still adds
            // 1.
            count += item.msg.contains(text) ? 1 : 0;
        }
        return count;
    }

    protected static boolean logged(String tag, String text) {
        return countLogs(tag, text) > 0;
    }

    /**
     * The last shown dialog that is still showing, the progress dialog aside.
     */
    protected static Dialog showing() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks newest first, so a dialog opened over another is found first. CustomProgress is
        // skipped so that the spinner shown during a request does not hide the dialog beneath it.
        // Returns null when nothing qualifies.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && !(dialog instanceof CustomProgress)) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Waits until the showing dialog holds the view id, and returns that dialog.
     */
    protected static Dialog waitForDialogWith(int id) {
        // showing() is evaluated twice because the top dialog can change between calls; the loop
        // keeps retrying until both checks hold together.
        waitFor(() -> showing() != null && showing().findViewById(id) != null);
        return showing();
    }

    /**
     * Throws ClassCastException if the view is not an EditText, or NullPointerException if the id
     * is absent from the dialog.
     */
    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    protected static void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        view.performClick();
        // Only work already posted by the click runs here; answers from the server still need
        // waitFor.
        idle();
    }

    /**
     * A user known to the backend and saved on this device, as a past login leaves it.
     */
    protected static void seedAccount(String username, String password, boolean visitor, long createtime) {
        // Registers the user with the server first, so a later login with these credentials is
        // accepted there too.
        server.addUser(username, password, visitor);
        // Callers seed before launch, so the ORM context is set up here rather than left to the
        // activity.
        SugarContext.init(RuntimeEnvironment.getApplication());
        // The username fills both of the first two fields, and visitor becomes 1 or 0. createtime
        // decides the order in savedAccounts, which sorts newest first.
        AccountModel account = new AccountModel(username, username, password, 1, null, visitor ? 1 : 0, createtime);
        Utils.saveOrUpdateUser(RuntimeEnvironment.getApplication(), account);
    }

    /**
     * Launches the game and logs in with the newest saved account through the quick login.
     */
    protected void quickLogin() {
        launch();
        // Argument 0 opens the login dialog; the wait targets the dialog holding tv_other_login,
        // and then its btn_login is clicked.
        activity._login(0);
        click(waitForDialogWith(R.id.tv_other_login), R.id.btn_login);
    }

    /**
     * Logs in with a saved account of that name, as the game starts, and waits for loginCallback.
     */
    protected void loggedIn(String username) {
        // A fixed password "pass123", a non-visitor account and createtime 1, so any account
        // seeded later with a larger createtime sorts ahead of it.
        seedAccount(username, "pass123", false, 1);
        quickLogin();
        // Success is observed only through the loginCallback message sent to the game.
        waitFor(() -> !unityMessages("loginCallback").isEmpty());
    }

    /**
     * Answers the activity that the SDK started for a result, as the host would.
     */
    protected void answer(int resultCode, Intent data) {
        // getNextStartedActivityForResult removes the queued request, so each call answers the
        // next outstanding one; if none was started, reading .intent throws NullPointerException.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, resultCode, data);
        idle();
    }

    protected static List<AccountModel> savedAccounts() {
        // Ordered by createtime descending, newest first.
        return SugarRecord.listAll(AccountModel.class, "createtime desc");
    }
}
