/*
 * Keeps one shared instance with game id, platform, timestamp, role id and server id. init fills
 * game id, platform and time and resets server id. The role and server ids are otherwise set
 * through setters, and each getInstance call after the first restamps time.
 */
package com.belvitec.innotechgamesdk.model;

import android.app.Activity;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.util.Utils;

public class CommonExtraModel {
    private static CommonExtraModel commonExtraModel;

    private String gameid;
    private String platform;
    private String time;
    /**
     * Primitive, so it reads 0 until setRoleid is called.
     */
    private int roleid;
    private String serverid;


    /**
     * The first call creates an empty instance and does not stamp time; only later calls write the
     * current date into time.
     */
    public static CommonExtraModel getInstance ( ) {
        if ( commonExtraModel == null ) {
            commonExtraModel = new CommonExtraModel();
        } else {
            commonExtraModel.setTime (Utils.getCurrentDateString ("yyyy-MM-dd HH:mm:ss"));
        }
        return commonExtraModel;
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

    public void init (Activity activity) {
        this.platform = "google";
        this.gameid = activity.getString (R.string.game_id);
        // init resets serverid to an empty string but never touches roleid, so calling init again
        // keeps a role id set earlier while dropping the server id.
        this.serverid = "";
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
}
