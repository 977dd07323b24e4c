/*
 * Robolectric tests that drive the login, register, quick-login, bind-prompt, delete and
 * change-password dialogs through clicks and typing. They then check the Unity login callbacks,
 * the requests the test server saw, the toasts and the saved AccountModel rows. Most tests start
 * the game, call _login(0) and wait for a dialog recognised by one of its views. The two helpers
 * cover the steps that repeat: reaching the account form and reading the first login callback.
 */
package com.quadatia.bsrzw.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.util.DateUtil;
import com.belvitec.innotechgamesdk.util.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The login window and the account jobs, as a player goes through the SDK's dialogs.
 */
public class AccountJobsTest extends GameTestBase {
    /**
     * Waits until at least one loginCallback message has been sent and returns the first one, so a
     * test that logs in twice reads the earlier callback.
     */
    private JSONObject loginCallback() {
        waitFor(() -> !unityMessages("loginCallback").isEmpty());
        return unityMessages("loginCallback").get(0);
    }

    private Dialog openLoginDialog() {
        launch();
        // _login(0) opens the choice dialog, and its tv_account entry leads to the account form,
        // which is recognised by its login button.
        activity._login(0);
        click(waitForDialogWith(R.id.tv_tourists), R.id.tv_account);
        return waitForDialogWith(R.id.btn_login);
    }

    @Test
    public void loginWindowWithoutSavedAccountOffersEveryWayIn() {
        launch();
        activity._login(0);
        Dialog dialog = waitForDialogWith(R.id.tv_tourists);
        // With no saved account the choice dialog comes first, so it offers the guest entry and
        // hides the back arrow.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_tourists).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_back).getVisibility());
        assertTrue(InnotechMethod.loginWindowIsShowing());
    }

    @Test
    public void loginWindowOffersQuickLoginOnlyForAccountsOfThisApp() {
        seedAccount("owner01", "pass123", false, 1);
        // This account is saved under another package name, so the dialog must not list it.
        AccountModel other = new AccountModel("stranger1", "stranger1", "pass123", 1, null, 0, 2);
        other.setAppName("com.other.game");
        other.save();
        launch();
        activity._login(0);
        Dialog dialog = waitForDialogWith(R.id.tv_other_login);
        assertEquals("owner01", ((TextView) dialog.findViewById(R.id.tv_username)).getText().toString());
        LinearLayout rows = dialog.findViewById(R.id.ll_accounts);
        // Only the owner's row is listed.
        assertEquals(1, rows.getChildCount());
    }

    @Test
    public void accountLoginSavesTheAccountAndReachesTheGame() throws Exception {
        Map<String, String> user = server.addUser("player01", "pass123", false);
        Dialog dialog = openLoginDialog();
        type(dialog, R.id.et_username, "player01");
        type(dialog, R.id.et_userpass, "pass123");
        click(dialog, R.id.btn_login);
        JSONObject callback = loginCallback();
        assertEquals("1", callback.getString("code"));
        assertEquals(user.get("uid"), callback.getString("uid"));
        assertEquals("player01", callback.getString("userName"));
        assertEquals(server.currentToken(user.get("uid")), callback.getString("token"));
        // The board request sent after login must carry the new uid.
        assertEquals(user.get("uid"), server.lastRequest("board").get("uid"));
        AccountModel saved = savedAccounts().get(0);
        assertEquals("player01", saved.getUsername());
        // The saved account is tagged with this test app's package name.
        assertEquals("com.quadatia.bsrzw.google", saved.getAppName());
    }

    @Test
    public void accountLoginRejectsBadFieldsWithoutARequest() {
        server.addUser("player02", "pass123", false);
        Dialog dialog = openLoginDialog();
        String[][] cases = {
                {"", "pass123", activity.getString(R.string.uh_empty_username)},
                {"p2", "pass123", activity.getString(R.string.uh_error_username)},
                {"player02", "", activity.getString(R.string.uh_empty_userpass)},
                {"player02", "12", activity.getString(R.string.uh_error_userpass)},
        };
        // Each of the four cases must be stopped by the client checks before any request is sent:
        // "p2" is too short for a username and "12" is too short for a password.
        Map<String, String> before = server.lastRequest("login");
        for (String[] c : cases) {
            type(dialog, R.id.et_username, c[0]);
            type(dialog, R.id.et_userpass, c[1]);
            dialog.findViewById(R.id.btn_login).performClick();
            idle();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // An unchanged last login request proves that none of the four presses reached the server.
        assertTrue(Objects.equals(before, server.lastRequest("login")));

        type(dialog, R.id.et_username, "player02");
        // A well-formed but wrong password passes the local checks and fails on the server, which
        // brings the 4042 message, no callback and no saved account.
        type(dialog, R.id.et_userpass, "wrong12");
        click(dialog, R.id.btn_login);
        waitFor(() -> activity.getString(R.string.uh_error_4042).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(unityMessages("loginCallback").isEmpty());
        assertTrue(savedAccounts().isEmpty());
    }

    @Test
    public void serverErrorCodesReachTheToastAndTheListener() {
        launch();
        // The codes are paired by index with their messages; 77 has no entry of its own and must
        // fall to the generic login error.
        int[] codes = {10400, 10401, 10403, 10404, 10500, 104041, 104042, 104043, 104044, 104045, 104046, 77};
        int[] messages = {R.string.uh_invalidate_refresh_token, R.string.uh_error_401, R.string.uh_error_403,
                R.string.uh_error_404, R.string.uh_error_500, R.string.uh_error_4041, R.string.uh_error_4042,
                R.string.uh_error_4043, R.string.uh_error_4044, R.string.uh_error_4045, R.string.uh_error_4046,
                R.string.uh_error_login};
        for (int i = 0; i < codes.length; i++) {
            int[] reported = new int[1];
            InnotechMethod.dealError(activity, codes[i], (code, msg, model) -> reported[0] = code);
            assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            // Every listed code reaches the listener as 10400, and the unlisted one as 400000.
            assertEquals(codes[i] == 77 ? 400000 : 10400, reported[0]);
        }
    }

    @Test
    public void registerCreatesTheAccountAndLogsIn() throws Exception {
        server.addUser("taken001", "pass123", false);
        // The register dialog is reached through btn_reg on the account form.
        click(openLoginDialog(), R.id.btn_reg);
        Dialog register = waitForDialogWith(R.id.btn_confirm);
        type(register, R.id.et_username, "taken001");
        type(register, R.id.et_userpass, "pass123");
        click(register, R.id.btn_confirm);
        // A taken name brings the 4043 toast and leaves the register dialog open for another try.
        waitFor(() -> activity.getString(R.string.uh_error_4043).equals(ShadowToast.getTextOfLatestToast()));

        // The password typed before stays in its field, so only the name is changed.
        type(register, R.id.et_username, "newbie01");
        click(register, R.id.btn_confirm);
        assertEquals("newbie01", loginCallback().getString("userName"));
        // A registered player is sent with visitor "0", unlike a guest.
        assertEquals("0", server.lastRequest("reg").get("visitor"));
        assertEquals("newbie01", savedAccounts().get(0).getUsername());
    }

    @Test
    public void guestLoginRegistersAGeneratedVisitor() throws Exception {
        launch();
        activity._login(0);
        click(waitForDialogWith(R.id.tv_tourists), R.id.tv_tourists);
        JSONObject callback = loginCallback();
        Map<String, String> reg = server.lastRequest("reg");
        // A guest name is lc plus seven digits, such as lc1234567, with a six-digit password, and
        // both are saved so the guest can log in again.
        assertTrue(reg.get("username").matches("lc\\d{7}"));
        assertTrue(reg.get("userpass").matches("\\d{6}"));
        assertEquals("1", reg.get("visitor"));
        assertEquals(reg.get("username"), callback.getString("userName"));
        AccountModel saved = savedAccounts().get(0);
        assertEquals(1, saved.getVisitor());
        assertEquals(reg.get("userpass"), saved.getUserpass());
    }

    @Test
    public void quickLoginPicksAnyOfTheThreeNewestAccounts() throws Exception {
        // The last argument orders the accounts, and the one seeded with 4 must be shown as
        // current.
        seedAccount("oldest01", "pass123", false, 1);
        seedAccount("middle01", "pass123", false, 2);
        seedAccount("newer001", "pass123", false, 3);
        seedAccount("newest01", "pass123", false, 4);
        launch();
        activity._login(0);
        Dialog dialog = waitForDialogWith(R.id.tv_other_login);
        TextView current = dialog.findViewById(R.id.tv_username);
        assertEquals("newest01", current.getText().toString());
        LinearLayout rows = dialog.findViewById(R.id.ll_accounts);
        // The account list stays hidden until the name row is clicked.
        assertEquals(View.GONE, rows.getVisibility());
        click(dialog, R.id.ll_username);
        assertEquals(View.VISIBLE, rows.getVisibility());
        // With four accounts the list holds five children, and the fifth child must select
        // middle01.
        assertEquals(5, rows.getChildCount());
        rows.getChildAt(4).performClick();
        assertEquals("middle01", current.getText().toString());
        // Picking a row shows its name and closes the list.
        assertEquals(View.GONE, rows.getVisibility());
        click(dialog, R.id.btn_login);
        assertEquals("middle01", loginCallback().getString("userName"));
        // Quick login sends the stored password, with nothing typed.
        assertEquals("pass123", server.lastRequest("login").get("userpass"));
    }

    @Test
    public void guestWithNothingBoundIsOfferedBindingOnceADay() throws Exception {
        // An account seeded as a guest with nothing bound must bring up the bind prompt after
        // login.
        seedAccount("guest001", "123456", true, 1);
        quickLogin();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.uh_msg_guest), shadowOf(prompt).getMessage().toString());
        // Showing the prompt stores today's date under showed_bind, and that date is what holds it
        // to once a day.
        assertEquals(DateUtil.getCurrentDateString(), SPUtils.get(activity, "showed_bind", ""));
        // Declining the prompt still completes the login.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("guest001", loginCallback().getString("userName"));

        ShadowAlertDialog.reset();
        activity._login(0);
        click(waitForDialogWith(R.id.tv_other_login), R.id.btn_login);
        // A second login on the same day must not show the prompt again.
        waitFor(() -> unityMessages("loginCallback").size() == 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deletingSavedAccountsAsksAndFallsBackToTheLoginChoice() {
        seedAccount("keeper01", "pass123", false, 1);
        seedAccount("goner001", "pass123", false, 2);
        launch();
        activity._login(0);
        Dialog dialog = waitForDialogWith(R.id.tv_other_login);
        click(dialog, R.id.ll_username);
        LinearLayout rows = dialog.findViewById(R.id.ll_accounts);
        LinearLayout first = (LinearLayout) rows.getChildAt(0);
        // The third child of a row is its delete control, and deleting asks for confirmation
        // first.
        first.getChildAt(2).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.uh_msg_delete), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<AccountModel> left = savedAccounts();
        assertEquals(1, left.size());
        assertEquals("keeper01", left.get(0).getUsername());
        // After a delete, the remaining account becomes the current one.
        assertEquals("keeper01", ((TextView) dialog.findViewById(R.id.tv_username)).getText().toString());

        ((LinearLayout) rows.getChildAt(0)).getChildAt(2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting the last account leaves quick login for the choice dialog, which has no back
        // arrow because there is nothing to go back to.
        assertTrue(savedAccounts().isEmpty());
        Dialog choose = waitForDialogWith(R.id.tv_tourists);
        assertEquals(View.GONE, choose.findViewById(R.id.iv_back).getVisibility());
    }

    @Test
    public void otherLoginOpensTheLoginChoiceWithBack() {
        seedAccount("someone1", "pass123", false, 1);
        launch();
        activity._login(0);
        click(waitForDialogWith(R.id.tv_other_login), R.id.tv_other_login);
        Dialog choose = waitForDialogWith(R.id.tv_tourists);
        // Reached from quick login, the choice dialog shows a back arrow, and that arrow returns
        // to quick login.
        assertEquals(View.VISIBLE, choose.findViewById(R.id.iv_back).getVisibility());
        click(choose, R.id.iv_back);
        assertNotNull(waitForDialogWith(R.id.tv_other_login));
    }

    @Test
    public void changedPasswordReplacesTheSavedAccountAndLogsIn() throws Exception {
        seedAccount("changer1", "oldpass1", false, 1);
        launch();
        activity._login(0);
        click(waitForDialogWith(R.id.tv_other_login), R.id.tv_other_login);
        click(waitForDialogWith(R.id.tv_tourists), R.id.tv_account);
        // The change form is opened from the account form.
        click(waitForDialogWith(R.id.btn_login), R.id.tv_change_password);
        Dialog change = waitForDialogWith(R.id.et_oldpass);
        type(change, R.id.et_username, "changer1");
        type(change, R.id.et_oldpass, "oldpass1");
        type(change, R.id.et_newpass, "newpass1");
        click(change, R.id.btn_confirm);
        Dialog login = waitForDialogWith(R.id.btn_login);
        // A successful change closes the change form, reopens the account form and drops the saved
        // account, so the old password isn't offered again.
        assertFalse(change.isShowing());
        assertTrue(savedAccounts().isEmpty());

        type(login, R.id.et_username, "changer1");
        type(login, R.id.et_userpass, "newpass1");
        click(login, R.id.btn_login);
        assertEquals("changer1", loginCallback().getString("userName"));
    }
}
