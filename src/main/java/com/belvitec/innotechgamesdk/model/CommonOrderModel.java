/*
 * Keeps one shared instance with game id, platform, timestamp, role id, server id and time zone.
 * init fills game id, platform, server id, time zone and time from an Activity, and the role and
 * server ids are otherwise set through setters. Every getInstance call after the first refreshes
 * only time, so the time zone stays as read at init.
 */
package com.belvitec.innotechgamesdk.model;

import android.app.Activity;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.util.Utils;

public class CommonOrderModel {
    private static CommonOrderModel commonOrderModel;

    private String gameid;
    private String platform;
    private String time;
    /**
     * Primitive, so it reads 0 until setRoleid; init leaves it alone.
     */
    private int roleid;
    private String serverid;
    private String timezone;

    /**
     * The first call returns an instance with all fields null or 0 and does not stamp time; only
     * later calls refresh time with the current date.
     */
    public static CommonOrderModel getInstance ( ) {
        if ( commonOrderModel == null ) {
            commonOrderModel = new CommonOrderModel();
        } else {
            commonOrderModel.setTime (Utils.getCurrentDateString ("yyyy-MM-dd HH:mm:ss"));
        }
        return commonOrderModel;
    }

    public String getGameid ( ) {
        return gameid;
    }

    public String getPlatform ( ) {
        return platform;
    }

    public int getRoleid ( ) {
        return roleid;
    }

    public String getServerid ( ) {
        return serverid;
    }

    public String getTime ( ) {
        return time;
    }

    public String getTimezone ( ) {
        return timezone;
    }

    public void init (Activity activity) {
        this.platform = "google";
        this.gameid = activity.getString (R.string.game_id);
        // Cleared to an empty string on every init, so a server id set before a repeated init is
        // lost.
        this.serverid = "";
        // Time zone is read once here; getInstance refreshes time but never this value.
        this.timezone = Utils.getTimeZone ();
        this.time = Utils.getCurrentDateString ("yyyy-MM-dd HH:mm:ss");
    }

    public void setGameid ( String gameid ) {
        this.gameid = gameid;
    }

    public void setPlatform ( String platform ) {
        this.platform = platform;
    }

    public void setRoleid ( int roleid ) {
        this.roleid = roleid;
    }

    public void setServerid ( String serverid ) {
        this.serverid = serverid;
    }

    public void setTime ( String time ) {
        this.time = time;
    }

    public void setTimezone ( String timezone ) {
        this.timezone = timezone;
    }
}
