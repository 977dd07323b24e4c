/*
 * Offers the current account a choice of binding to a Google or Facebook login, then runs the
 * notice-board check that ends the login. Tapping a provider calls the matching bind method on the
 * SDK's user object. On code 200 the saved local entry for currentModel is deleted and board()
 * asks the server for a notice; on any other code the error is toasted and passed to the login
 * listener. board() either opens one of four notice dialogs or, through noBoardLogin(), reports a
 * successful login with ConstantsValues.userModel. Every dialog opened from here is stored in
 * ConstantsValues.loginDialog.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.InnotechSDK;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.UserLoginServiceImpl;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.BoardModel;
import com.belvitec.innotechgamesdk.model.CommonBoardModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.subscribers.ProgressSubscriber;
import com.belvitec.innotechgamesdk.subscribers.SubscriberNextErrorListener;
import com.belvitec.innotechgamesdk.util.Utils;

public class BindDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private IInnotechSDKLoginListener loginListener;
    private View rootView;
    /**
     * Account whose saved entry is removed after a successful bind. setCurrentModel() must be
     * called before a bind can succeed, because both success paths read it.
     */
    private AccountModel currentModel;
    private ImageView backView;
    private TextView googleView;

    private TextView facebookView;

    /**
     * 构造
     *
     * @param context
     * @param loginListener
     */
    public BindDialog(Context context, IInnotechSDKLoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        init();
    }

    private void board() {
        ProgressSubscriber<HttpResultModel<BoardModel>> subscriber = new ProgressSubscriber<HttpResultModel<BoardModel>>(new SubscriberNextErrorListener<HttpResultModel<BoardModel>>() {
            @Override
            public void onNext(HttpResultModel<BoardModel> o) {
                // A notice dialog appears only for a 200 response with has_board true and board
                // data present. Every other outcome, including a request error, falls through to
                // noBoardLogin().
                if (o.code == 200) {
                    BoardModel boardModel = o.data;
                    if (boardModel != null && boardModel.isHas_board()) {
                        if (boardModel.getBoard_data() != null) {
                            // The board type picks the notice dialog: 1 intercept, 2 forced
                            // update, 3 download update, 99 pre-start. For example, type 3 builds
                            // a DownLoadUpdateNoticeDialog from the board data, shows it and
                            // stores it. Any other type logs the user straight in.
                            switch (boardModel.getBoard_data().getBoard_type()) {
                                case 1:
                                    ConstantsValues.loginDialog = new InterceptNoticeDialog(context, loginListener).setInfoModel(boardModel.getBoard_data()).show();
                                    break;
                                case 2:
                                    ConstantsValues.loginDialog = new ForcedUpdateNoticeDialog(context, loginListener).setInfoModel(boardModel.getBoard_data()).show();
                                    break;
                                case 3:
                                    ConstantsValues.loginDialog = new DownLoadUpdateNoticeDialog(context, loginListener).setInfoModel(boardModel.getBoard_data()).show();
                                    break;
                                case 99:
                                    ConstantsValues.loginDialog = new PreStartUpNoticeDialog(context, loginListener).setInfoModel(boardModel.getBoard_data()).show();
                                    break;
                                default:
                                    noBoardLogin();
                            }
                        } else {
                            noBoardLogin();
                        }
                        // Whichever branch ran above, this dialog closes once the board has been
                        // handled.
                        dialog.dismiss();
                    } else {
                        noBoardLogin();
                    }
                } else {
                    noBoardLogin();
                }

            }

            @Override
            public void onError() {
                // A failed board request does not block login: the user is still reported as
                // logged in with code 200.
                noBoardLogin();
            }
        }
                , context);
        // Sends the shared common board data as JSON, along with the uid (made a string by
        // concatenation), the token and the username of ConstantsValues.userModel. That model must
        // therefore be set before a bind succeeds.
        UserLoginServiceImpl.getInstance().board(subscriber, new Gson().toJson(CommonBoardModel.getInstance()), ConstantsValues.userModel.getUid() + "", ConstantsValues.userModel.getToken(), ConstantsValues.userModel.getUsername());
    }

    /**
     * 初始化
     */
    private void init() {
        rootView = LayoutInflater.from(context).inflate(R.layout.uh_dialog_bind, null);
        googleView = (TextView) rootView.findViewById(R.id.tv_google);
        facebookView = (TextView) rootView.findViewById(R.id.tv_facebook);
        backView = (ImageView) rootView.findViewById(R.id.iv_back);
        // listener
        googleView.setOnClickListener(this);
        facebookView.setOnClickListener(this);
        backView.setOnClickListener(this);
        // dialog
        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(rootView);
        // Neither the back key nor an outside touch closes this dialog; the user has to bind or
        // use the back arrow.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // windows
        Window window = dialog.getWindow();
        window.setAttributes(window.getAttributes());
    }

    /**
     * Reports success with code 200, the success-login text and a LoginResultModel built from the
     * current user model. When no listener is set the report is skipped, but the dialog is still
     * dismissed.
     */
    private void noBoardLogin() {
        if (loginListener != null) {
            LoginResultModel loginResultModel = new LoginResultModel(ConstantsValues.userModel);
            loginListener.onLogin(200, context.getString(R.string.uh_success_login), loginResultModel);
        }
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_google) {
            InnotechSDK.googleUser.bindGoogle(new IInnotechSDKListener() {
                @Override
                public void onResult(int code, String message) {
                    // On success the saved account entry keyed by currentModel's username and user
                    // type is deleted locally before the board check starts.
                    if (code == 200){
                        Utils.deleteUser(context, currentModel.getUsername(), currentModel.getUsertype() + "");
                        board();
                    }else {
                        // error
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        if (loginListener != null){
                            loginListener.onLogin(code, message, null);
                        }
                    }
                }
            });
        } else if (view.getId() == R.id.tv_facebook) {
            InnotechSDK.facebookUser.bindFacebook(new IInnotechSDKListener() {
                @Override
                public void onResult(int code, String message) {
                    // Same flow as the Google branch, but it uses the Facebook bind result.
                    if (code == 200){
                        Utils.deleteUser(context, currentModel.getUsername(), currentModel.getUsertype() + "");
                        board();
                    }else {
                        // error
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        if (loginListener != null){
                            loginListener.onLogin(code, message, null);
                        }
                    }
                }
            });
        } else if (view.getId() == R.id.iv_back) {
            // The quick-login dialog is shown and recorded as the current login dialog before this
            // one is dismissed.
            ConstantsValues.loginDialog = new QuickLoginDialog(context, loginListener).show();
            dialog.dismiss();
        }
    }

    /**
     * Returns this so the call can be chained with show().
     */
    public BindDialog setCurrentModel(AccountModel currentModel) {
        this.currentModel = currentModel;
        return this;
    }

    /**
     * 显示
     *
     * @return
     */
    public Dialog show() {
        // Returns the shown Dialog so the caller can store or dismiss it.
        dialog.show();
        return dialog;
    }
}
