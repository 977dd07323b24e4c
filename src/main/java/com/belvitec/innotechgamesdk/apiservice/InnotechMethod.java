/*
 * Static entry points that build request parameter maps from the shared common-model singletons
 * and the logged-in user held in ConstantsValues.userModel. They send these maps through
 * UserLoginServiceImpl or UserPaymentServiceImpl inside a NoProgressSubscriber and turn each reply
 * into listener callbacks. Callers with a listener get 200 on success, the server's 10400 passed
 * through for an invalid refresh token, and 400000 with a localized message for other failures. A
 * successful createOrLoginRole writes server and role ids into CommonModel, CommonExtraModel and
 * CommonOrderModel, then calls init, which replaces the user model and restarts the AlarmService
 * refresh service. Login and payment flows open dialogs or hand off to InnotechSDK.googlePay, and
 * send an Adjust event on success.
 */
package com.belvitec.innotechgamesdk.apiservice;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.InnotechSDK;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKObjectListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKPayListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.AppStartModel;
import com.belvitec.innotechgamesdk.model.BindModel;
import com.belvitec.innotechgamesdk.model.CommonBaseModel;
import com.belvitec.innotechgamesdk.model.CommonExtraModel;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.model.CommonOrderModel;
import com.belvitec.innotechgamesdk.model.CommonStartModel;
import com.belvitec.innotechgamesdk.model.FillOrdersModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.model.PayParamsModel;
import com.belvitec.innotechgamesdk.model.PayResultModel;
import com.belvitec.innotechgamesdk.model.ServerInfoModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.service.AlarmService;
import com.belvitec.innotechgamesdk.subscribers.NoProgressSubscriber;
import com.belvitec.innotechgamesdk.subscribers.SubscriberNextErrorListener;
import com.belvitec.innotechgamesdk.util.ActivityUtils;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.belvitec.innotechgamesdk.util.Utils;
import com.belvitec.innotechgamesdk.view.ChooseLoginDialog;
import com.belvitec.innotechgamesdk.view.OceanPaymentDialog;
import com.belvitec.innotechgamesdk.view.PayDialog;
import com.belvitec.innotechgamesdk.view.QuickLoginDialog;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

/**
 * All members are static and the class has no fields of its own. Every piece of state it reads or
 * writes lives in ConstantsValues or in the getInstance singletons of the common models, so calls
 * made here affect one another through those globals.
 */
public class InnotechMethod {
    /**
     * 上报应用启动次数
     *
     * @param context
     */
    public static void appstart(Context context) {
        // Every request map in this class is created with capacity 16, which is the HashMap
        // default, so the argument does not change behaviour.
        Map<String, String> params = new HashMap<>(16);
        params.put("common", new Gson().toJson(CommonStartModel.getInstance()));
        AppStartModel appStartModel = Utils.getAppStartModel(context);
        String str = "";
        // A stored start count of zero or below is reported as 1, so the server never receives 0
        // or a negative value. For example, a count of 0 sends "1" and a count of 5 sends "5".
        if (appStartModel.getStartCount() > 0) {
            str = appStartModel.getStartCount() + "";
        } else {
            str = "1";
        }
        params.put("count", str);
        // The reply is only logged. appstart takes no listener, so the caller is never told
        // whether the report succeeded or failed.
        SubscriberNextErrorListener nextListener = new SubscriberNextErrorListener<HttpResultModel>() {
            @Override
            public void onError() {
                L.e("Appstart onError error");
            }

            @Override
            public void onNext(HttpResultModel model) {
                if (model.code == 200) {
                    L.e("The method appstart is called successfully." + "result:" + model.toString());
                } else {
                    L.e("Appstart onNext error");
                }
            }
        };
        // The listener is wrapped together with the context; whichever of its onNext or onError
        // runs is the only place the outcome is seen.
        NoProgressSubscriber subscriber = new NoProgressSubscriber(nextListener, context);
        UserLoginServiceImpl.getInstance().appstart(subscriber, params);
    }

    /**
     * 创建或登录角色
     *
     * @param context
     * @param serverId
     * @param serverName
     * @param roleId
     * @param roleName
     * @param listener
     */
    public static void createOrLoginRole(Context context, String serverId, String serverName, String roleId, String roleName, IInnotechSDKListener listener) {
        // The role name is checked before the login state. An empty name is reported even when no
        // user is logged in, and both early exits return 400000 without sending any request.
        if (TextUtils.isEmpty(roleName)) {
            if (listener != null) {
                listener.onResult(400000, context.getString(R.string.uh_error_rolename_empty));
            }
            return;
        }
        if (ConstantsValues.userModel == null) {
            if (listener != null) {
                listener.onResult(400000, context.getString(R.string.uh_error_token));
            }
            return;
        }
        // The server id and name overwrite CommonModel only when non-empty, so null or "" keeps
        // whatever an earlier role call or setServerInfo stored. These writes are made before the
        // request and stay in place even if the request fails.
        if (!TextUtils.isEmpty(serverId))
            CommonModel.getInstance().setServerid(serverId);
        if (!TextUtils.isEmpty(serverName))
            CommonModel.getInstance().setServername(serverName);
        HashMap<String, String> params = new HashMap<>(16);
        // CommonModel is serialized only after the server fields above are set, so the request
        // carries the new server id and name.
        params.put("common", new Gson().toJson(CommonModel.getInstance()));
        params.put("token", ConstantsValues.userModel.getToken());
        params.put("username", ConstantsValues.userModel.getUsername());
        // getUid returns a String, so concatenating it with "" sends the text "null" when the uid
        // is null.
        params.put("uid", ConstantsValues.userModel.getUid() + "");
        // roleid is optional and left out of the map entirely when empty. rolename, by contrast,
        // is always sent, since the empty case already returned above.
        if (!TextUtils.isEmpty(roleId)) {
            params.put("roleid", roleId);
        }
        params.put("rolename", roleName);
        SubscriberNextErrorListener nextListener = new SubscriberNextErrorListener<HttpResultModel<ServerInfoModel>>() {
            @Override
            public void onError() {
                if (listener != null) {
                    listener.onResult(400000, context.getString(R.string.uh_error_create_role));
                }
            }

            @Override
            public void onNext(HttpResultModel<ServerInfoModel> model) {
                if (model.code == 200) {
                    // On success the reply is stored globally and copied into the three common
                    // singletons before init runs. As a result, the CommonExtraModel payload that
                    // init serializes already carries the new server and role ids.
                    ConstantsValues.serverInfoModel = model.data;
                    setServerInfo(model.data);
                    // init gets no listener, so its outcome never reaches this caller. The
                    // caller's listener receives 200 below however init turns out, and init itself
                    // returns early when no user is set.
                    init(context, null);
                    //adjust角色创建
                    AdjustEvent event  = new AdjustEvent(Utils.getMetaDataString(context,"AD_ROLE"));
                    Adjust.trackEvent(event);
                    if (listener != null) {
                        listener.onResult(200, context.getString(R.string.uh_success_create_role));
                    }
                    L.e("The method createOrLoginRole is called successfully." + "result:" + model.toString());
                } else if (model.code == 10400) {
                    if (listener != null) {
                        listener.onResult(model.code, context.getString(R.string.uh_invalidate_refresh_token));
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(400000, context.getString(R.string.uh_error_create_role));
                    }
                }
            }
        };
        NoProgressSubscriber subscriber = new NoProgressSubscriber(nextListener, context);
        UserLoginServiceImpl.getInstance().rolename(subscriber, params);
    }

    /**
     * 处理Common错误码
     *
     * @param context
     * @param code
     * @param listener
     */
    public static void dealError(Context context, int code, IInnotechSDKLoginListener listener) {
        // Each listed code shows a toast with its own string resource and then notifies the
        // listener, always with a null login result. Toast.makeText needs a thread with a Looper,
        // so this must be called from the main thread or another looper thread.
        switch (code) {
            case 10400: {
                Toast.makeText(context, context.getString(R.string.uh_invalidate_refresh_token), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onLogin(10400, context.getString(R.string.uh_invalidate_refresh_token), null);
                }
                break;
            }
            case 10401: {
                Toast.makeText(context, context.getString(R.string.uh_error_401), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onLogin(10400, context.getString(R.string.uh_error_401), null);
                }
                break;
            }
            case 10403: {
                Toast.makeText(context, context.getString(R.string.uh_error_403), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onLogin(10400, context.getString(R.string.uh_error_403), null);
                }
                break;
            }
            case 10404: {
                Toast.makeText(context, context.getString(R.string.uh_error_404), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onLogin(10400, context.getString(R.string.uh_error_404), null);
                }
                break;
            }
            case 10500: {
                Toast.makeText(context, context.getString(R.string.uh_error_500), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onLogin(10400, context.getString(R.string.uh_error_500), null);
                }
                break;
            }
            // The six-digit codes 104041 to 104046 are matched one by one. Any code outside the
            // listed exact values falls through to default.
            case 104041: {
                Toast.makeText(context, context.getString(R.string.uh_error_4041), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onLogin(10400, context.getString(R.string.uh_error_4041), null);
                }
                break;
            }
            case 104042: {
                Toast.makeText(context, context.getString(R.string.uh_error_4042), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onLogin(10400, context.getString(R.string.uh_error_4042), null);
                }
                break;
            }
            case 104043: {
                Toast.makeText(context, context.getString(R.string.uh_error_4043), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onLogin(10400, context.getString(R.string.uh_error_4043), null);
                }
                break;
            }
            case 104044: {
                Toast.makeText(context, context.getString(R.string.uh_error_4044), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onLogin(10400, context.getString(R.string.uh_error_4044), null);
                }
                break;
            }
            case 104045: {
                Toast.makeText(context, context.getString(R.string.uh_error_4045), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onLogin(10400, context.getString(R.string.uh_error_4045), null);
                }
                break;
            }
            case 104046: {
                Toast.makeText(context, context.getString(R.string.uh_error_4046), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onLogin(10400, context.getString(R.string.uh_error_4046), null);
                }
                break;
            }
            // An unlisted code gets the generic login error text, and the listener receives
            // 400000.
            default: {
                Toast.makeText(context, context.getString(R.string.uh_error_login), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onLogin(400000, context.getString(R.string.uh_error_login), null);
                }
                break;
            }
        }
    }

    /**
     * 处理其他错误码
     *
     * @param context
     * @param e
     * @param listener
     * @param message
     */
    public static void dealError(Context context, Throwable e, IInnotechSDKLoginListener listener, String message) {
        // Connect, TLS handshake and unknown-host failures count as network errors and get a fixed
        // message. Any other throwable shows its own message, or the caller's fallback message
        // when getMessage is null or empty. A null e skips the network branch and then fails on
        // e.getMessage, so callers must pass a throwable.
        if (e instanceof ConnectException || e instanceof SSLHandshakeException || e instanceof UnknownHostException) {
            Toast.makeText(context, context.getString(R.string.uh_error_network), Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onLogin(400000, context.getString(R.string.uh_error_network), null);
            }
        } else {
            if (!TextUtils.isEmpty(e.getMessage())) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onLogin(400000, e.getMessage(), null);
                }
            } else {
                // The fallback message is shown and forwarded as given. The caller decides its
                // text, and with it what the user sees when the throwable carries no message.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onLogin(400000, message, null);
                }
            }
        }
    }

    /**
     * 处理其他错误码
     *
     * @param context
     * @param e
     * @param listener
     * @param message
     */
    public static void dealErrorNoToast(Context context, Throwable e, IInnotechSDKListener listener, String message) {
        // Classifies errors the same way as the toasting dealError, but reports only through
        // onResult, so nothing is shown on screen. The same null-throwable precondition applies
        // because e.getMessage is called on the non-network path.
        if (e instanceof ConnectException || e instanceof SSLHandshakeException || e instanceof UnknownHostException) {
            if (listener != null) {
                listener.onResult(400000, context.getString(R.string.uh_error_network));
            }
        } else {
            if (!TextUtils.isEmpty(e.getMessage())) {
                if (listener != null) {
                    listener.onResult(400000, e.getMessage());
                }
            } else {
                if (listener != null) {
                    listener.onResult(400000, message);
                }
            }
        }
    }

    /**
     * 处理其他错误码
     *
     * @param context
     * @param e
     * @param listener
     * @param message
     */
    public static void dealErrorNoToast(Context context, Throwable e, IInnotechSDKLoginListener listener, String message) {
        // This overload differs from the previous one only in its listener type. A bare null
        // listener argument is therefore ambiguous to the compiler and must be cast. It reports
        // through onLogin with a null result model.
        if (e instanceof ConnectException || e instanceof SSLHandshakeException || e instanceof UnknownHostException) {
            if (listener != null) {
                listener.onLogin(400000, context.getString(R.string.uh_error_network), null);
            }
        } else {
            if (!TextUtils.isEmpty(e.getMessage())) {
                if (listener != null) {
                    listener.onLogin(400000, e.getMessage(), null);
                }
            } else {
                if (listener != null) {
                    listener.onLogin(400000, message, null);
                }
            }
        }
    }

    /**
     * 侧填快递信息接口
     *
     * @param context
     * @param rolename
     * @param orderid
     * @param partner_orderid
     * @param express_state
     * @param listener
     */
    public static void express(Context context, String rolename, String orderid, String partner_orderid, int express_state, IInnotechSDKListener listener) {
        // No login check is made here; ParamsUtils.setUserParams adds its entries to the same map
        // before the express fields are put.
        HashMap<String, String> params = new HashMap<>(16);
        params.put("common", new Gson().toJson(CommonExtraModel.getInstance()));
        ParamsUtils.setUserParams(params);
        params.put("rolename", rolename);
        params.put("orderid", orderid);
        // partner_orderid is the only optional field. rolename and orderid are put even when null,
        // which HashMap accepts.
        if (!TextUtils.isEmpty(partner_orderid))
            params.put("partner_orderid", partner_orderid);
        // express_state is sent as its decimal text; for example, 2 becomes "2".
        params.put("express_state", express_state + "");
        SubscriberNextErrorListener nextListener = new SubscriberNextErrorListener<HttpResultModel>() {
            @Override
            public void onError() {
                if (listener != null) {
                    listener.onResult(400000, context.getString(R.string.uh_error_express));
                }
            }

            @Override
            public void onNext(HttpResultModel model) {
                if (model.code == 200) {
                    if (listener != null) {
                        listener.onResult(200, context.getString(R.string.uh_success_express));
                    }
                    L.e("The method express is called successfully." + "result:" + model.toString());
                } else if (model.code == 10400) {
                    if (listener != null) {
                        listener.onResult(model.code, context.getString(R.string.uh_invalidate_refresh_token));
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(400000, context.getString(R.string.uh_error_express));
                    }
                }
            }
        };
        NoProgressSubscriber subscriber = new NoProgressSubscriber(nextListener, context);
        // This is the only call in the class that goes through UserPaymentServiceImpl. Every other
        // request goes through UserLoginServiceImpl.
        UserPaymentServiceImpl.getInstance().express(subscriber, params);
    }

    /**
     * 获取用户UID
     *
     * @return
     */
    public static String getUid() {
        // Returns null rather than an empty string when no user is logged in, so callers must
        // null-check the result.
        if (ConstantsValues.userModel != null) {
            return ConstantsValues.userModel.getUid();
        }
        return null;
    }

    /**
     * 心跳接口
     *
     * @param context
     * @param listener
     */
    public static void heart(final Context context, final IInnotechSDKListener listener) {
        // The heartbeat returns silently, without calling the listener, until a user exists and
        // CommonExtraModel holds a server id. setServerInfo sets that id after a successful role
        // call.
        if (ConstantsValues.userModel == null || TextUtils.isEmpty(CommonExtraModel.getInstance().getServerid())) {
            return;
        }
        HashMap<String, String> params = new HashMap<>(16);
        params.put("common", new Gson().toJson(CommonExtraModel.getInstance()));
        params.put("token", ConstantsValues.userModel.getToken());
        params.put("uid", ConstantsValues.userModel.getUid() + "");
        params.put("username", ConstantsValues.userModel.getUsername());
        SubscriberNextErrorListener<HttpResultModel<UserModel>> nextListener = new SubscriberNextErrorListener<HttpResultModel<UserModel>>() {
            @Override
            public void onError() {
                L.e(context.getString(R.string.uh_error_heart));
                listener.onResult(400000, context.getString(R.string.uh_error_heart));
            }

            @Override
            public void onNext(HttpResultModel<UserModel> model) {
                if (model.code == 200) {
                    // A successful reply updates uid, username, time and token in place on the
                    // existing user object, so its other fields are kept. The reply object is
                    // adopted whole only when no user exists by the time the reply arrives.
                    if (ConstantsValues.userModel == null) {
                        ConstantsValues.userModel = model.data;
                    } else {
                        ConstantsValues.userModel.setUid(model.data.getUid());
                        ConstantsValues.userModel.setUsername(model.data.getUsername());
                        ConstantsValues.userModel.setTime(model.data.getTime());
                        ConstantsValues.userModel.setToken(model.data.getToken());
                    }
                    L.e(context.getString(R.string.uh_success_heart));
                    // The listener is called without a null check on every server response and
                    // transport error, so callers must pass one.
                    listener.onResult(model.code, context.getString(R.string.uh_success_heart));
                    //补发未完成的订单
                    List<FillOrdersModel> list = Utils.getFillOrders();
                    // Stored orders are resent only after a 200 heartbeat, and only after the
                    // listener has already been told of success. A null or empty list skips the
                    // loop, and each order is passed to googlePay.payment in list order.
                    if (list != null && list.size() > 0) {
                        for (FillOrdersModel m : list) {
                            InnotechSDK.googlePay.payment(m);
                        }
                    }
                } else if (model.code == 10400) {
                    // An invalid refresh token is logged and passed to the listener as 10400.
                    // Pending orders are not resent in this case.
                    L.e(context.getString(R.string.uh_invalidate_refresh_token));
                    listener.onResult(model.code, context.getString(R.string.uh_invalidate_refresh_token));
                } else {
                    L.e(context.getString(R.string.uh_error_heart));
                    listener.onResult(400000, context.getString(R.string.uh_error_heart));
                }
            }
        };
        NoProgressSubscriber subscriber = new NoProgressSubscriber(nextListener, context);
        UserLoginServiceImpl.getInstance().heart(subscriber, params);
    }

    /**
     * 初始化方法
     *
     * @param context
     * @param listener
     */
    public static void init(final Context context, final IInnotechSDKListener listener) {
        // Without a logged-in user there is nothing to refresh, so the method returns without
        // sending a request or calling the listener.
        if (ConstantsValues.userModel == null) {
            return;
        }
        HashMap params = new HashMap<>(16);
        params.put("common", new Gson().toJson(CommonExtraModel.getInstance()));
        params.put("token", ConstantsValues.userModel.getToken());
        params.put("uid", ConstantsValues.userModel.getUid() + "");
        params.put("username", ConstantsValues.userModel.getUsername());
        SubscriberNextErrorListener nextListener = new SubscriberNextErrorListener<HttpResultModel<UserModel>>() {
            @Override
            public void onError() {
                if (listener != null) {
                    listener.onResult(400000, context.getString(R.string.uh_error_refresh_token));
                }
            }

            @Override
            public void onNext(HttpResultModel<UserModel> model) {
                if (model.code == 200) {
                    // Unlike heart, init replaces the whole user model with the reply. Only after
                    // that does it restart the refresh service, so the service starts with the new
                    // token.
                    ConstantsValues.userModel = model.data;
                    InnotechMethod.openRefreshService(context);
                    // The float view opens only when the reply's Android invite switch is on.
                    // Otherwise init does nothing visible.
                    if(model.data.isInvite_user_switch_android()){
                        ActivityUtils.openFloat(context);
                    }
                    L.e("opened heart service");
                    if (listener != null) {
                        listener.onResult(200, context.getString(R.string.uh_success_refresh_token));
                    }
                    L.e("The method init is called successfully." );
                } else if (model.code == 10400) {
                    if (listener != null) {
                        listener.onResult(model.code, context.getString(R.string.uh_invalidate_refresh_token));
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(400000, context.getString(R.string.uh_error_refresh_token));
                    }
                }
            }
        };

        NoProgressSubscriber subscriber = new NoProgressSubscriber(nextListener, context);
        UserLoginServiceImpl.getInstance().init(subscriber, params);
    }

    /**
     * 判断登陆窗口状态
     *
     * @return
     */
    public static boolean loginWindowIsShowing() {
        // Reports the value last stored by showLoginWindow. Returns false when no login dialog has
        // been created yet.
        if (ConstantsValues.loginDialog != null) {
            return ConstantsValues.loginDialog.isShowing();
        }
        return false;
    }

    /**
     * 开启心跳服务
     */
    private static void openRefreshService(Context context) {
        // A running AlarmService is stopped first. Then heartbeatsNumber is reset to 0 and the
        // service is started again, so every successful init restarts the service with a fresh
        // counter.
        Intent intent = new Intent(context, AlarmService.class);
        if (Utils.isServiceRunning(context, AlarmService.class.getName())) {
            context.stopService(intent);
        }
        ConstantsValues.heartbeatsNumber = 0;
        context.startService(intent);
    }

    /**
     * 查询绑定情况
     *
     * @param context
     * @param listener
     */
    public static void queryBind(Context context, IInnotechSDKObjectListener<BindModel> listener) {
        // This call serializes CommonBaseModel, not CommonModel or CommonExtraModel, so no server
        // or role ids set by the role calls are included.
        Map<String, String> params = new HashMap<>(16);
        params.put("common", new Gson().toJson(CommonBaseModel.getInstance()));
        ParamsUtils.setUserParams(params);
        SubscriberNextErrorListener nextListener = new SubscriberNextErrorListener<HttpResultModel<BindModel>>() {
            @Override
            public void onError() {
                if (listener != null) {
                    listener.onResult(400000, context.getString(R.string.uh_error_query), null);
                }
            }

            @Override
            public void onNext(HttpResultModel<BindModel> model) {
                if (model.code == 200) {
                    if (listener != null) {
                        // The bind data is passed only on a 200 reply. On every other outcome the
                        // third argument is null.
                        listener.onResult(200, context.getString(R.string.uh_success_query), model.data);
                    }
                    L.e("The method queryBind is called successfully." + "result:" + model.toString());
                } else if (model.code == 10400) {
                    if (listener != null) {
                        listener.onResult(model.code, context.getString(R.string.uh_invalidate_refresh_token), null);
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(400000, context.getString(R.string.uh_error_query), null);
                    }
                }
            }
        };
        NoProgressSubscriber subscriber = new NoProgressSubscriber(nextListener, context);
        UserLoginServiceImpl.getInstance().queryBind(subscriber, params);
    }

    /**
     * SDK日志上传
     *
     * @param context
     * @param logtype
     * @param data
     */
    public static void sdklog(Context context, String logtype, String data) {
        // The username falls back to "" when no user is logged in, so logs can be sent before
        // login. The arguments go to the service positionally, and the second one is always an
        // empty string.
        String common = new Gson().toJson(CommonModel.getInstance());
        String username = ConstantsValues.userModel != null ? ConstantsValues.userModel.getUsername() : "";
        SubscriberNextErrorListener nextListener = new SubscriberNextErrorListener<HttpResultModel>() {
            @Override
            public void onError() {
                L.e("sdklog onError error");
            }

            @Override
            public void onNext(HttpResultModel model) {
                if (model.code == 200) {
                    L.e("The method sdklog is called successfully." + "result:" + model.toString());
                } else {
                    L.e("sdklog onNext error");
                }
            }
        };
        NoProgressSubscriber subscriber = new NoProgressSubscriber(nextListener, context);
        UserLoginServiceImpl.getInstance().sdklog(subscriber, common, "", username, data, logtype);
    }

    /**
     * 上报渠道信息
     *
     * @param context
     * @param channel
     */
    public static void setChannel(Context context, String channel) {
        // Sends the CommonBaseModel JSON together with the google_aaid from CommonStartModel and
        // the given channel. The outcome is only logged and the caller is never notified.
        String common = new Gson().toJson(CommonBaseModel.getInstance());
        SubscriberNextErrorListener nextListener = new SubscriberNextErrorListener<HttpResultModel>() {
            @Override
            public void onError() {
                L.e("setChannel onError error");
            }

            @Override
            public void onNext(HttpResultModel model) {
                if (model.code == 200) {
                    L.e("setChannel success");
                } else {
                    L.e("setChannel onNext error");
                }
            }
        };
        NoProgressSubscriber subscriber = new NoProgressSubscriber(nextListener, context);
        UserLoginServiceImpl.getInstance().channel(subscriber, common, CommonStartModel.getInstance().getGoogle_aaid(), channel);
    }

    /**
     * 设置Common参数中服务器与角色信息
     *
     * @param model
     */
    private static void setServerInfo(ServerInfoModel model) {
        // CommonModel receives the server id, server name and role id. CommonExtraModel and
        // CommonOrderModel receive only the server id and role id, so all three payloads agree on
        // the ids after a role call.
        CommonModel.getInstance().setServerid(model.getId());
        CommonModel.getInstance().setServername(model.getServername());
        CommonModel.getInstance().setRoleid(model.getRoleid());
        CommonExtraModel.getInstance().setServerid(model.getId());
        CommonExtraModel.getInstance().setRoleid(model.getRoleid());
        CommonOrderModel.getInstance().setServerid(model.getId());
        CommonOrderModel.getInstance().setRoleid(model.getRoleid());
    }

    /**
     * 显示登陆窗口
     *
     * @param context
     * @param listener
     */
    public static void showLoginWindow(Context context, final IInnotechSDKLoginListener listener) {
        // The dialog work is posted to the context's main looper, so dialogs are built on the main
        // thread whichever thread calls this. Handler.post only queues the Runnable, so the method
        // returns before any dialog exists.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Counts saved accounts that either have no APP_NAME and usertype "1", or have an
                // APP_NAME equal to this app's package name.
                long count = AccountModel.count(AccountModel.class, "(APP_NAME is null and usertype=?) or APP_NAME=?", new String[]{"1", context.getPackageName()});
                // Any matching account leads to the quick-login dialog. Otherwise the choose-login
                // dialog opens with no back button and with the tourist option shown.
                if (count > 0) {
                    // The value returned by show() is stored in ConstantsValues.loginDialog, and
                    // loginWindowIsShowing reads that field.
                    ConstantsValues.loginDialog = new QuickLoginDialog(context, new IInnotechSDKLoginListener() {
                        @Override
                        public void onLogin(int code, String message, LoginResultModel model) {
                            // The Adjust login event, keyed by AD_LOGIN, is sent only for code 200
                            // and before the caller is notified. The caller's listener is called
                            // for every code without a null check, so it must be non-null.
                            if (code == 200) {
                                //adjust登录
                                AdjustEvent event = new AdjustEvent(Utils.getMetaDataString(context, "AD_LOGIN"));
                                Adjust.trackEvent(event);
                            }
                            listener.onLogin(code, message, model);
                        }
                    }).show();
                } else {
                    ConstantsValues.loginDialog = new ChooseLoginDialog(context, new IInnotechSDKLoginListener() {
                        @Override
                        public void onLogin(int code, String message, LoginResultModel model) {
                            // This is the same wrapper as the quick-login branch: Adjust is sent
                            // on 200 first, then the caller's listener is called for every code.
                            if (code == 200) {
                                //adjust登录
                                AdjustEvent event = new AdjustEvent(Utils.getMetaDataString(context, "AD_LOGIN"));
                                Adjust.trackEvent(event);
                            }
                            listener.onLogin(code, message, model);
                        }
                    }).setShowBack(false).setHasTourists(false).show();
                }
            }
        });
    }

    /**
     * 显示支付窗口
     *
     * @param context
     * @param payParamsModel
     * @param payListener
     */
    public static void showPayWindow(Context context, final PayParamsModel payParamsModel, final IInnotechSDKPayListener payListener, boolean pointCard) {
        // There are three routes. IS_OFFICIAL uses OceanPaymentDialog. Otherwise, with no user or
        // with the mol pay switch off, googlePay handles the purchase. Only a logged-in user with
        // the switch on gets PayDialog, which is the only route that uses pointCard.
        if (ConstantsValues.IS_OFFICIAL) {
            ConstantsValues.payDialog = new OceanPaymentDialog(context, payParamsModel, new IInnotechSDKPayListener() {
                @Override
                public void onPay(int code, String message, PayResultModel model) {
                    if (code == 200) {
                        //adjust支付
                        AdjustEvent event = new AdjustEvent(Utils.getMetaDataString(context, "AD_REVENUE"));
                        // Revenue is taken from the requested amount and currency in
                        // payParamsModel, not from the result model returned by the payment.
                        event.setRevenue(payParamsModel.getAmount(), payParamsModel.getCurrency());
                        Adjust.trackEvent(event);
                    }
                    // payListener is called for every result code without a null check, so callers
                    // must supply one.
                    payListener.onPay(code, message, model);
                }
            }).show();
        } else {
            if (ConstantsValues.userModel == null || !ConstantsValues.userModel.isMol_pay_switch()) {
                // The wrapper listener is set on googlePay before pay is called, so the result of
                // this purchase goes through the Adjust wrapper to the caller.
                InnotechSDK.googlePay.setPayListener(new IInnotechSDKPayListener() {
                    @Override
                    public void onPay(int code, String message, PayResultModel model) {
                        if (code == 200) {
                            //adjust支付
                            AdjustEvent event = new AdjustEvent(Utils.getMetaDataString(context, "AD_REVENUE"));
                            event.setRevenue(payParamsModel.getAmount(), payParamsModel.getCurrency());
                            Adjust.trackEvent(event);
                        }
                        payListener.onPay(code, message, model);
                    }
                });
                InnotechSDK.googlePay.pay(payParamsModel);
            } else {
                // The value returned by show() is stored in ConstantsValues.payDialog. pointCard
                // is applied to the dialog before it is shown.
                ConstantsValues.payDialog = new PayDialog(context, payParamsModel, new IInnotechSDKPayListener() {
                    @Override
                    public void onPay(int code, String message, PayResultModel model) {
                        if (code == 200) {
                            //adjust支付
                            AdjustEvent event = new AdjustEvent(Utils.getMetaDataString(context, "AD_REVENUE"));
                            event.setRevenue(payParamsModel.getAmount(), payParamsModel.getCurrency());
                            Adjust.trackEvent(event);
                        }
                        payListener.onPay(code, message, model);
                    }
                }).setPointCard(pointCard).show();
            }
        }
    }

    /**
     * 切换语言
     *
     * @param context
     * @param language
     */
    public static void switchLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Only the exact string "zh" selects simplified Chinese. Any other value, including null
        // or "zh-CN", falls back to English.
        if ("zh".equals(language)) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            config.locale = Locale.ENGLISH;
        }
        // The Configuration taken from these resources is changed in place and then applied
        // together with the current display metrics. Strings loaded afterwards through these
        // resources use the new locale.
        resources.updateConfiguration(config, dm);
        L.e("The method switchLanguage is called successfully." + "params:" + language);
    }

    /**
     * 更新角色等级
     *
     * @param context
     * @param level
     * @param rolename
     * @param listener
     */
    public static void updateLevel(Context context, int level, String rolename, IInnotechSDKListener listener) {
        // No login check is made here. The common payload is CommonExtraModel, so it carries the
        // server and role ids stored by the last successful role call.
        HashMap<String, String> params = new HashMap<>(16);
        params.put("common", new Gson().toJson(CommonExtraModel.getInstance()));
        ParamsUtils.setUserParams(params);
        // The level is sent as decimal text; for example, 30 becomes "30". rolename is put even
        // when null.
        params.put("level", level + "");
        params.put("rolename", rolename);
        SubscriberNextErrorListener nextListener = new SubscriberNextErrorListener<HttpResultModel>() {
            @Override
            public void onError() {
                if (listener != null) {
                    listener.onResult(400000, context.getString(R.string.uh_error_update_level));
                }
            }

            @Override
            public void onNext(HttpResultModel model) {
                if (model.code == 200) {
                    if (listener != null) {
                        listener.onResult(200, context.getString(R.string.uh_success_update_level));
                    }
                    L.e("The method updateLevel is called successfully." + "result:" + model.toString());

                } else if (model.code == 10400) {
                    if (listener != null) {
                        listener.onResult(model.code, context.getString(R.string.uh_invalidate_refresh_token));
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(400000, context.getString(R.string.uh_error_update_level));
                    }
                }
            }
        };
        NoProgressSubscriber subscriber = new NoProgressSubscriber(nextListener, context);
        UserLoginServiceImpl.getInstance().level(subscriber, params);
    }

    /**
     * 更新角色信息
     *
     * @param context
     * @param serverId
     * @param serverName
     * @param roleid
     * @param rolename
     * @param listener
     */
    public static void updateRole(Context context, String serverId, String serverName, String roleid, String rolename, IInnotechSDKListener listener) {
        // Validation, parameters and endpoint are the same as in createOrLoginRole, including the
        // order of the two early exits that return 400000.
        if (TextUtils.isEmpty(rolename)) {
            if (listener != null) {
                listener.onResult(400000, context.getString(R.string.uh_error_rolename_empty));
            }
            return;
        }
        if (ConstantsValues.userModel == null) {
            if (listener != null) {
                listener.onResult(400000, context.getString(R.string.uh_error_token));
            }
            return;
        }
        if (!TextUtils.isEmpty(serverId))
            CommonModel.getInstance().setServerid(serverId);
        if (!TextUtils.isEmpty(serverName))
            CommonModel.getInstance().setServername(serverName);
        HashMap<String, String> params = new HashMap<>(16);
        params.put("common", new Gson().toJson(CommonModel.getInstance()));
        params.put("token", ConstantsValues.userModel.getToken());
        params.put("username", ConstantsValues.userModel.getUsername());
        params.put("uid", ConstantsValues.userModel.getUid() + "");
        if (!TextUtils.isEmpty(roleid)) {
            params.put("roleid", roleid);
        }
        params.put("rolename", rolename);
        SubscriberNextErrorListener nextListener = new SubscriberNextErrorListener<HttpResultModel<ServerInfoModel>>() {
            @Override
            public void onError() {
                if (listener != null) {
                    listener.onResult(400000, context.getString(R.string.uh_error_create_role));
                }
            }

            @Override
            public void onNext(HttpResultModel<ServerInfoModel> model) {
                if (model.code == 200) {
                    ConstantsValues.serverInfoModel = model.data;
                    // On success only the server info is stored. Unlike createOrLoginRole, this
                    // method does not call init and does not send the Adjust role event.
                    setServerInfo(model.data);
                    if (listener != null) {
                        listener.onResult(200, context.getString(R.string.uh_success_create_role));
                    }
                    L.e("The method updateRole is called successfully." + "result:" + model.toString());
                } else if (model.code == 10400) {
                    if (listener != null) {
                        listener.onResult(model.code, context.getString(R.string.uh_invalidate_refresh_token));
                    }
                } else {
                    // Failures reuse the create-role error text, so the caller cannot tell an
                    // update failure from a create failure by message alone.
                    if (listener != null) {
                        listener.onResult(400000, context.getString(R.string.uh_error_create_role));
                    }
                }
            }
        };
        NoProgressSubscriber subscriber = new NoProgressSubscriber(nextListener, context);
        UserLoginServiceImpl.getInstance().rolename(subscriber, params);
    }
}
