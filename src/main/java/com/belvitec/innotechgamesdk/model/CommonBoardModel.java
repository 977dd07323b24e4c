/*
 * Keeps one shared instance with game id, platform, timestamp and app version. init fills them
 * from an Activity. Later getInstance calls overwrite only time with the current date, so the
 * version and id read at init stay as they were.
 */
package com.belvitec.innotechgamesdk.model;

import android.app.Activity;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.util.Utils;

public class CommonBoardModel {

    private static CommonBoardModel commonBoardModel;

    private String gameid;
    private String platform;
    private String time;
    private String appversion;

    /**
     * The first call only creates the instance and returns it with every field null; time is
     * refreshed only on the calls after that, and the other fields need init.
     */
    public static CommonBoardModel getInstance() {
        if (commonBoardModel == null) {
            commonBoardModel = new CommonBoardModel();
        } else {
            commonBoardModel.setTime(Utils.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
        }
        return commonBoardModel;
    }

    public String getAppversion() {
        return appversion;
    }

    public String getGameid() {
        return gameid;
    }

    public String getPlatform() {
        return platform;
    }

    public String getTime() {
        return time;
    }

    public void init(Activity activity) {
        // Version name read through Utils for the activity's own package, once per init call.
        this.appversion = Utils.getAppVersionName(activity);
        this.platform = "google";
        this.gameid = activity.getString(R.string.game_id);
        this.time = Utils.getCurrentDateString("yyyy-MM-dd HH:mm:ss");
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
