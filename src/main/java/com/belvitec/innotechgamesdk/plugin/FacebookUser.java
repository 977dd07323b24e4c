/*
 * Wraps the Facebook Android SDK for a game SDK, covering login, account binding, friend lookup,
 * photo and link sharing, app invites and game-request gifts. initSDK creates one CallbackManager
 * and registers it with the LoginManager and with the share, invite and gift dialogs, so the host
 * Activity must pass its results to onActivityResult before any of these callbacks can run. A
 * successful Facebook login fetches id, name and email with a Graph "me" request. The shared
 * isBind flag, set by bindFacebook, then decides whether the result is sent to the server's bind
 * call or its login call. Outcomes reach callers through listeners stored by the setters; the
 * dialog and login callbacks report 200 for success, 400004 for cancel and 400000 for error.
 */
package com.belvitec.innotechgamesdk.plugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.apiservice.UserLoginServiceImpl;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.listeners.UHSDKFacebookFirendsListener;
import com.belvitec.innotechgamesdk.listeners.UHSDKGiftListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.CommonBaseModel;
import com.belvitec.innotechgamesdk.model.FBLoginResult;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.remoteservice.IUser;
import com.belvitec.innotechgamesdk.subscribers.ProgressSubscriber1;
import com.belvitec.innotechgamesdk.subscribers.SubscriberNextErrorListener1;
import com.belvitec.innotechgamesdk.util.ImageFactory;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.belvitec.innotechgamesdk.util.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FacebookUser implements IUser {

    /**
     * The Activity that hosts login and the dialogs. It also supplies string resources and is
     * handed to each ProgressSubscriber1.
     */
    private Activity context;

    private GameRequestDialog giftDialog;
    private AppInviteDialog inviteDialog;
    /**
     * Shared by all four callback registrations in initSDK. It is null only until initSDK runs,
     * which is why onActivityResult checks it.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private LoginManager loginManager;
    /**
     * Read permissions passed to logInWithReadPermissions. They are assigned in initSDK, so login
     * depends on initSDK having run.
     */
    private List<String> permissions;

    /**
     * Each listener may be null. Every callback checks it before reporting, so an unset listener
     * just means the outcome goes nowhere.
     */
    private IInnotechSDKListener shareListener;
    private IInnotechSDKListener inviteListener;
    private IInnotechSDKLoginListener loginListener;
    private IInnotechSDKListener bindListener;
    private UHSDKGiftListener uhsdkGiftListener;

    /**
     * Set by bindFacebook and cleared by whichever login outcome arrives next: cancel, error, or a
     * profile response with an object. While it is set, that outcome goes to bindListener and the
     * bind endpoint instead of loginListener and the login endpoint.
     */
    private boolean isBind;

    /**
     * initSDK runs here so the dialogs and callbacks exist before any login, share, invite or gift
     * call.
     */
    public FacebookUser(Activity context) {
        this.context = context;
        initSDK();
    }

    /**
     * Fetches the SDK's LoginManager singleton once and caches it in the field.
     */
    private LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }
        return loginManager;
    }

    /**
     * The flag must be set before login() starts. The login callback and getLoginInfo read it to
     * route the result to the bind flow.
     */
    public void bindFacebook(IInnotechSDKListener listener) {
        this.bindListener = listener;
        isBind = true;
        login();
    }

    /**
     * Queries /me/friends asynchronously with the current access token. When a listener is given,
     * it gets code 200 and the response's JSON object as text.
     */
    public void getFirends(final UHSDKFacebookFirendsListener listener) {
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {

                    public void onCompleted(GraphResponse response) {
                        L.e(response.toString());
                        response.getJSONObject();
                        if (listener != null) {
                            listener.onResult(200, "firends success", response.getJSONObject().toString());
                        }
                    }
                }
        );
        request.executeAsync();
    }

    /**
     * Called from the login onSuccess callback. It fetches the user's id, name and email, limited
     * by the "fields" parameter set below, then makes one server call. If the Graph callback
     * delivers a null object, no server call is made and no listener is called.
     */
    public void getLoginInfo(AccessToken accessToken, final LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object != null) {
                    final String id = object.optString("id");
                    final String name = object.optString("name");
                    final String email = object.optString("email");

                    // The SDK login result plus the email is serialized once. The same JSON string
                    // is sent to the server and stored in the local AccountModel.
                    FBLoginResult fbLoginResult = new FBLoginResult(loginResult);
                    fbLoginResult.setUsermail(email);
                    final String fbLoginResultStr = new Gson().toJson(fbLoginResult);

                    if (isBind) {
                        // Cleared before the server call, so a later plain login() takes the login
                        // branch even while this bind request is still pending.
                        isBind = false;

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("common", new Gson().toJson(CommonBaseModel.getInstance()));
                        // Unlike the login branch, the bind request map is first passed to
                        // ParamsUtils.setUserParams. The login result is added after that call.
                        ParamsUtils.setUserParams(map);
                        map.put("loginresult", fbLoginResultStr);

                        ProgressSubscriber1<HttpResultModel> subscriber = new ProgressSubscriber1<HttpResultModel>(new SubscriberNextErrorListener1<HttpResultModel>() {
                            @Override
                            public void onError(Throwable e) {
                                InnotechMethod.dealErrorNoToast(context, e, bindListener, context.getString(R.string.uh_error_bind_facebook));
                            }

                            @Override
                            public void onNext(HttpResultModel httpResultModel) {
                                L.e("bindFacebook onNext");
                                // A 200 result saves the Facebook account locally and then reports
                                // success. The codes 10400, 104047, 104048 and 104049 are passed
                                // to bindListener unchanged, each with its own string resource.
                                // Any other code becomes 400000 with the generic bind-failure
                                // text.
                                if (httpResultModel.code == 200) {
                                    // The type value 3 matches the "usertype" of "3" that the
                                    // login branch sends. Both branches store the same kind of
                                    // local record, stamped with the current time.
                                    Utils.saveOrUpdateUser(context, new AccountModel(id, name, null, 3, fbLoginResultStr, 0, System.currentTimeMillis()));
                                    if (bindListener != null) {
                                        L.e(context.getString(R.string.uh_success_bind_facebook));
                                        bindListener.onResult(200, context.getString(R.string.uh_success_bind_facebook));
                                    }
                                } else if (httpResultModel.code == 10400) {
                                    if (bindListener != null) {
                                        L.e(context.getString(R.string.uh_invalidate_refresh_token));
                                        bindListener.onResult(10400, context.getString(R.string.uh_invalidate_refresh_token));
                                    }
                                } else if (httpResultModel.code == 104047) {
                                    if (bindListener != null) {
                                        L.e(context.getString(R.string.uh_error_4047));
                                        bindListener.onResult(104047, context.getString(R.string.uh_error_4047));
                                    }
                                } else if (httpResultModel.code == 104048) {
                                    if (bindListener != null) {
                                        L.e(context.getString(R.string.uh_error_4048));
                                        bindListener.onResult(104048, context.getString(R.string.uh_error_4048));
                                    }
                                } else if (httpResultModel.code == 104049) {
                                    if (bindListener != null) {
                                        L.e(context.getString(R.string.uh_error_4049));
                                        bindListener.onResult(104049, context.getString(R.string.uh_error_4049));
                                    }
                                } else {
                                    if (bindListener != null) {
                                        L.e(context.getString(R.string.uh_error_bind_facebook));
                                        bindListener.onResult(400000, context.getString(R.string.uh_error_bind_facebook));
                                    }
                                }
                            }
                        }, context);
                        // The request is asynchronous; the result arrives later through the onNext
                        // or onError handlers above.
                        UserLoginServiceImpl.getInstance().bindFacebook(subscriber, map);
                    } else {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("common", new Gson().toJson(CommonBaseModel.getInstance()));
                        // Login requests identify the account type as "3", the same type saved in
                        // the local AccountModel on success.
                        map.put("usertype", "3");
                        map.put("loginresult", fbLoginResultStr);

                        ProgressSubscriber1<HttpResultModel<UserModel>> subscriber = new ProgressSubscriber1<HttpResultModel<UserModel>>(new SubscriberNextErrorListener1<HttpResultModel<UserModel>>() {
                            @Override
                            public void onError(Throwable e) {
                                InnotechMethod.dealErrorNoToast(context, e, loginListener, context.getString(R.string.uh_error_facebook_login));
                            }

                            @Override
                            public void onNext(HttpResultModel<UserModel> userModelHttpResultModel) {
                                if (userModelHttpResultModel.code == 200) {
                                    // The user is stored globally first. That way the
                                    // LoginResultModel given to loginListener, and any later code
                                    // reading ConstantsValues.userModel, sees the server's user.
                                    ConstantsValues.userModel = userModelHttpResultModel.data;

                                    Utils.saveOrUpdateUser(context, new AccountModel(id, name, null, 3, fbLoginResultStr, 0, System.currentTimeMillis()));

                                    //登录成功回调
                                    if (loginListener != null) {
                                        LoginResultModel lr = new LoginResultModel(ConstantsValues.userModel);
                                        loginListener.onLogin(200, context.getString(R.string.uh_success_login), lr);
                                    }
                                } else {
                                    // Non-200 login codes are handed to InnotechMethod.dealError
                                    // together with loginListener.
                                    InnotechMethod.dealError(context, userModelHttpResultModel.code, loginListener);
                                }
                            }
                        }, context);

                        UserLoginServiceImpl.getInstance().login(subscriber, map);
                    }
                }
            }
        });
        Bundle parameters = new Bundle();
        // The Graph "me" request returns only these three fields. The email value is read with
        // optString, so it is empty when absent.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Creates the callback manager and the share and invite dialogs, then registers the login,
     * share, invite and gift callbacks. All of them dispatch through the one CallbackManager.
     */
    public void initSDK() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(context);
        inviteDialog = new AppInviteDialog(context);

        // Only a successful login goes on to the server call. Cancel and error report straight to
        // bindListener while binding, else to loginListener.
        getLoginManager().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                final AccessToken accessToken = loginResult.getAccessToken();
                getLoginInfo(accessToken, loginResult);
            }

            @Override
            public void onCancel() {
                if (isBind) {
                    isBind = false;
                    if (bindListener != null) {
                        bindListener.onResult(400004, "login cancel");
                    }
                } else if (loginListener != null) {
                    L.e("facebook取消登录！");
                    loginListener.onLogin(400004, "login cancel", null);
                }
            }

            @Override
            public void onError(FacebookException exception) {
                if (isBind) {
                    isBind = false;
                    if (bindListener != null) {
                        bindListener.onResult(400000, "login error");
                    }
                } else if (loginListener != null) {
                    L.e("facebook onError:" + exception.getMessage());
                    InnotechMethod.sdklog(context, "facebook_user", "facebook onError:" + exception.getMessage());
                    loginListener.onLogin(400000, "login error", null);
                }
            }
        });

        // "email" and "user_friends" are asked for here because getLoginInfo reads the email field
        // and getFirends reads /me/friends.
        permissions = Arrays.asList("email", "public_profile", "user_friends");

        // Share results from either share method are reported to shareListener. Success passes no
        // details from the Sharer.Result.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                L.e("shareDialog onSuccess");
                if (shareListener != null) {
                    shareListener.onResult(200, "shareDialog success");
                }
            }

            @Override
            public void onCancel() {
                L.e("shareDialog onCancel");
                if (shareListener != null) {
                    shareListener.onResult(400004, "shareDialog cancel");
                }
            }

            @Override
            public void onError(FacebookException error) {
                L.e("shareDialog onError:" + error.getMessage());
                if (shareListener != null) {
                    shareListener.onResult(400000, "shareDialog error");
                }
            }
        });

        // Invite results go to inviteListener with the same 200, 400004 and 400000 codes as
        // sharing.
        inviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                L.e("inviteDialog onSuccess");
                if (inviteListener != null) {
                    inviteListener.onResult(200, "invite success");
                }
            }

            @Override
            public void onCancel() {
                L.e("inviteDialog onCancel");
                if (inviteListener != null) {
                    inviteListener.onResult(400004, "invite cancel");
                }
            }

            @Override
            public void onError(FacebookException error) {
                L.e("inviteDialog onError:" + error.getMessage());
                if (inviteListener != null) {
                    inviteListener.onResult(400000, "invite error");
                }
            }
        });

        // Built after the login callback is registered, but still inside initSDK, so both sendGift
        // overloads can rely on it.
        giftDialog = new GameRequestDialog(context);
        giftDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {

            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                L.e("giftDialog onSuccess");
                if (uhsdkGiftListener != null) {
                    // Only success passes the SDK's GameRequestDialog.Result through to the
                    // listener. Cancel and error pass null.
                    uhsdkGiftListener.onResult(200, "send gift success", result);
                }
            }

            @Override
            public void onCancel() {
                L.e("giftDialog onCancel");
                if (uhsdkGiftListener != null) {
                    uhsdkGiftListener.onResult(400004, "send gift cancel", null);
                }
            }

            @Override
            public void onError(FacebookException error) {
                L.e("giftDialog onError");
                if (uhsdkGiftListener != null) {
                    uhsdkGiftListener.onResult(400000, "send gift error", null);
                }
            }
        });
    }

    /**
     * Shows the invite dialog only when AppInviteDialog.canShow() returns true. Otherwise nothing
     * is shown and inviteListener is not called.
     */
    public void invite(String applinkUrl, String previewImageUrl) {
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(applinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            inviteDialog.show(content);
        }
    }

    @Override
    public void login() {
        // Logging out first clears any cached session. That way each call goes through a fresh
        // login and the registered callback receives a new LoginResult.
        getLoginManager().logOut();
        getLoginManager().logInWithReadPermissions(context, permissions);
    }

    /**
     * Asks for confirmation in an AlertDialog built from the Facebook SDK's own login-view
     * strings. Only the positive button logs out, and no listener is notified either way.
     */
    public void logout() {
        String logout = context.getResources().getString(com.facebook.R.string.com_facebook_loginview_log_out_action);
        String cancel = context.getResources().getString(com.facebook.R.string.com_facebook_loginview_cancel_action);
        String message;
        Profile profile = Profile.getCurrentProfile();
        // Uses the "logged in as" text with the profile name when a current profile with a name
        // exists. Otherwise it falls back to the generic "logged in using Facebook" text.
        if (profile != null && profile.getName() != null) {
            message = String.format(context.getResources().getString(com.facebook.R.string.com_facebook_loginview_logged_in_as), profile.getName());
        } else {
            message = context.getResources().getString(com.facebook.R.string.com_facebook_loginview_logged_in_using_facebook);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(logout, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getLoginManager().logOut();
                    }
                })
                .setNegativeButton(cancel, null);
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Must be called from the host Activity's onActivityResult. The CallbackManager routes the
     * result to whichever registered callback owns the request code, so without this no login,
     * share, invite or gift callback runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.e("FacebookUser：onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets no action type, recipients or object id. Only a non-empty message is added to the
     * request.
     */
    public void sendGift(String message) {
        GameRequestContent.Builder builder = new GameRequestContent.Builder();

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        GameRequestContent content = builder.build();
        // Unlike invite and link sharing, neither gift method checks canShow before showing the
        // dialog.
        giftDialog.show(content);
    }

    /**
     * 以 SEND 类型发送礼物请求，空参数不设置
     * message : 请求消息
     * to : 收礼者
     * objectId : 礼物对象 id
     */
    public void sendGift(String message, String to, String objectId) {
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        builder.setActionType(GameRequestContent.ActionType.SEND);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(to)) {
            builder.setTo(to);
        }
        if (!TextUtils.isEmpty(objectId)) {
            builder.setObjectId(objectId);
        }

        GameRequestContent content = builder.build();
        giftDialog.show(content);
    }

    public void setInviteListener(IInnotechSDKListener listener) {
        inviteListener = listener;
    }

    public void setLoginListener(IInnotechSDKLoginListener listener) {
        loginListener = listener;
    }

    public void setShareListener(IInnotechSDKListener listener) {
        shareListener = listener;
    }

    public void setUhsdkGiftListener(UHSDKGiftListener listener) {
        uhsdkGiftListener = listener;
    }

    /**
     * Builds photo content from a local image path decoded by ImageFactory and an optional content
     * URL. Each part is added only when its argument is non-empty.
     */
    public void share(String imagePath, String shareUrl) {
        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
        if (!TextUtils.isEmpty(imagePath)) {
            Bitmap image = ImageFactory.getBitmap(imagePath);
            SharePhoto shareBitmap = new SharePhoto.Builder().setBitmap(image).build();
            builder.addPhoto(shareBitmap);
        }
        if (!TextUtils.isEmpty(shareUrl)) {
            builder.setContentUrl(Uri.parse(shareUrl));
        }
        SharePhotoContent content = builder.build();

        // Shown without a canShow check, unlike the link-share overload below.
        shareDialog.show(content);
    }

    /**
     * 标题               contentTitle：
     * 展示                 description：
     * 封面图片链接           imageUrl：
     * 分享的链接            contentUrl：
     */

    public void share(String title, String description, String contentUrl, String imageUrl) {
        // When the dialog cannot show link content, nothing is shown and shareListener is not
        // called.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            if (!TextUtils.isEmpty(title)) {
                builder.setContentTitle(title);
            }
            if (!TextUtils.isEmpty(description)) {
                builder.setContentDescription(description);
            }
            if (!TextUtils.isEmpty(contentUrl)) {
                builder.setContentUrl(Uri.parse(contentUrl));
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                builder.setImageUrl(Uri.parse(imageUrl));
            }
            ShareLinkContent linkContent = builder.build();

            shareDialog.show(linkContent);
        }
    }
}
