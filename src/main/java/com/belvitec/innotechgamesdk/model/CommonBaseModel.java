/*
 * Keeps one shared instance holding game id, platform and a timestamp. init fills all three from
 * an Activity. Each later getInstance call restamps time with the current date, so callers get a
 * fresh time without calling init again.
 */
package com.belvitec.innotechgamesdk.model;

import android.app.Activity;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.util.Utils;

public class CommonBaseModel {
    private static CommonBaseModel commonBaseModel;
    private String gameid;
    private String platform;
    private String time;

    /**
     * The first call only creates the instance, so all fields stay null until init runs. Only
     * calls after the first refresh time, in the yyyy-MM-dd HH:mm:ss format.
     */
    public static CommonBaseModel getInstance() {
        if (commonBaseModel == null) {
            commonBaseModel = new CommonBaseModel();
        } else {
            commonBaseModel.setTime(Utils.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
        }
        return commonBaseModel;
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
        // Platform is the fixed string google, and gameid comes from the game_id string resource.
        this.platform = "google";
        this.gameid = activity.getString(R.string.game_id);
        this.time = Utils.getCurrentDateString("yyyy-MM-dd HH:mm:ss");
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
