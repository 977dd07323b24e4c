/*
 * Drives role, level and heartbeat calls after a login and checks the server's recorded requests,
 * the static Common models and the services that were started. startedServices drains
 * Robolectric's started-service queue into started, so later calls still see every service started
 * since the last clear. Heartbeat runs are made by building AlarmService and calling startCommand
 * directly.
 */
package com.quadatia.bsrzw.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.model.CommonExtraModel;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.model.CommonOrderModel;
import com.belvitec.innotechgamesdk.service.AlarmService;
import com.belvitec.innotechgamesdk.service.FloatWindowService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Role, level and heartbeat calls, as the game makes them after a login.
 */
public class RoleJobsTest extends GameTestBase {
    private static final String ROLE = "{\"roleName\":\"Hero\",\"roleId\":\"77\",\"serverName\":\"Server 1\",\"serverId\":\"s1\"}";

    /**
     * Draining the queue removes each intent, so the names are kept here for later contains
     * checks.
     */
    private final List<String> started = new ArrayList<>();

    /**
     * The services started so far.
     */
    private List<String> startedServices() {
        // Each call to getNextStartedService removes one intent, and the loop ends when it returns
        // null.
        for (Intent i; (i = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void createRoleFillsTheServerInfoAndStartsTheHeartbeat() throws Exception {
        loggedIn("roler001");
        // Clearing drops the services that login started, so the later check sees only those that
        // follow createRole.
        startedServices().clear();
        activity._createRole(ROLE);
        waitFor(() -> !unityMessages("createRoleNameCallback").isEmpty());
        assertEquals("1", unityMessages("createRoleNameCallback").get(0).getString("code"));
        // roleid travels as the string "77" in the request but is stored as the int 77 in the
        // models, and the server id goes inside the common block.
        Map<String, String> request = server.lastRequest("rolename");
        assertEquals("Hero", request.get("rolename"));
        assertEquals("77", request.get("roleid"));
        assertEquals(ConstantsValues.userModel.getToken(), request.get("token"));
        assertEquals("s1", new JSONObject(request.get("common")).getString("serverid"));
        assertEquals("Server 1", CommonModel.getInstance().getServername());
        assertEquals(77, CommonModel.getInstance().getRoleid());
        assertEquals("s1", CommonExtraModel.getInstance().getServerid());
        assertEquals(77, CommonOrderModel.getInstance().getRoleid());
        assertTrue(logged("Adjust", "trackEvent adrole"));
        // createRole also causes an init request for this user and starts AlarmService;
        // heartbeatsNumber is still 0 afterwards.
        waitFor(() -> server.lastRequest("init") != null && "roler001".equals(server.lastRequest("init").get("username"))
                && startedServices().contains(AlarmService.class.getName()));
        assertEquals(0, ConstantsValues.heartbeatsNumber);
    }

    @Test
    public void createRoleWithTheInviteSwitchOpensTheFloatingButton() {
        server.setInviteSwitch(true);
        loggedIn("roler002");
        activity._createRole(ROLE);
        waitFor(() -> startedServices().contains(FloatWindowService.class.getName()));
    }

    @Test
    public void roleCallsNeedANameAndALogin() throws Exception {
        launch();
        // Before login, createRole answers code "2", and so does an empty role name after login.
        // _updateRole sends no createRoleNameCallback, which is why exactly two are counted.
        activity._createRole(ROLE);
        loggedIn("roler003");
        activity._createRole(ROLE.replace("Hero", ""));
        activity._updateRole(ROLE);
        idle();
        List<JSONObject> callbacks = unityMessages("createRoleNameCallback");
        assertEquals(2, callbacks.size());
        assertEquals("2", callbacks.get(0).getString("code"));
        assertEquals("2", callbacks.get(1).getString("code"));
        waitFor(() -> "roler003".equals(server.lastRequest("rolename").get("username")));
    }

    @Test
    public void updateRoleChangesTheServerInfoWithoutInit() throws Exception {
        loggedIn("roler004");
        Map<String, String> initBefore = server.lastRequest("init");
        // Changes s1 to s2 and 77 to 78. The last init request stays equal to the one before, and
        // no createRoleNameCallback is sent.
        activity._updateRole(ROLE.replace("s1", "s2").replace("77", "78"));
        waitFor(() -> "s2".equals(CommonExtraModel.getInstance().getServerid()));
        assertEquals(78, CommonModel.getInstance().getRoleid());
        assertEquals(initBefore, server.lastRequest("init"));
        assertTrue(unityMessages("createRoleNameCallback").isEmpty());
    }

    @Test
    public void levelUpIsSentForLevelsAboveOneOfANamedRole() {
        loggedIn("leveler1");
        // Level 1, level 0 and an empty role name are each dropped, so only level 5 is sent.
        activity._levelUp("{\"userName\":\"leveler1\",\"roleName\":\"Hero\",\"level\":1}");
        activity._levelUp("{\"userName\":\"leveler1\",\"roleName\":\"Hero\",\"level\":0}");
        activity._levelUp("{\"userName\":\"leveler1\",\"roleName\":\"\",\"level\":9}");
        activity._levelUp("{\"userName\":\"leveler1\",\"roleName\":\"Hero\",\"level\":5}");
        waitFor(() -> server.lastRequest("level") != null && "leveler1".equals(server.lastRequest("level").get("username")));
        assertEquals("5", server.lastRequest("level").get("level"));
        assertEquals("Hero", server.lastRequest("level").get("rolename"));
    }

    @Test
    public void heartbeatRefreshesTheTokenAndSchedulesTheNextRun() {
        server.setInviteSwitch(true);
        loggedIn("beater01");
        activity._createRole(ROLE);
        waitFor(() -> server.lastRequest("init") != null && "beater01".equals(server.lastRequest("init").get("username"))
                && ConstantsValues.userModel.isInvite_user_switch_android());
        // Turned off before the heartbeat, yet the switch stays true afterwards, so the refreshed
        // login keeps its earlier value.
        server.setInviteSwitch(false);
        String oldToken = ConstantsValues.userModel.getToken();
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        // startCommand counts the heartbeat synchronously, raising heartbeatsNumber to 1 before
        // any answer arrives.
        assertEquals(1, ConstantsValues.heartbeatsNumber);
        waitFor(() -> !oldToken.equals(ConstantsValues.userModel.getToken()));
        assertEquals(server.currentToken(ConstantsValues.userModel.getUid()), ConstantsValues.userModel.getToken());
        assertTrue(ConstantsValues.userModel.isInvite_user_switch_android());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The heartbeat schedules its next run with AlarmManager.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void heartbeatWaitsForAServer() {
        loggedIn("beater02");
        Map<String, String> before = server.lastRequest("heart");
        // With no role created the server id is empty, and the heartbeat sends no heart request.
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        idle();
        assertEquals(before, server.lastRequest("heart"));
        assertEquals("", CommonExtraModel.getInstance().getServerid());
    }
}
