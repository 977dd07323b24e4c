/*
 * Signs in with Google through a GoogleApiClient, then sends the returned ID token to the SDK
 * backend to log in or to bind the Google account. The constructor builds the client. login()
 * starts the sign-in intent, and bindGoogle() sets the bind path before doing the same. The host
 * activity must forward its result to onActivityResult, which reads isBind to choose between the
 * bind request and the login request. On backend success the account is saved through
 * Utils.saveOrUpdateUser and the matching listener gets code 200; other outcomes reach that
 * listener with numeric error codes. When the activity is not a FragmentActivity, the host must
 * also call onStart and onStop so the client connects and disconnects.
 */
package com.belvitec.innotechgamesdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.apiservice.UserLoginServiceImpl;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.CommonBaseModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.remoteservice.IUser;
import com.belvitec.innotechgamesdk.subscribers.ProgressSubscriber1;
import com.belvitec.innotechgamesdk.subscribers.SubscriberNextErrorListener1;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.belvitec.innotechgamesdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The type Google user.
 */
public class GoogleUser
        implements IUser, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Host activity; it builds the client, launches the sign-in intent and supplies every string
     * resource used in results.
     */
    private Activity context;
    private GoogleApiClient mGoogleApiClient;
    private IInnotechSDKListener bindListener;
    /**
     * Set only through setLoginListener. While it is null, login success, sign-in failure and
     * connection failure reports are skipped.
     */
    private IInnotechSDKLoginListener loginListener;
    /**
     * True from bindGoogle until the next sign-in result is handled. It sends that result down the
     * bind path instead of the login path.
     */
    private boolean isBind;
    /**
     * True when enableAutoManage ties the client to a FragmentActivity; onStart and onStop then
     * leave the connection alone.
     */
    private boolean isAuto;

    /**
     * Instantiates a new Google user.
     *
     * @param context the context
     */
    public GoogleUser(Activity context) {
        this.context = context;

        initSDK();
    }

    /**
     * Bind google.
     *
     * @param bindListener the bind listener
     */
    public void bindGoogle(IInnotechSDKListener bindListener) {
        // Set before login so the result in onActivityResult takes the bind path; it is cleared
        // there once sign-in ends.
        this.bindListener = bindListener;
        isBind = true;

        login();
    }

    /**
     * Init sdk.
     */
    public void initSDK() {
        // Requesting the ID token with server_client_id makes the signed-in account carry the
        // token that onActivityResult forwards to the backend; requestEmail adds the email scope.
        GoogleSignInOptions options =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(context.getString(R.string.server_client_id)).requestEmail().build();

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        // A FragmentActivity lets enableAutoManage connect and disconnect the client with the
        // activity and report failures here. Any other Activity only gets the failure listener and
        // depends on onStart/onStop.
        if (context instanceof FragmentActivity) {
            isAuto = true;

            builder.enableAutoManage((FragmentActivity) context, this);
        } else {
            isAuto = false;

            builder.addOnConnectionFailedListener(this);
        }

        mGoogleApiClient = builder.addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
    }

    @Override
    public void login() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);

        // Request code 9001 must match the check in onActivityResult, or the result is ignored.
        context.startActivityForResult(signInIntent, 9001);
    }

    /**
     * On activity result.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.e("GoogleUser：onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Results with other request codes fall through untouched, so the host can forward every
        // result here.
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                JsonObject loginObject = new JsonObject();

                // Only the ID token is sent, as the JSON text {"id_token": ...} in the loginresult
                // parameter of either request.
                loginObject.addProperty("id_token", acct.getIdToken());

                if (isBind) {
                    // Cleared before the request is sent, so the next login() takes the login path
                    // whatever the bind request returns.
                    isBind = false;

                    Map<String, String> params = new HashMap<>();

                    // The bind request carries the serialized CommonBaseModel singleton plus
                    // whatever ParamsUtils.setUserParams adds to the same map; the login request
                    // below has no user params but sends usertype "2".
                    params.put("common", new Gson().toJson(CommonBaseModel.getInstance()));

                    ParamsUtils.setUserParams(params);

                    params.put("loginresult", loginObject.toString());

                    UserLoginServiceImpl.getInstance().bindGoogle(
                            new ProgressSubscriber1<HttpResultModel>(
                                    new SubscriberNextErrorListener1<HttpResultModel>() {
                                        @Override
                                        public void onError(Throwable e) {
                                            InnotechMethod.dealErrorNoToast(context, e, bindListener, context.getString(R.string.uh_error_bind_google));
                                        }

                                        @Override
                                        public void onNext(HttpResultModel t) {
                                            L.e("bindGoogle onNext");

                                            // Codes 10400, 104047, 104048 and 104049 pass to the
                                            // bind listener with their own messages, and any other
                                            // non-200 code becomes 400000. Only 200 saves the
                                            // account locally.
                                            if (t.code == 200) {
                                                // Stores the Google account id, display name, type 2
                                                // (the same value sent as usertype on login), the
                                                // token JSON and the current time in milliseconds.
                                                Utils.saveOrUpdateUser(context, new AccountModel(acct.getId(), acct.getDisplayName(), null, 2, loginObject.toString(), 0, System.currentTimeMillis()));

                                                if (bindListener != null) {
                                                    L.e(context.getString(R.string.uh_success_bind_google));
                                                    bindListener.onResult(200, context.getString(R.string.uh_success_bind_google));
                                                }
                                            } else if (t.code == 10400) {
                                                if (bindListener != null) {
                                                    L.e(context.getString(R.string.uh_invalidate_refresh_token));
                                                    bindListener.onResult(10400, context.getString(R.string.uh_invalidate_refresh_token));
                                                }
                                            } else if (t.code == 104047) {
                                                if (bindListener != null) {
                                                    L.e(context.getString(R.string.uh_error_4047));
                                                    bindListener.onResult(104047, context.getString(R.string.uh_error_4047));
                                                }
                                            } else if (t.code == 104048) {
                                                if (bindListener != null) {
                                                    L.e(context.getString(R.string.uh_error_4048));
                                                    bindListener.onResult(104048, context.getString(R.string.uh_error_4048));
                                                }
                                            } else if (t.code == 104049) {
                                                if (bindListener != null) {
                                                    L.e(context.getString(R.string.uh_error_4049));
                                                    bindListener.onResult(104049, context.getString(R.string.uh_error_4049));
                                                }
                                            } else {
                                                if (bindListener != null) {
                                                    L.e(context.getString(R.string.uh_error_bind_google));
                                                    bindListener.onResult(400000, context.getString(R.string.uh_error_bind_google));
                                                }
                                            }
                                        }
                                    }, context),
                            params
                    );
                } else {
                    Map<String, String> params = new HashMap<>();

                    params.put("common", new Gson().toJson(CommonBaseModel.getInstance()));
                    params.put("usertype", "2");
                    params.put("loginresult", loginObject.toString());

                    UserLoginServiceImpl.getInstance().login(
                            new ProgressSubscriber1<HttpResultModel<UserModel>>(
                                    new SubscriberNextErrorListener1<HttpResultModel<UserModel>>() {
                                        @Override
                                        public void onError(Throwable e) {
                                            InnotechMethod.dealErrorNoToast(context, e, loginListener, context.getString(R.string.uh_error_google_signin));
                                        }

                                        @Override
                                        public void onNext(HttpResultModel<UserModel> t) {
                                            if (t.code == 200) {
                                                // Stored in the shared static
                                                // ConstantsValues.userModel first, because the
                                                // LoginResultModel below is built from that field.
                                                ConstantsValues.userModel = t.data;

                                                Utils.saveOrUpdateUser(context, new AccountModel(acct.getId(), acct.getDisplayName(), null, 2, loginObject.toString(), 0, System.currentTimeMillis()));

                                                if (loginListener != null) {
                                                    LoginResultModel resultModel = new LoginResultModel(ConstantsValues.userModel);

                                                    loginListener.onLogin(200, context.getString(R.string.uh_success_login), resultModel);
                                                }
                                            } else {
                                                // Every non-200 code goes to
                                                // InnotechMethod.dealError with the login listener,
                                                // unlike the bind path, which maps codes itself.
                                                InnotechMethod.dealError(context, t.code, loginListener);
                                            }
                                        }
                                    }, context),
                            params
                    );
                }
            } else if (isBind) {
                // Google sign-in failed during a bind: clear the flag and report 400000 with the
                // sign-in error message.
                isBind = false;
                if (bindListener != null) {
                    bindListener.onResult(400000, context.getString(R.string.uh_error_google_signin));
                }
            } else {
                if (loginListener != null) {
                    L.e(context.getString(R.string.uh_error_google_signin));

                    // The status may be null, so the logged text falls back to an empty suffix.
                    // The failure is logged through sdklog before 400000 is reported with a null
                    // result.
                    String errorStatus = "";

                    if (result.getStatus() != null) {
                        errorStatus = result.getStatus().toString();
                    }

                    InnotechMethod.sdklog(context, "google_user", "GoogleSignInResult error:" + errorStatus);
                    loginListener.onLogin(400000, context.getString(R.string.uh_error_google_signin), null);
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only the login listener hears about connection failures, with code 400003; a pending
        // bind gets no report here.
        if (!connectionResult.isSuccess()) {
            if (loginListener != null) {
                L.e(context.getString(R.string.uh_error_connection_service));
                loginListener.onLogin(400003, context.getString(R.string.uh_error_connection_service), null);
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is reconnected at once, with no retry limit or delay.
        mGoogleApiClient.connect();
    }

    /**
     * On start.
     */
    public void onStart() {
        // Only the manually managed client is connected here, since the auto-managed one follows
        // its FragmentActivity.
        if (!isAuto) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * On stop.
     */
    public void onStop() {
        if (!isAuto) {
            // The isConnected check skips disconnecting a client that never connected or has
            // already dropped.
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }
    }

    /**
     * Set login listener.
     *
     * @param loginListener the login listener
     */
    public void setLoginListener(IInnotechSDKLoginListener loginListener) {
        // Must be set before login() for login results to be delivered.
        this.loginListener = loginListener;
    }
}
