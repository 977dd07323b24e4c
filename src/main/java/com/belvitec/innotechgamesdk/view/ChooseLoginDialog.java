/*
 * Shows the login chooser where a player enters as a tourist, with an account, or through Google
 * or Facebook. A tourist tap registers a visitor account with generated credentials, stores the
 * returned user in ConstantsValues.userModel and saves the account locally before running the
 * board check. Google and Facebook logins reach the same board check through a listener set on the
 * SDK's shared user objects. The board check either replaces this chooser with a notice dialog
 * picked by board type or reports success to the caller's listener. The account and back buttons
 * swap this dialog for another login dialog and record it in ConstantsValues.loginDialog.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.InnotechSDK;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.apiservice.UserLoginServiceImpl;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.BoardModel;
import com.belvitec.innotechgamesdk.model.CommonBaseModel;
import com.belvitec.innotechgamesdk.model.CommonBoardModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.subscribers.ProgressSubscriber;
import com.belvitec.innotechgamesdk.subscribers.ProgressSubscriber1;
import com.belvitec.innotechgamesdk.subscribers.SubscriberNextErrorListener;
import com.belvitec.innotechgamesdk.subscribers.SubscriberNextErrorListener1;
import com.belvitec.innotechgamesdk.util.Utils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class ChooseLoginDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private View chooseLoginView;
    private TextView touristsView;
    private TextView accountView;
    private TextView googleView;
    private TextView facebookView;
    private ImageView backView;
    private IInnotechSDKLoginListener loginListener;
    /**
     * Static, so the value passed to setShowBack carries over to every later instance; init reads
     * it to decide whether the back arrow starts visible.
     */
    private static boolean showBack;
    /**
     * Static like showBack: once set to true, later choosers also start with the tourist button
     * hidden.
     */
    private static boolean hasTourists;

    /**
     * Builds the views and the dialog at once, so the setters below can change visibility before
     * show is called.
     */
    public ChooseLoginDialog(Context context, IInnotechSDKLoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        init();
    }

    /**
     * Asks the server whether a notice board must appear before entering the game, sending the
     * common board JSON and the uid, token and username of ConstantsValues.userModel, so that
     * field must already hold the logged-in user. A network error, a non-200 code, no board,
     * missing board data or an unknown type all fall back to noBoardLogin.
     */
    private void board() {
        UserLoginServiceImpl.getInstance().board(new ProgressSubscriber<HttpResultModel<BoardModel>>(new SubscriberNextErrorListener<HttpResultModel<BoardModel>>() {
            @Override
            public void onError() {
                noBoardLogin();
            }

            @Override
            public void onNext(HttpResultModel<BoardModel> model) {
                if (model.code == 200) {
                    BoardModel boardModel = model.data;
                    if (boardModel != null && boardModel.isHas_board()) {
                        if (boardModel.getBoard_data() != null) {
                            // Types 1, 2, 3 and 99 each open their own notice dialog, which gets
                            // the caller's listener and becomes ConstantsValues.loginDialog; for
                            // example type 2 opens ForcedUpdateNoticeDialog.
                            switch (boardModel.getBoard_data().getBoard_type()) {
                                case 1:
                                    ConstantsValues.loginDialog = new InterceptNoticeDialog(context, loginListener)
                                            .setInfoModel(boardModel.getBoard_data()).show();
                                    break;
                                case 2:
                                    ConstantsValues.loginDialog = new ForcedUpdateNoticeDialog(context, loginListener)
                                            .setInfoModel(boardModel.getBoard_data()).show();
                                    break;
                                case 3:
                                    ConstantsValues.loginDialog = new DownLoadUpdateNoticeDialog(context, loginListener)
                                            .setInfoModel(boardModel.getBoard_data()).show();
                                    break;
                                case 99:
                                    ConstantsValues.loginDialog = new PreStartUpNoticeDialog(context, loginListener)
                                            .setInfoModel(boardModel.getBoard_data()).show();
                                    break;
                                default:
                                    noBoardLogin();
                                    break;
                            }
                        } else {
                            noBoardLogin();
                        }
                        // Closes the chooser once a notice has been opened; the fallback branches
                        // close it inside noBoardLogin as well.
                        dialog.dismiss();
                    } else {
                        noBoardLogin();
                    }
                } else {
                    noBoardLogin();
                }
            }
        }, context), new Gson().toJson(CommonBoardModel.getInstance()), ConstantsValues.userModel.getUid() + "", ConstantsValues.userModel.getToken(),ConstantsValues.userModel.getUsername());

    }

    /**
     * Builds a tourist name from "lc" plus the last seven digits of the current time in
     * milliseconds, so it is always nine characters; a clock value ending in 6789012 gives
     * "lc6789012".
     */
    private String generateUsername() {
        StringBuffer buffer = new StringBuffer("lc");
        String currentTime = System.currentTimeMillis() + "";
        buffer.append(currentTime.substring(currentTime.length() - 7, currentTime.length()));// 7位
        return buffer.toString();
    }

    /**
     * nextDouble lies in [0, 1), so times 9 plus 1 gives [1, 10), and times 100000 gives [100000,
     * 1000000); truncating yields a six-digit password, e.g. 0.5 becomes 5.5 * 100000 = 550000.
     */
    private String generateUserpass() {
        double tmp = (new SecureRandom().nextDouble() * 9 + 1) * 100000;
        return ((int) tmp) + "";
    }

    private void init() {
        chooseLoginView = LayoutInflater.from(context).inflate(R.layout.uh_dialog_choose_login, null);
        touristsView = (TextView) chooseLoginView.findViewById(R.id.tv_tourists);
        accountView = (TextView) chooseLoginView.findViewById(R.id.tv_account);
        googleView = (TextView) chooseLoginView.findViewById(R.id.tv_google);
        facebookView = (TextView) chooseLoginView.findViewById(R.id.tv_facebook);
        backView = (ImageView) chooseLoginView.findViewById(R.id.iv_back);
        touristsView.setOnClickListener(this);
        accountView.setOnClickListener(this);
        googleView.setOnClickListener(this);
        facebookView.setOnClickListener(this);
        backView.setOnClickListener(this);
        // Applies the static flags, so a new instance reflects the last values passed to the
        // setters.
        if (showBack) {
            backView.setVisibility(View.VISIBLE);
        } else {
            backView.setVisibility(View.GONE);
        }
        if (hasTourists) {
            touristsView.setVisibility(View.GONE);
        } else {
            touristsView.setVisibility(View.VISIBLE);
        }
        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(chooseLoginView);
        // The back key and outside touches do not close the chooser; it goes away only when a
        // button or the board flow dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        //使得点击对话框外部不消失对话框
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
    }

    /**
     * Treats the login as finished: reports code 200 with the enter-game text and the current
     * ConstantsValues.userModel, then closes the chooser. With no listener the dialog still
     * closes, but nobody is told.
     */
    private void noBoardLogin() {
        if (loginListener != null) {
            LoginResultModel loginResultModel = new LoginResultModel(ConstantsValues.userModel);
            loginListener.onLogin(200, context.getString(R.string.uh_enter_game), loginResultModel);
        }
        dialog.dismiss();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_tourists) {
            final String username = generateUsername();
            final String userPass = generateUserpass();
            // usertype and visitor are both "1" for a tourist registration, and common carries the
            // shared base model as JSON.
            Map<String, String> map = new HashMap<>();
            map.put("common", new Gson().toJson(CommonBaseModel.getInstance()));
            map.put("username", username);
            map.put("userpass", userPass);
            map.put("usertype", "1");
            map.put("visitor", "1");
            UserLoginServiceImpl.getInstance().reg(new ProgressSubscriber1<HttpResultModel<UserModel>>(new SubscriberNextErrorListener1<HttpResultModel<UserModel>>() {
                @Override
                public void onError(Throwable e) {
                    InnotechMethod.dealError(context, e, loginListener, context.getString(R.string.uh_error_register));
                }

                @Override
                public void onNext(HttpResultModel<UserModel> model) {
                    if (model.code == 200) {
                        // Must be stored before board(), which reads uid, token and username from
                        // this field.
                        ConstantsValues.userModel = model.data;
                        //保存注册信息到本地
                        AccountModel accountModel = new AccountModel(username, username, userPass,
                                1, null, 1, System.currentTimeMillis());
                        // Saves the generated name and password on the device before moving on;
                        // the name is passed for both name fields of the account.
                        Utils.saveOrUpdateUser(context,accountModel);
                        board();
                    } else {
                        // A non-200 reply goes through the same error helper as network failures,
                        // keyed by the server code instead of an exception.
                        InnotechMethod.dealError(context, model.code, loginListener);
                    }
                }
            }, context), map);
        } else if (v.getId() == R.id.tv_account) {
            // Hands control, with the caller's listener, to the account login dialog and closes
            // this one.
            ConstantsValues.loginDialog = new LoginDialog(context, loginListener).show();
            dialog.dismiss();
        } else if (v.getId() == R.id.tv_google) {
            // The listener is set on the shared Google user before each login, so only the latest
            // chooser gets the result. Success runs the board check; failure shows the message and
            // forwards code, state and result to the caller.
            InnotechSDK.googleUser.setLoginListener(new IInnotechSDKLoginListener() {
                @Override
                public void onLogin(int code, String state, LoginResultModel loginResultModel) {
                    if (code == 200) {
                        board();
                    } else {
                        Toast.makeText(context, state, Toast.LENGTH_SHORT).show();
                        if (loginListener != null) {
                            loginListener.onLogin(code, state, loginResultModel);
                        }
                    }
                }
            });
            InnotechSDK.googleUser.login();
        } else if (v.getId() == R.id.tv_facebook) {
            // Same flow as Google, using the shared Facebook user.
            InnotechSDK.facebookUser.setLoginListener(new IInnotechSDKLoginListener() {
                @Override
                public void onLogin(int code, String state, LoginResultModel loginResultModel) {
                    if (code == 200) {
                        board();
                    } else {
                        Toast.makeText(context, state, Toast.LENGTH_SHORT).show();
                        if (loginListener != null) {
                            loginListener.onLogin(code, state, loginResultModel);
                        }
                    }
                }
            });
            InnotechSDK.facebookUser.login();
        } else if (v.getId() == R.id.iv_back) {
            // Returns to the quick login dialog; the button is visible only when showBack is true.
            ConstantsValues.loginDialog = new QuickLoginDialog(context, loginListener).show();
            dialog.dismiss();
        }
    }

    /**
     * True hides the tourist button and false shows it. Because the field is static, the choice
     * also applies to choosers created later. Returns this for chaining before show.
     */
    public ChooseLoginDialog setHasTourists(boolean hasTourists) {
        this.hasTourists = hasTourists;
        if (hasTourists) {
            touristsView.setVisibility(View.GONE);
        } else {
            touristsView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Works like setHasTourists for the back arrow: true shows it, and the static value is kept
     * for later instances.
     */
    public ChooseLoginDialog setShowBack(boolean showBack) {
        this.showBack = showBack;
        if (showBack) {
            backView.setVisibility(View.VISIBLE);
        } else {
            backView.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Returns the underlying Dialog so callers can keep it, for example in
     * ConstantsValues.loginDialog.
     */
    public Dialog show() {
        dialog.show();
        return dialog;
    }
}
