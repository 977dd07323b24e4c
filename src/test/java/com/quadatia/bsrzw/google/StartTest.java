/*
 * Launches the activity once and checks what start-up leaves behind: a UnityPlayer as the first
 * content child, a start count of 1, and CommonModel filled from the game_id and app_name strings
 * and the package. It also checks that the three SDK plugins exist with the activity as context,
 * that the init logs were written, and that the resource locale is English.
 */
package com.quadatia.bsrzw.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.belvitec.innotechgamesdk.InnotechSDK;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.util.Utils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.util.Locale;

public class StartTest extends GameTestBase {
    @Test
    public void launchInitialisesTheSdk() {
        launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // In a fresh Robolectric application the first launch records exactly one start.
        assertEquals(1, Utils.getAppStartModel(activity).getStartCount());
        assertEquals(activity.getString(com.belvitec.innotechgamesdk.R.string.game_id), CommonModel.getInstance().getGameid());
        assertEquals(activity.getString(com.belvitec.innotechgamesdk.R.string.app_name), CommonModel.getInstance().getGamename());
        assertEquals("com.quadatia.bsrzw.google", CommonModel.getInstance().getPackname());
        assertNotNull(InnotechSDK.googleUser);
        assertNotNull(InnotechSDK.googlePay);
        assertNotNull(InnotechSDK.facebookUser);
        assertSame(activity, InnotechSDK.getInstance().getContext());
        assertTrue(logged("InnotechSDK", "SDK Init success"));
        assertTrue(logged("InnotechSDK", "Release Mode"));
        assertTrue(logged("InnotechSDK", "sha-1:"));
        assertEquals(Locale.ENGLISH.getLanguage(), activity.getResources().getConfiguration().locale.getLanguage());
    }
}
