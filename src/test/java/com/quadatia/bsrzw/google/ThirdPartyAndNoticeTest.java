/*
 * Drives the SDK's Google and Facebook sign-in, binding and post-login notices under Robolectric,
 * using helpers and a fake server from GameTestBase. Each test opens a chooser or a bind dialog,
 * clicks a way in, and feeds back a result code and Intent through answer. Results are checked in
 * three places: the messages recorded under "loginCallback", the last request the server got on a
 * path such as "login" or "bind/google", and the accounts saved on the device. chooseLogin and
 * openBindDialog reach the sign-in choices and noticeAfterLogin reaches a notice, so the later
 * tests build on them.
 */
package com.quadatia.bsrzw.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.model.AccountModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Google and Facebook login and binding, answered by the host, and the notices after a login.
 */
public class ThirdPartyAndNoticeTest extends GameTestBase {
    /**
     * Builds a Google sign-in result with id, idToken and a displayName made from the id, so
     * googleAnswer("g-100", ...) gives "Player g-100". The tests expect only the idToken to reach
     * the server, wrapped as {"id_token": ...}.
     */
    private static Intent googleAnswer(String id, String idToken) {
        return new Intent().putExtra("id", id).putExtra("displayName", "Player " + id).putExtra("idToken", idToken);
    }

    /**
     * Starts the activity, opens login with _login(0) and clicks the given way in the dialog
     * holding the tourists button. The way must be a view id in that dialog, such as
     * R.id.tv_google or R.id.tv_facebook.
     */
    private void chooseLogin(int way) {
        launch();
        activity._login(0);
        click(waitForDialogWith(R.id.tv_tourists), way);
    }

    @Test
    public void googleSignInLogsInAsUserType2() throws Exception {
        chooseLogin(R.id.tv_google);
        answer(Activity.RESULT_OK, googleAnswer("g-100", "google-token-100"));
        waitFor(() -> !unityMessages("loginCallback").isEmpty());
        assertEquals("1", unityMessages("loginCallback").get(0).getString("code"));
        // usertype travels in the request as a string ("2" for Google here, "3" for Facebook
        // below), and the saved AccountModel keeps the same number as an int.
        assertEquals("2", server.lastRequest("login").get("usertype"));
        assertEquals("{\"id_token\":\"google-token-100\"}", server.lastRequest("login").get("loginresult"));
        AccountModel saved = savedAccounts().get(0);
        assertEquals(2, saved.getUsertype());
        assertEquals("g-100", saved.getUsername());
    }

    @Test
    public void failedSignInsShowWhyAndSendNothing() {
        chooseLogin(R.id.tv_google);
        // A cancelled Google result toasts the Google sign-in error text, while a cancelled
        // Facebook result toasts "login cancel". The chooser stays open between the two, so
        // showing() can be clicked again.
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.uh_error_google_signin), ShadowToast.getTextOfLatestToast());
        click(showing(), R.id.tv_facebook);
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("login cancel", ShadowToast.getTextOfLatestToast());
        // Neither failure may reach the game or write an account.
        assertTrue(unityMessages("loginCallback").isEmpty());
        assertTrue(savedAccounts().isEmpty());
    }

    @Test
    public void facebookLoginLogsInAsUserType3() throws Exception {
        chooseLogin(R.id.tv_facebook);
        answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token-7")
                .putExtra("user_id", "fb-7").putExtra("name", "Face Seven").putExtra("email", "seven@mail.test"));
        waitFor(() -> !unityMessages("loginCallback").isEmpty());
        assertEquals("3", server.lastRequest("login").get("usertype"));
        // Only the userId pair is matched inside loginresult, not the whole string as in the
        // Google tests.
        assertTrue(server.lastRequest("login").get("loginresult").contains("\"userId\":\"fb-7\""));
        AccountModel saved = savedAccounts().get(0);
        assertEquals(3, saved.getUsertype());
        assertEquals("Face Seven", saved.getDisplayname());
    }

    /**
     * Seeds a guest account, quick-logs in, presses the positive button of the alert that appears
     * and returns the dialog that then holds the Google button.
     */
    private Dialog openBindDialog(String guest) {
        seedAccount(guest, "123456", true, 1);
        quickLogin();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return waitForDialogWith(R.id.tv_google);
    }

    @Test
    public void bindingAGuestKeepsTheBoundAccountInstead() throws Exception {
        click(openBindDialog("guest002"), R.id.tv_google);
        answer(Activity.RESULT_OK, googleAnswer("g-200", "google-token-200"));
        waitFor(() -> !unityMessages("loginCallback").isEmpty());
        // After binding, the game still gets the guest's user name, and exactly one account is
        // saved, with its type now 2. The token goes to bind/google, not to login.
        assertEquals("guest002", unityMessages("loginCallback").get(0).getString("userName"));
        List<AccountModel> saved = savedAccounts();
        assertEquals(1, saved.size());
        assertEquals(2, saved.get(0).getUsertype());
        assertEquals("{\"id_token\":\"google-token-200\"}", server.lastRequest("bind/google").get("loginresult"));
    }

    @Test
    public void aCancelledBindSignInLeavesTheNextGoogleSignInALogin() throws Exception {
        click(openBindDialog("guest004"), R.id.tv_google);
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.uh_error_google_signin), ShadowToast.getTextOfLatestToast());
        click(showing(), R.id.tv_facebook);
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("login cancel", ShadowToast.getTextOfLatestToast());
        click(showing(), R.id.iv_back);
        click(waitForDialogWith(R.id.tv_other_login), R.id.tv_other_login);
        click(waitForDialogWith(R.id.tv_tourists), R.id.tv_google);
        answer(Activity.RESULT_OK, googleAnswer("g-400", "google-token-400"));
        waitFor(() -> !unityMessages("loginCallback").isEmpty());
        assertEquals("{\"id_token\":\"google-token-400\"}", server.lastRequest("login").get("loginresult"));
    }

    @Test
    public void bindingAnIdentityOfAnotherUserIsRefused() {
        // fb-300 already belongs to holder01, so binding it to guest003 must end in the
        // uh_error_4047 toast, keep the bind dialog open and leave the guest as the saved account.
        server.addUser("holder01", "pass123", false);
        server.bindIdentity("holder01", "fb-300", false);
        Dialog bind = openBindDialog("guest003");
        click(bind, R.id.tv_facebook);
        answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "t").putExtra("user_id", "fb-300").putExtra("name", "F"));
        waitFor(() -> activity.getString(R.string.uh_error_4047).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bind.isShowing());
        assertEquals("guest003", savedAccounts().get(0).getUsername());
    }

    /**
     * Puts a board with the given type, title "Notice <type>", notice page and update URL on the
     * server, then quick-logs in a seeded account and waits for the dialog holding id. It also
     * checks that the login window still counts as showing while the notice is up.
     */
    private Dialog noticeAfterLogin(String guest, int type, String updateUrl, int id) {
        server.setBoard(type, "Notice " + type, server.fileUrl("notice.html"), updateUrl);
        seedAccount(guest, "pass123", false, 1);
        quickLogin();
        Dialog notice = waitForDialogWith(id);
        assertEquals("Notice " + type, ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(InnotechMethod.loginWindowIsShowing());
        return notice;
    }

    @Test
    public void interceptNoticeStopsTheLogin() {
        // Type 1 keeps the player out: no loginCallback message is sent.
        noticeAfterLogin("notice01", 1, null, R.id.tv_confirm);
        assertTrue(unityMessages("loginCallback").isEmpty());
    }

    @Test
    public void forcedUpdateOpensTheUpdateAndStays() {
        // Type 2 with an update URL: confirming starts an ACTION_VIEW on that URL, yet the notice
        // stays open and no login is reported.
        Dialog notice = noticeAfterLogin("notice02", 2, "https://play.example/app", R.id.tv_confirm);
        click(notice, R.id.tv_confirm);
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.example/app", view.getDataString());
        assertTrue(notice.isShowing());
        assertTrue(unityMessages("loginCallback").isEmpty());
    }

    @Test
    public void downloadUpdateSavesTheFileAndOpensTheInstaller() throws Exception {
        // The length check at the end compares against these 300,000 bytes, so the file saved as
        // update.apk in external storage must arrive whole.
        byte[] apk = new byte[300_000];
        Files.write(new File(FILES, "update.apk").toPath(), apk);
        Dialog notice = noticeAfterLogin("notice03", 3, server.fileUrl("update.apk"), R.id.tv_confirm);
        click(notice, R.id.tv_confirm);
        List<Intent> started = new ArrayList<>();
        // Polls until some activity has been started and keeps it. started.add always returns
        // true, so the lambda is true exactly when an intent was found.
        waitFor(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            return intent != null && started.add(intent);
        });
        assertEquals("application/vnd.android.package-archive", started.get(0).getType());
        File saved = new File(Environment.getExternalStorageDirectory(), "update.apk");
        assertEquals(apk.length, saved.length());
    }

    @Test
    public void aFailedDownloadClosesItsProgressAndSaysSo() {
        // missing.apk makes the download fail: the download error toast appears and the notice is
        // once more the dialog showing.
        Dialog notice = noticeAfterLogin("notice05", 3, server.fileUrl("missing.apk"), R.id.tv_confirm);
        click(notice, R.id.tv_confirm);
        waitFor(() -> activity.getString(R.string.uh_error_download).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(notice, showing());
    }

    /**
     * Waits until exactly `times` login callbacks are recorded. Each successful login adds one, so
     * every step below must add exactly one.
     */
    private void loggedInTimes(int times) {
        waitFor(() -> unityMessages("loginCallback").size() == times);
    }

    @Test
    public void aNoticeOfUnknownTypeLetsThePlayerInFromEveryLoginDialog() {
        // Board type 7 is none of the types tested above (1, 2, 3, 99). Every login path must
        // still reach the game: Google after a bind, the login button, tourists, then account
        // login and registration.
        server.setBoard(7, "Notice 7", null, null);
        click(openBindDialog("guest006"), R.id.tv_google);
        answer(Activity.RESULT_OK, googleAnswer("g-600", "google-token-600"));
        loggedInTimes(1);
        activity._login(0);
        click(waitForDialogWith(R.id.tv_other_login), R.id.btn_login);
        loggedInTimes(2);
        activity._login(0);
        click(waitForDialogWith(R.id.tv_other_login), R.id.tv_other_login);
        click(waitForDialogWith(R.id.tv_tourists), R.id.tv_tourists);
        loggedInTimes(3);

        server.addUser("notice06", "pass123", false);
        // Each row is {button that opens the form, button that submits it}. Login uses btn_login
        // for both, while registration opens with btn_reg and submits with btn_confirm.
        int[][] accountWays = {{R.id.btn_login, R.id.btn_login}, {R.id.btn_reg, R.id.btn_confirm}};
        for (int i = 0; i < accountWays.length; i++) {
            activity._login(0);
            click(waitForDialogWith(R.id.tv_other_login), R.id.tv_other_login);
            click(waitForDialogWith(R.id.tv_account), R.id.tv_account);
            if (accountWays[i][0] == R.id.btn_reg) {
                click(waitForDialogWith(R.id.btn_reg), R.id.btn_reg);
            }
            Dialog dialog = waitForDialogWith(accountWays[i][1]);
            // Types notice06 and then notice07. The first matches the user added on the server
            // above, and the second is a new name for registration.
            type(dialog, R.id.et_username, "notice0" + (6 + i));
            type(dialog, R.id.et_userpass, "pass123");
            click(dialog, accountWays[i][1]);
            // The count reaches 4 after the account login and 5 after the registration.
            loggedInTimes(4 + i);
        }
    }

    @Test
    public void preStartNoticeLetsThePlayerIn() throws Exception {
        // Type 99 shows a dialog with tv_ok instead of tv_confirm, and pressing it lets the login
        // through with code "1".
        Dialog notice = noticeAfterLogin("notice04", 99, null, R.id.tv_ok);
        click(notice, R.id.tv_ok);
        assertEquals("1", unityMessages("loginCallback").get(0).getString("code"));
    }
}
