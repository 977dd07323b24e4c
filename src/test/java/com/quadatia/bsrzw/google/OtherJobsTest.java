/*
 * Exercises the activity's remaining entry points against the backend server and shadowed platform
 * services. These cover the share and other Facebook dialogs (answered through answer), Adjust
 * event tracking read from the log, device queries, InnotechMethod calls whose request fields the
 * server records, error reporting without a toast, and lifecycle forwarding. Listener answers are
 * collected in results. Because callbacks that depend on the network arrive later, tests wait on
 * the size of that list before asserting its contents.
 */
package com.quadatia.bsrzw.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.belvitec.innotechgamesdk.InnotechSDK;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.model.AppStartModel;
import com.belvitec.innotechgamesdk.model.BindModel;
import com.belvitec.innotechgamesdk.model.CommonStartModel;
import com.belvitec.innotechgamesdk.plugin.FacebookUser;
import com.belvitec.innotechgamesdk.util.Utils;
import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.ConnectException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sharing and the other Facebook calls, Adjust events, device and SDK calls, and the lifecycle.
 */
public class OtherJobsTest extends GameTestBase {
    /**
     * JUnit builds a new instance for each test method, so this list starts empty in every test.
     */
    private final List<String> results = new ArrayList<>();

    @Test
    public void shareReportsTheHostsAnswerToTheGame() throws Exception {
        launch();
        // desc and imageURL are empty, and the assertions below expect them to be left out of the
        // intent (null) rather than sent as empty strings.
        String share = "{\"title\":\"Come play\",\"desc\":\"\",\"contentURL\":\"https://game.example/x\",\"imageURL\":\"\"}";
        activity._sendMessageToSocial(share);
        // peek leaves the request queued, so answer can still consume it.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("Come play", request.getStringExtra("title"));
        assertEquals("https://game.example/x", request.getStringExtra("content_url"));
        assertNull(request.getStringExtra("description"));
        assertNull(request.getStringExtra("image_url"));
        // The first share is answered OK and the second is cancelled, giving socialCallback codes
        // "1" and then "2" in that order.
        answer(Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        activity._sendMessageToSocial(share);
        answer(Activity.RESULT_CANCELED, null);
        List<JSONObject> callbacks = unityMessages("socialCallback");
        assertEquals("1", callbacks.get(0).getString("code"));
        assertEquals("2", callbacks.get(1).getString("code"));
    }

    @Test
    public void otherFacebookCallsAnswerTheirListeners() {
        launch();
        FacebookUser facebook = InnotechSDK.facebookUser;
        facebook.setShareListener((code, msg) -> results.add("share " + code));
        facebook.setInviteListener((code, msg) -> results.add("invite " + code));
        // On a cancelled gift, result is null and the line reads "null"; on success, the
        // recipients come from the "to" extra of the answer.
        facebook.setUhsdkGiftListener((code, msg, result) -> results.add("gift " + code + " " + (result == null ? null : result.getRequestRecipients())));
        // A real image from the resources, so the share intent carries a photo_count of 1.
        facebook.share(new File("src/main/res/mipmap-mdpi/uh_icon_delete.png").getAbsolutePath(), "https://game.example/p");
        assertEquals(1, shadowOf(activity).peekNextStartedActivityForResult().intent.getIntExtra("photo_count", 0));
        answer(Activity.RESULT_OK, new Intent());
        facebook.invite("https://game.example/app", "https://game.example/img.png");
        answer(Activity.RESULT_OK, new Intent());
        // Answered OK with request_id r1 and to f1, which yields "gift 200 [f1]". The
        // three-argument sendGift that follows is a SEND action, and cancelling it yields "gift
        // 400004 null".
        facebook.sendGift("hi");
        answer(Activity.RESULT_OK, new Intent().putExtra("request_id", "r1").putExtra("to", "f1"));
        facebook.sendGift("a gift", "f2", "obj1");
        assertEquals("SEND", shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("action_type"));
        answer(Activity.RESULT_CANCELED, null);

        facebook.login();
        answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "t9").putExtra("user_id", "fb-9").putExtra("name", "Nine"));
        facebook.getFirends((code, msg, friends) -> results.add("friends " + code + " " + friends));
        // The friends list comes from a request to the server, so the test waits until all five
        // entries (share, invite, two gifts, friends) are present.
        waitFor(() -> results.size() == 5);
        assertEquals(List.of("share 200", "invite 200", "gift 200 [f1]", "gift 400004 null", "friends 200 {\"data\":[]}"), results);

        facebook.logout();
        // logout asks for confirmation, and the dialog names the user taken from the login
        // answer's "name" extra; confirming clears the current access token.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Logged in as: Nine", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void adjustEventsAreTrackedWithTheGamesToken() {
        launch();
        // Only guide1 and count1 are tracked: "{code" cannot be parsed, and the guide2 payload has
        // no "code" key. Both bad inputs are dropped without throwing, which leaves exactly 2
        // trackEvent entries.
        activity._setAdjustGuide("{\"code\":\"guide1\"}");
        activity._setAdjustCount("{\"code\":\"count1\"}");
        activity._setAdjustCount("{code");
        activity._setAdjustGuide("{\"step\":\"guide2\"}");
        assertTrue(logged("Adjust", "trackEvent guide1"));
        assertTrue(logged("Adjust", "trackEvent count1"));
        assertEquals(2, countLogs("Adjust", "trackEvent"));
    }

    @Test
    public void deviceCallsAnswerTheGame() throws Exception {
        launch();
        assertEquals(Build.MODEL + ",35," + Build.VERSION.RELEASE, activity._getSystemInfo());
        assertEquals(401, activity._getChannelFlag());
        assertTrue(activity._isSocialAppInstalled("facebook"));
        assertEquals("com.quadatia.bsrzw.google", activity._getPackageName());
        File apk = File.createTempFile("game", ".apk");
        Files.write(apk.toPath(), "apk bytes".getBytes());
        // Points the app's sourceDir at a temp file, so _getSHA_1 hashes known bytes; the expected
        // value is the same digest as lowercase two-digit hex.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest("apk bytes".getBytes())) {
            sha1.append(String.format("%02x", b));
        }
        assertEquals(sha1.toString(), activity._getSHA_1());
        // Once the file is gone, the method returns an empty string instead of throwing.
        apk.delete();
        assertEquals("", activity._getSHA_1());
    }

    @Test
    public void sdkCallsCarryTheirCommonBlockAndFields() throws Exception {
        loggedIn("sdkuser1");
        InnotechMethod.appstart(activity);
        // The channel request below sends this id as device_id, so the test waits until appstart
        // has filled it in.
        waitFor(() -> CommonStartModel.getInstance().getGoogle_aaid() != null);
        InnotechMethod.setChannel(activity, "store7");
        InnotechMethod.sdklog(activity, "warn", "log text");
        // The test expects the empty third argument to be left out of the request, so
        // partner_orderid is absent and express_state is sent as "2".
        InnotechMethod.express(activity, "Hero", "IT9", "", 2, (code, msg) -> results.add("express " + code));
        List<BindModel> binds = new ArrayList<>();
        InnotechMethod.queryBind(activity, (code, msg, model) -> binds.add(model));
        // Both answers arrive through the network, so the test waits for the express result and
        // the bind model together.
        waitFor(() -> results.size() == 1 && binds.size() == 1);
        // Each request carries a JSON "common" block whose gameid is expected to be 1001 here.
        assertEquals("1001", new JSONObject(server.lastRequest("appstart").get("common")).getString("gameid"));
        Map<String, String> channel = server.lastRequest("channel");
        assertEquals(CommonStartModel.getInstance().getGoogle_aaid(), channel.get("device_id"));
        assertEquals("store7", channel.get("channel"));
        assertEquals("sdkuser1", server.lastRequest("sdklog").get("username"));
        assertEquals("log text", server.lastRequest("sdklog").get("logcontent"));
        assertEquals("warn", server.lastRequest("sdklog").get("logtype"));
        assertEquals("2", server.lastRequest("express").get("express_state"));
        assertFalse(server.lastRequest("express").containsKey("partner_orderid"));
        assertEquals("express 200", results.get(0));
        assertFalse(binds.get(0).isGoogle());
        assertEquals(server.lastRequest("express").get("uid"), InnotechMethod.getUid());

        // Changing the game id after login is expected to show up in the next request's common
        // block.
        InnotechSDK.getInstance().setGameId("2002");
        InnotechMethod.sdklog(activity, "info", "after");
        // Waiting for "after" ensures the assertion reads the new sdklog request and not the
        // earlier one.
        waitFor(() -> "after".equals(server.lastRequest("sdklog").get("logcontent")));
        assertEquals("2002", new JSONObject(server.lastRequest("sdklog").get("common")).getString("gameid"));

        // The string changes right after switchLanguage, and the test expects "fr" to give the
        // English text.
        InnotechMethod.switchLanguage(activity, "zh");
        assertEquals("登录成功", activity.getString(R.string.uh_success_login));
        InnotechMethod.switchLanguage(activity, "fr");
        assertEquals("Login successful", activity.getString(R.string.uh_success_login));
    }

    @Test
    public void appstartSendsOneForAnUnsetCount() {
        launch();
        // A stored count of 0 is sent as "1", while a count of 5 is sent unchanged as "5".
        AppStartModel count = Utils.getAppStartModel(activity);
        count.setStartCount(0);
        count.save();
        InnotechMethod.appstart(activity);
        // The null check comes first because no appstart request may have been recorded yet.
        waitFor(() -> server.lastRequest("appstart") != null && "1".equals(server.lastRequest("appstart").get("count")));
        count.setStartCount(5);
        count.save();
        InnotechMethod.appstart(activity);
        waitFor(() -> "5".equals(server.lastRequest("appstart").get("count")));
    }

    @Test
    public void errorsWithoutToastReportTheNetworkOrTheirMessage() {
        launch();
        // A ConnectException reports the network error string. Other errors report their own
        // message, or the fallback when the message is null; all three report code 400000.
        InnotechMethod.dealErrorNoToast(activity, new ConnectException(), (code, msg) -> results.add(code + " " + msg), "fallback");
        InnotechMethod.dealErrorNoToast(activity, new IllegalStateException("broken"), (code, msg) -> results.add(code + " " + msg), "fallback");
        InnotechMethod.dealErrorNoToast(activity, new IllegalStateException(), (code, msg) -> results.add(code + " " + msg), "fallback");
        assertEquals(List.of("400000 " + activity.getString(R.string.uh_error_network), "400000 broken", "400000 fallback"), results);
    }

    @Test
    public void lifecycleReachesUnityAdjustGoogleAndBilling() throws Exception {
        launch();
        assertTrue(logged("GoogleApiClient", "connect"));
        assertTrue(logged("Unity", "resume"));
        assertTrue(logged("Adjust", "onResume"));
        // Request code 5 is passed to all three plugin handlers, and each one logs it.
        activity.onActivityResult(5, Activity.RESULT_OK, null);
        assertTrue(logged("InnotechSDK", "GoogleUser：onActivityResult(5"));
        assertTrue(logged("InnotechSDK", "FacebookUser：onActivityResult(5"));
        assertTrue(logged("InnotechSDK", "GooglePay：onActivityResult(5"));
        // Pause and stop reach the Unity player and Adjust, and they disconnect the Google API
        // client.
        controller.pause().stop();
        assertTrue(logged("Unity", "pause"));
        assertTrue(logged("Adjust", "onPause"));
        assertTrue(logged("GoogleApiClient", "disconnect"));
        controller.destroy();
        assertTrue(logged("Unity", "quit"));
        // Reads the private mHelper field by reflection: after destroy it is null, while the
        // googlePay object itself remains.
        java.lang.reflect.Field helper = InnotechSDK.googlePay.getClass().getDeclaredField("mHelper");
        helper.setAccessible(true);
        assertNull(helper.get(InnotechSDK.googlePay));
        assertNotNull(InnotechSDK.googlePay);
    }
}
