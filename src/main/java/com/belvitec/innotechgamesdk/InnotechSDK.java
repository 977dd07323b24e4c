/*
 * Serves as the single entry point a game uses to set up the SDK and pass on its Activity events.
 * The static flag setters write shared values in ConstantsValues, and init reads IS_DEBUG once for
 * the MOLPayment test mode, so the flags should be set before init. init stores the Activity and
 * sets up the database and the Common* singletons. It then creates the optional login and payment
 * plugins in the static fields and adds one to a saved launch counter. After that, the lifecycle
 * methods only forward calls to activityListener.
 */
package com.belvitec.innotechgamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.constants.SDKConfig;
import com.belvitec.innotechgamesdk.listeners.IActivityListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.AppStartModel;
import com.belvitec.innotechgamesdk.model.CommonBaseModel;
import com.belvitec.innotechgamesdk.model.CommonBoardModel;
import com.belvitec.innotechgamesdk.model.CommonExtraModel;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.model.CommonOrderModel;
import com.belvitec.innotechgamesdk.model.CommonStartModel;
import com.belvitec.innotechgamesdk.orm.SugarContext;
import com.belvitec.innotechgamesdk.plugin.FacebookUser;
import com.belvitec.innotechgamesdk.plugin.GooglePay;
import com.belvitec.innotechgamesdk.plugin.GoogleUser;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.Utils;
import com.mol.payment.MOLPayment;

public class InnotechSDK {
    /**
     * Static, so one value is shared across the process. init assigns each field only when its
     * SDKConfig switch is on; otherwise the field keeps its earlier value, which is null until
     * first assigned, so callers must expect null.
     */
    public static GooglePay googlePay;
    public static GoogleUser googleUser;
    public static FacebookUser facebookUser;

    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static InnotechSDK instance;
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the Activity passed to init, and is null until init has run.
     */
    private Context context;
    /**
     * Set by setSDKListener and setLoginListener; each setter replaces the previous listener
     * rather than adding another.
     */
    private IInnotechSDKListener listener;
    private IInnotechSDKLoginListener loginListener;
    /**
     * Receives every on* lifecycle call below; while it is null those methods do nothing.
     */
    private IActivityListener activityListener;

    private InnotechSDK() {
    }

    /**
     * 打开debug模式的log
     * + boolean 是否打开debug模式
     */
    public static void enabledDebug(boolean enabled) {
        // Affects only later reads. init passes the current value to MOLPayment.setTestMode once,
        // so changing it after init does not change the payment test mode.
        ConstantsValues.IS_DEBUG = enabled;
    }

    /**
     * 设置当前是否为正式环境
     */
    public static void enabledOfficial(boolean value) {
        // Only writes the shared flag; nothing in this class reads it.
        ConstantsValues.IS_OFFICIAL = value;
    }

    /**
     * 获取SDK的实例
     * + InnotechSDK 返回的SDK实例
     */
    public static InnotechSDK getInstance() {
        if (instance == null) {
            instance = new InnotechSDK();
        }
        return instance;
    }

    /**
     * 初始化公共的信息
     */
    private void initCommon(Activity activity) {
        // init calls this only after SugarContext.init, so the database is already set up when
        // each model's init runs.
        CommonStartModel.getInstance().init(activity);
        CommonBaseModel.getInstance().init(activity);
        CommonBoardModel.getInstance().init(activity);
        CommonModel.getInstance().init(activity);
        CommonExtraModel.getInstance().init(activity);
        CommonOrderModel.getInstance().init(activity);
    }

    public Context getContext() {
        return context;
    }

    /**
     * 初始化SDK服务
     * + Activity context        游戏的调起的Activity
     */
    public void init(final Activity context) {
        // Keeps the Activity itself rather than its application context, so getContext returns
        // this Activity.
        this.context = context;

        // 初始化数据库
        SugarContext.init(context);
        // 初始化公共接口里面参数数据
        initCommon(context);
        // 判断是否是测试版本，设置支付是否测试状态
        MOLPayment.setTestMode(ConstantsValues.IS_DEBUG);
        // 判断是否初始化Google登录
        if (SDKConfig.Google_SignIn_Open) {
            // Because the field is static, a second init call replaces any plugin that an earlier
            // call created.
            googleUser = new GoogleUser(context);
        }
        // 判断是否初始化Google支付服务
        if (SDKConfig.Google_Pay_Open) {
            googlePay = new GooglePay(context);
        }

        if (SDKConfig.Facebook_SignIn_Open) {
            facebookUser = new FacebookUser(context);
        }

        // 更新App启动次数
        AppStartModel model = Utils.getAppStartModel(context);
        // Counts every init call rather than every process start. For example, a saved count of 3
        // becomes 4 and is persisted by save, so calling init twice in one launch adds two.
        model.setStartCount(model.getStartCount() + 1);
        model.save();
        L.e("SDK Init success");
        L.e(ConstantsValues.IS_DEBUG ? "Debug Mode" : "Release Mode");
        // These log lines run only after every earlier step, including the counter save, has
        // completed without throwing.
        L.e("sha-1:" + Utils.getCertificateSHA1Fingerprint(context));
    }

    /**
     * SDK的Activity回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The game must call each of these methods from its own Activity callback of the same
        // name, since this class does not observe the Activity itself.
        if (activityListener != null) {
            activityListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * SDK的Activity回调
     */
    public void onBackPressed() {
        if (activityListener != null) {
            activityListener.onBackPressed();
        }
    }

    /**
     * SDK的Activity回调
     */
    public void onDestroy() {
        if (activityListener != null) {
            activityListener.onDestroy();
        }
    }

    /**
     * SDK的Activity回调
     */
    public void onNewIntent(Intent intent) {
        if (activityListener != null) {
            activityListener.onNewIntent(intent);
        }
    }

    /**
     * SDK的Activity回调
     */
    public void onPause() {
        if (activityListener != null) {
            activityListener.onPause();
        }
    }

    /**
     * SDK的Activity回调
     */
    public void onRestart() {
        if (activityListener != null) {
            activityListener.onRestart();
        }
    }

    /**
     * SDK的Activity回调
     */
    public void onResume() {
        if (activityListener != null) {
            activityListener.onResume();
        }
    }

    /**
     * SDK的Activity回调
     */
    public void onStop() {
        if (activityListener != null) {
            activityListener.onStop();
        }
    }

    /**
     * 设置游戏编号
     * + String gameId 游戏编号
     */
    public void setGameId(String gameId) {
        // Stored in the CommonModel singleton rather than in this class, so whatever reads
        // CommonModel sees it. Each call overwrites the previous id.
        CommonModel.getInstance().setGameid(gameId);
    }

    /**
     * 设置登录回调
     */
    public void setLoginListener(IInnotechSDKLoginListener listener) {
        this.loginListener = listener;
    }

    /**
     * 设置SDK回调
     */
    public void setSDKListener(IInnotechSDKListener listener) {
        this.listener = listener;
    }

}
