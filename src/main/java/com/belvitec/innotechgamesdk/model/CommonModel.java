/*
 * Collects app, device and network details into one shared instance. init reads app version, game
 * id and name, package, MAC, local IP, IMEI, network type, operator, OS version, brand, model,
 * screen, time zone and notification state, and it sets fixed language, platform and SDK version
 * strings. getInstance creates the instance on demand and restamps time on later calls.
 * getCommonModel returns it without creating or restamping, and setCommonModel replaces it.
 */
package com.belvitec.innotechgamesdk.model;

import android.app.Activity;
import android.os.Build;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.util.IntenetUtil;
import com.belvitec.innotechgamesdk.util.NotificationsUtils;
import com.belvitec.innotechgamesdk.util.Utils;

public class CommonModel {
    /**
     * Shared instance. It is null before the first getInstance call, or after
     * setCommonModel(null).
     */
    private static CommonModel commonModel;

    private String applang;
    private String platform;
    private String time;
    private String appversion;
    private String serverid;
    private String servername;
    /**
     * Primitive, so it reads 0 until setRoleid; init never changes it.
     */
    private int roleid;
    private String gameid;
    private String gamename;
    private String packname;
    /**
     * init does not assign this; it is only written by setGoogle_aaid.
     */
    private String google_aaid;
    private String mac;
    private String ip;
    private String nettype;
    private String imei;
    private String osversion;
    private String osbrand;
    private String osdevice;
    private String screen;
    private String sdkversion;
    private String timezone;
    private String network_operator;
    private String notice_switch;

    /**
     * Returns the instance as it is: it can be null, and unlike getInstance it never creates one
     * or updates time.
     */
    public static CommonModel getCommonModel ( ) {
        return commonModel;
    }

    /**
     * The first call only creates the instance, with every field null or 0, and does not stamp
     * time. Later calls write the current yyyy-MM-dd HH:mm:ss date into time before returning.
     */
    public static CommonModel getInstance ( ) {
        if ( commonModel == null ) {
            commonModel = new CommonModel();
        } else {
            commonModel.setTime (Utils.getCurrentDateString ("yyyy-MM-dd HH:mm:ss"));
        }
        return commonModel;
    }

    /**
     * Replaces the shared instance. Later getInstance calls restamp and return the new one; if
     * null was passed, a fresh empty instance is created instead.
     */
    public static void setCommonModel ( CommonModel commonModel ) {
        CommonModel.commonModel = commonModel;
    }

    public String getApplang ( ) {
        return applang;
    }

    public String getAppversion ( ) {
        return appversion;
    }

    public String getGameid ( ) {
        return gameid;
    }

    public String getGamename ( ) {
        return gamename;
    }

    public String getGoogle_aaid ( ) {
        return google_aaid;
    }

    public String getImei ( ) {
        return imei;
    }

    public String getIp ( ) {
        return ip;
    }

    public String getMac ( ) {
        return mac;
    }

    public String getNettype ( ) {
        return nettype;
    }

    public String getNetwork_operator ( ) {
        return network_operator;
    }

    public String getNotice_switch ( ) {
        return notice_switch;
    }

    public String getOsbrand ( ) {
        return osbrand;
    }

    public String getOsdevice ( ) {
        return osdevice;
    }

    public String getOsversion ( ) {
        return osversion;
    }

    public String getPackname ( ) {
        return packname;
    }

    public String getPlatform ( ) {
        return platform;
    }

    public int getRoleid ( ) {
        return roleid;
    }

    public String getScreen ( ) {
        return screen;
    }

    public String getSdkversion ( ) {
        return sdkversion;
    }

    public String getServerid ( ) {
        return serverid;
    }

    public String getServername ( ) {
        return servername;
    }

    public String getTime ( ) {
        return time;
    }

    public String getTimezone ( ) {
        return timezone;
    }

    public void init (Activity activity) {
        this.appversion = Utils.getAppVersionName (activity);
        // Language, platform and SDK version are fixed strings set here, not read from the device.
        this.applang = "cn";
        this.platform = "google";
        this.gameid = activity.getString (R.string.game_id);
        this.sdkversion = "4.5.3";
        // Server id and name are cleared to empty strings on every init, while roleid is left
        // unchanged.
        this.serverid = "";
        this.servername = "";
        this.gamename = activity.getString (R.string.app_name);
        this.packname = activity.getPackageName ();
        // Each device read goes through Utils or IntenetUtil with the activity as context, except
        // getMac, which takes none.
        this.mac = Utils.getMac ();
        this.ip = Utils.getLocalIpAddress (activity);
        this.imei = Utils.getImei (activity);
        this.nettype = IntenetUtil.getNetworkState (activity);
        //设备运营商
        this.network_operator = Utils.getNetworkOperator (activity);
        // OS version, brand and model come straight from android.os.Build.
        this.osversion = Build.VERSION.RELEASE;
        this.osbrand = Build.BRAND;
        this.osdevice = Build.MODEL;
        this.screen = Utils.getScreen (activity);
        this.timezone = Utils.getTimeZone ();
        // Same date format that getInstance uses when it restamps time later.
        this.time = Utils.getCurrentDateString ("yyyy-MM-dd HH:mm:ss");
        // The return value is discarded, and google_aaid is not assigned here.
        Utils.getAdvertisingId1 (activity);
        //通知开关状态
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            // On API 19 (KITKAT) and later, the notification state is read through
            // NotificationsUtils.
            this.notice_switch = NotificationsUtils.isNotificationEnabled (activity);
        } else {
            // Below KITKAT, no check is made and the fixed string 2 is stored.
            this.notice_switch = "2";
        }
    }

    public void setApplang ( String applang ) {
        this.applang = applang;
    }

    public void setAppversion ( String appversion ) {
        this.appversion = appversion;
    }

    public void setGameid ( String gameid ) {
        this.gameid = gameid;
    }

    public void setGamename ( String gamename ) {
        this.gamename = gamename;
    }

    public void setGoogle_aaid ( String google_aaid ) {
        this.google_aaid = google_aaid;
    }

    public void setImei ( String imei ) {
        this.imei = imei;
    }

    public void setIp ( String ip ) {
        this.ip = ip;
    }

    public void setMac ( String mac ) {
        this.mac = mac;
    }

    public void setNettype ( String nettype ) {
        this.nettype = nettype;
    }

    public void setNetwork_operator ( String network_operator ) {
        this.network_operator = network_operator;
    }

    public void setNotice_switch ( String notice_switch ) {
        this.notice_switch = notice_switch;
    }

    public void setOsbrand ( String osbrand ) {
        this.osbrand = osbrand;
    }

    public void setOsdevice ( String osdevice ) {
        this.osdevice = osdevice;
    }

    public void setOsversion ( String osversion ) {
        this.osversion = osversion;
    }

    public void setPackname ( String packname ) {
        this.packname = packname;
    }

    public void setPlatform ( String platform ) {
        this.platform = platform;
    }

    public void setRoleid ( int roleid ) {
        this.roleid = roleid;
    }

    public void setScreen ( String screen ) {
        this.screen = screen;
    }

    public void setSdkversion ( String sdkversion ) {
        this.sdkversion = sdkversion;
    }

    public void setServerid ( String serverid ) {
        this.serverid = serverid;
    }

    public void setServername ( String servername ) {
        this.servername = servername;
    }

    public void setTime ( String time ) {
        this.time = time;
    }

    public void setTimezone ( String timezone ) {
        this.timezone = timezone;
    }
}
