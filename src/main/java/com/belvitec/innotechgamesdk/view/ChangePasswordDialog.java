/*
 * Lets the user change a password by entering a username, the old password and a new password. As
 * text changes, each field's icon turns orange when the field is filled and grey when it is empty.
 * The confirm button is green and enabled only while all three fields are filled. Confirm checks
 * the input locally and then sends a changepass request. On a 200 response the returned user is
 * stored, the saved local account is removed and the login dialog replaces this one. The back
 * arrow also returns to the login dialog.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.apiservice.UserLoginServiceImpl;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.CommonBaseModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.subscribers.ProgressSubscriber1;
import com.belvitec.innotechgamesdk.subscribers.SubscriberNextErrorListener1;
import com.belvitec.innotechgamesdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordDialog implements View.OnClickListener, TextWatcher {

    private Context context;
    private View cpView;
    private Dialog dialog;
    /**
     * Passed on to every login dialog opened from here, and told about failed password changes.
     */
    private IInnotechSDKLoginListener loginListener;
    private ImageView backView;
    private Button confirmButton;
    private ImageView usernameView;
    private ImageView oldpassView;
    private ImageView newpassView;
    private EditText usernameText;
    private EditText oldpassText;
    private EditText newpassText;


    /**
     * 构造
     *
     * @param context
     * @param loginListener
     */
    public ChangePasswordDialog(Context context, IInnotechSDKLoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        cpView = LayoutInflater.from(context).inflate(R.layout.uh_dialog_change_password, null);
        usernameView = (ImageView) cpView.findViewById(R.id.iv_username);
        oldpassView = (ImageView) cpView.findViewById(R.id.iv_oldpass);
        newpassView = (ImageView) cpView.findViewById(R.id.iv_newpass);
        usernameText = (EditText) cpView.findViewById(R.id.et_username);
        oldpassText = (EditText) cpView.findViewById(R.id.et_oldpass);
        newpassText = (EditText) cpView.findViewById(R.id.et_newpass);
        backView = (ImageView) cpView.findViewById(R.id.iv_back);
        confirmButton = (Button) cpView.findViewById(R.id.btn_confirm);
        // listener
        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // One watcher serves all three fields. afterTextChanged rereads every field, so it does
        // not matter which field changed.
        usernameText.addTextChangedListener(this);
        oldpassText.addTextChangedListener(this);
        newpassText.addTextChangedListener(this);
        // dialog
        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(cpView);
        // A transparent window background lets only the layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither the back key nor an outside touch closes the dialog; the user leaves through the
        // back arrow or a successful change.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // windows
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        context.getResources().getDisplayMetrics();
        window.setAttributes(lp);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, with a username and old password entered and the new password empty, the
        // first two icons turn orange, the third stays grey, and the button is grey and disabled.
        String username = usernameText.getText().toString();
        String oldpassword = oldpassText.getText().toString();
        String newpassword = newpassText.getText().toString();
        if (!TextUtils.isEmpty(username)) {
            usernameView.setImageResource(R.mipmap.uh_icon_user_orange);
        } else {
            usernameView.setImageResource(R.mipmap.uh_icon_user_gray);
        }
        if (!TextUtils.isEmpty(oldpassword)) {
            oldpassView.setImageResource(R.mipmap.uh_icon_password_orange);
        } else {
            oldpassView.setImageResource(R.mipmap.uh_icon_password_gray);
        }
        if (!TextUtils.isEmpty(newpassword)) {
            newpassView.setImageResource(R.mipmap.uh_icon_password_orange);
        } else {
            newpassView.setImageResource(R.mipmap.uh_icon_password_gray);
        }
        // The button is enabled only when all three fields are non-empty; whitespace counts as
        // content here.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(oldpassword) && !TextUtils.isEmpty(newpassword)) {
            confirmButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.uh_btn_green));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.uh_btn_gray));
            confirmButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            ConstantsValues.loginDialog = new LoginDialog(context, loginListener).show();
            dialog.dismiss();
        } else if (view.getId() == R.id.btn_confirm) {
            // Declared final because the response callback uses it when it deletes the saved
            // account.
            final String username = usernameText.getText().toString();
            String oldpassword = oldpassText.getText().toString();
            String newpassword = newpassText.getText().toString();
            // Checks run in order and stop at the first failure, each with its own toast: empty
            // username, a username rejected by Utils.isRightToUsername, empty old password, empty
            // new password, then both passwords through Utils.isRightToPassword.
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(context, context.getString(R.string.uh_empty_username), Toast.LENGTH_SHORT).show();
            } else if (!Utils.isRightToUsername(username)) {
                Toast.makeText(context, context.getString(R.string.uh_error_username), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(oldpassword)) {
                Toast.makeText(context, context.getString(R.string.uh_empty_oldpass), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(newpassword)) {
                Toast.makeText(context, context.getString(R.string.uh_empty_newpass), Toast.LENGTH_SHORT).show();
            } else if (Utils.isRightToPassword(oldpassword) && Utils.isRightToPassword(newpassword)) {
                // Request body: the common base model as JSON, plus the username, old password (as
                // userpass) and new password (as newpass).
                Map<String, String> params = new HashMap<String, String>();
                params.put("common", new Gson().toJson(CommonBaseModel.getInstance()));
                params.put("username", username);
                params.put("userpass", oldpassword);
                params.put("newpass", newpassword);
                UserLoginServiceImpl.getInstance().changepass(new ProgressSubscriber1<HttpResultModel<UserModel>>(new SubscriberNextErrorListener1<HttpResultModel<UserModel>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Request or parsing failures go to InnotechMethod.dealError along with
                        // the listener and the change-password error text.
                        InnotechMethod.dealError(context, e, loginListener, context.getString(R.string.uh_error_change_password));
                    }

                    @Override
                    public void onNext(HttpResultModel<UserModel> httpResultModel) {
                        if (httpResultModel.code == 200) {
                            // The stored user is replaced by the server's user data before the
                            // login dialog opens.
                            ConstantsValues.userModel = httpResultModel.data;
                            // Removes the saved local account entry for this username with user
                            // type "1".
                            Utils.deleteUser(context, username, "1");
                            ConstantsValues.loginDialog = new LoginDialog(context, loginListener).show();
                            dialog.dismiss();
                        } else {
                            Toast.makeText(context, context.getString(R.string.uh_error_change_password), Toast.LENGTH_SHORT).show();
                            if (loginListener != null) {
                                // A non-200 response keeps this dialog open and reports the fixed
                                // code 400000 with the change-password error text and no result
                                // model.
                                loginListener.onLogin(400000, context.getString(R.string.uh_error_change_password), null);
                            }
                        }
                    }
                }, context), params);
            } else {
                // Reached when either password fails Utils.isRightToPassword; no request is sent.
                Toast.makeText(context, context.getString(R.string.uh_error_userpass), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 显示
     *
     * @return
     */
    public Dialog show() {
        // Returns the shown Dialog so the caller can store it as the current login dialog.
        dialog.show();
        return dialog;
    }

}
