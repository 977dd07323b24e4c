/*
 * Robolectric tests for FloatWindowService. Once created, the service attaches its button layout
 * to the window. A long press shows one side panel, and a drag moves the window position by the
 * drag distance. A click opens a web page whose URL carries the player's role, and the home key
 * detaches the layout until the activity restarts.
 */
package com.belvitec.innotechgamesdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.model.CommonExtraModel;
import com.quadatia.bsrzw.google.GameTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

/**
 * The floating invite button over the game.
 */
public class FloatButtonTest extends GameTestBase {
    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant, and meta state 0 means no modifier keys
        // are held.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void floatingButtonMovesOpensItsPanelAndTheInvitePage() throws Exception {
        loggedIn("floater1");
        activity._createRole("{\"roleName\":\"Hero\",\"roleId\":\"91\",\"serverName\":\"S9\",\"serverId\":\"s9\"}");
        // The created role's server id must reach CommonExtraModel first, because the invite URL
        // checked below carries serverid s9.
        waitFor(() -> "s9".equals(CommonExtraModel.getInstance().getServerid()));
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class).create().get();
        // A non-null parent shows that the float layout was added to the window.
        assertNotNull(service.mFloatLayout.getParent());

        service.mFloatView.performLongClick();
        assertEquals(View.VISIBLE, service.unlookRLayout.getVisibility());
        assertEquals(View.GONE, service.unlookLLayout.getVisibility());

        touch(service.mFloatView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(service.mFloatView, MotionEvent.ACTION_MOVE, 130, 140);
        touch(service.mFloatView, MotionEvent.ACTION_UP, 130, 140);
        // The drag moved by 30 and 40 pixels, and the window position must end at exactly those
        // values.
        assertEquals(30, service.wmParams.x);
        assertEquals(40, service.wmParams.y);

        service.mFloatView.performClick();
        Dialog cash = waitForDialogWith(R.id.webView);
        WebView web = cash.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL must carry game id 1001, the user's uid and token, and the role and server ids
        // from the created role, in this order.
        assertTrue(url, url.contains("gameid=1001&uid=" + ConstantsValues.userModel.getUid() + "&roleid=91&serverid=s9&token="
                + ConstantsValues.userModel.getToken()));
        Object js = shadowOf(web).getJavascriptInterface("CashJs");
        // The bridge is known here only as Object, so its method is looked up and called by
        // reflection.
        Method copy = js.getClass().getMethod("copyStringToClipboard", String.class);
        copy.setAccessible(true);
        copy.invoke(js, "INVITE42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INVITE42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void homeKeyHidesTheButtonAndComingBackShowsIt() {
        launch();
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class).create().get();
        // Sends the system close-dialogs broadcast with the reason homekey, which must detach the
        // layout.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertNull(service.mFloatLayout.getParent());
        // Bringing the activity back through restart must attach the layout again.
        controller.pause().stop().restart();
        assertNotNull(service.mFloatLayout.getParent());
    }
}
