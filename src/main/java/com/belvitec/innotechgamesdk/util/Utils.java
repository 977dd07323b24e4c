/*
 * Static helpers that read device and app facts for request parameters, check username and
 * password input, fetch the advertising id on background threads, and store accounts and start
 * counts through SugarRecord. Several device readers return "" on failure instead of throwing. The
 * two advertising-id methods share one Runnable and differ only in which singleton model receives
 * the id. The account helpers find stored rows by username and usertype, and tag the rows they
 * save with the package name.
 */
package com.belvitec.innotechgamesdk.util;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.AppStartModel;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.model.CommonStartModel;
import com.belvitec.innotechgamesdk.model.FillOrdersModel;
import com.belvitec.innotechgamesdk.orm.SugarRecord;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Device facts, account storage and checks. A device fact that can't be read comes back empty.
 */
public class Utils {
    /**
     * A letter followed by 5 to 19 letters, digits or underscores, so 6 to 20 characters in all:
     * "player02" matches, while "p2" and "2player" do not.
     */
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{5,19}$");
    /**
     * Letters and digits only, 6 to 20 long: "pass123" matches, while "12" and "pass_12" do not.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");

    public static String getCurrentDateString(String pattern) {
        // Locale.US keeps digits and month names independent of the device language; the time is
        // taken in the default time zone.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    public static String getAppVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package data; versionName can be null when the manifest
            // sets none.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getMac() {
        try {
            // Only the interface named wlan0 is read; when there is no such interface or no
            // readable hardware address, the result is "".
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                // Each byte becomes two uppercase hex digits, joined by colons, so a 6-byte
                // address gives 17 characters.
                mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return mac.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The first IPv4 address of this device that is not the loopback.
     */
    public static String getLocalIpAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in the order the system lists them, and
            // the first 4-byte (IPv4) address that isn't loopback wins, so IPv6 addresses are
            // skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A failure while listing interfaces is logged and falls through to "".
            L.e("getLocalIpAddress: " + e);
        }
        return "";
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws SecurityException without the phone-state permission; that and
            // any other exception give "".
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service and a null operator name both become "".
        String operator = manager == null ? null : manager.getNetworkOperatorName();
        return operator == null ? "" : operator;
    }

    /**
     * The real screen size in pixels, as width*height.
     */
    public static String getScreen(Context context) {
        // Uses the real display metrics, so a 1080 by 2340 display gives "1080*2340" even where
        // system bars take up space.
        return getRealScreenWidth(context) + "*" + getRealScreenHeight(context);
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static int getScreenWidth(Context context) {
        // The resources' metrics can be smaller than the real size because they may leave out
        // system decoration; the getRealScreen methods give the full display.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        // getRealMetrics fills this object with the whole display size, system bars included.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int getRealScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getRealScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    /**
     * The application meta-data string under key, or "" when there is none.
     */
    public static String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.getString returns null when the key is absent or its value isn't a String,
            // such as a numeric meta-data value, and both cases become "".
            String value = metaData == null ? null : metaData.getString(key);
            return value == null ? "" : value;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The SHA-1 fingerprint of the app's signing certificate, as AB:CD:..., or "" when unknown.
     */
    public static String getCertificateSHA1Fingerprint(Context context) {
        try {
            // Only the first signature is used; GET_SIGNATURES makes the package info carry the
            // signing certificates as encoded bytes.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // The signature bytes are parsed as an X.509 certificate, and it is the certificate's
            // encoding that gets hashed.
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X509")
                    .generateCertificate(new ByteArrayInputStream(info.signatures[0].toByteArray()));
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA1").digest(certificate.getEncoded())) {
                // A SHA-1 digest is 20 bytes, so the result is 40 hex digits plus 19 colons, 59
                // characters in all.
                hex.append(hex.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Missing package info, a parse error or a digest error all give "".
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system reports, and the match is on
        // the exact fully qualified class name.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static void copyStringToClipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label "text" is fixed, and the new clip replaces whatever the clipboard held.
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 6 to 20 letters, digits or underscores, starting with a letter.
     */
    public static boolean isRightToUsername(String username) {
        // A null username is rejected before matching, and matches() needs the whole string to fit
        // the pattern.
        return username != null && USERNAME.matcher(username).matches();
    }

    /**
     * 6 to 20 letters or digits.
     */
    public static boolean isRightToPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * Fetches the advertising id off the main thread into CommonStartModel.
     */
    public static void getAdvertisingId(final Context context) {
        // The id lookup blocks and can't run on the main thread, so each call starts a new thread;
        // the model is set later, and only if the lookup succeeds.
        new Thread(new AdvertisingIdRunner(context) {
            @Override
            void onId(String id) {
                CommonStartModel.getInstance().setGoogle_aaid(id);
            }
        }).start();
    }

    /**
     * Fetches the advertising id off the main thread into CommonModel.
     */
    public static void getAdvertisingId1(final Context context) {
        // Same as getAdvertisingId, except that the id goes to CommonModel.
        new Thread(new AdvertisingIdRunner(context) {
            @Override
            void onId(String id) {
                CommonModel.getInstance().setGoogle_aaid(id);
            }
        }).start();
    }

    /**
     * Reads the advertising id and hands it to onId when there is one.
     */
    private abstract static class AdvertisingIdRunner implements Runnable {
        private final Context context;

        AdvertisingIdRunner(Context context) {
            this.context = context;
        }

        abstract void onId(String id);

        @Override
        public void run() {
            String id;
            try {
                // Any failure, such as Play services being unavailable, is logged and ends the
                // thread without calling onId.
                id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                L.e("getAdvertisingId: " + e);
                return;
            }
            // A null id is dropped, so the model keeps its previous value.
            if (id != null) {
                onId(id);
            }
        }
    }

    /**
     * This app's stored start count, or a new one at 0.
     */
    public static AppStartModel getAppStartModel(Context context) {
        // Rows are matched by package name and the first one wins; when none exists, a new model
        // with count 0 is returned without being saved.
        List<AppStartModel> list = SugarRecord.find(AppStartModel.class, "APP_NAME=?", context.getPackageName());
        return list.isEmpty() ? new AppStartModel(context.getPackageName(), 0) : list.get(0);
    }

    /**
     * Stores the account under this app, replacing the stored one of the same username and type.
     */
    public static void saveOrUpdateUser(Context context, AccountModel account) {
        // The lookup ignores the app name, so a matching row stored for another package is updated
        // and re-tagged with this one; usertype is turned into text for the query.
        List<AccountModel> list = SugarRecord.find(AccountModel.class, "USERNAME=? and USERTYPE=?",
                account.getUsername(), account.getUsertype() + "");
        // An existing row is updated in place and five fields are copied into it; every other
        // field of that row keeps its stored value.
        AccountModel stored = list.isEmpty() ? account : list.get(0);
        if (stored != account) {
            stored.setDisplayname(account.getDisplayname());
            stored.setUserpass(account.getUserpass());
            stored.setLoginresult(account.getLoginresult());
            stored.setVisitor(account.getVisitor());
            stored.setCreatetime(account.getCreatetime());
        }
        stored.setAppName(context.getPackageName());
        // Inserts the passed account when nothing matched, otherwise updates the existing row.
        stored.save();
    }

    public static void deleteUser(Context context, String username, String usertype) {
        // Deletes every row with that username and usertype, whatever app name it carries.
        SugarRecord.deleteAll(AccountModel.class, "USERNAME=? and USERTYPE=?", username, usertype);
    }

    /**
     * The stored orders whose payment still has to reach the server.
     */
    public static List<FillOrdersModel> getFillOrders() {
        return SugarRecord.listAll(FillOrdersModel.class, null);
    }
}
