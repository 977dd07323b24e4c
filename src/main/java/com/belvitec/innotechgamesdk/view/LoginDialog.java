/*
 * Collects a username and password, logs in over the network and then routes the player by the
 * server's start-up board. Typing in either field updates the field icons and enables the login
 * button only when both are filled. A successful login stores the user in
 * ConstantsValues.userModel and saves the account locally. board() then runs: a board type of 1,
 * 2, 3 or 99 opens the matching notice dialog, and any other outcome reports success to the
 * listener through noBoardLogin. The back, register and change-password controls replace this
 * dialog with another one kept in ConstantsValues.loginDialog.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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

import java.util.HashMap;
import java.util.Map;

public class LoginDialog implements View.OnClickListener, TextWatcher {

	private Dialog dialog;
	private Context context;
	private IInnotechSDKLoginListener loginListener;

	private View loginView;
	private ImageView backView;
	private ImageView usernameView;
	private ImageView userpassView;
	private EditText usernameText;
	private EditText userpassText;
	private Button regButton;
	private Button loginButton;
	private TextView changePasswordView;

	public LoginDialog(Context context,
			IInnotechSDKLoginListener loginListener) {
		this.context = context;
		this.loginListener = loginListener;
		init();
	}

	private void init() {
		loginView = LayoutInflater.from(context).inflate(
				R.layout.uh_dialog_login, null);
		backView = (ImageView) loginView.findViewById(R.id.iv_back);
		usernameView = (ImageView) loginView.findViewById(R.id.iv_username);
		userpassView = (ImageView) loginView.findViewById(R.id.iv_userpass);
		usernameText = (EditText) loginView.findViewById(R.id.et_username);
		userpassText = (EditText) loginView.findViewById(R.id.et_userpass);
		changePasswordView = (TextView) loginView.findViewById(R.id.tv_change_password);
		regButton = (Button) loginView.findViewById(R.id.btn_reg);
		loginButton = (Button) loginView.findViewById(R.id.btn_login);
		
		backView.setOnClickListener(this);
		changePasswordView.setOnClickListener(this);
		regButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);		
		usernameText.addTextChangedListener(this);
		userpassText.addTextChangedListener(this);
		
		dialog=new Dialog(context,
				R.style.uh_dialog);
		dialog.setContentView(loginView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = dialog.getWindow(); 
		WindowManager.LayoutParams windowLayoutParams = dialogWindow.getAttributes();		
		context.getResources().getDisplayMetrics();
		dialogWindow.setAttributes(windowLayoutParams);
	}
	
	/**
	 * 开机画面
	 */
	private void board() {
		
		// Reads uid, token and username from ConstantsValues.userModel, so it must only run after
		// a successful login has set that field, as doLogin does.
		UserLoginServiceImpl.getInstance().board(
				new ProgressSubscriber<HttpResultModel<BoardModel>>(
						new SubscriberNextErrorListener<HttpResultModel<BoardModel>>() {

							@Override
							public void onError() {
								// A failed board request does not block the player; it falls
								// through to reporting a normal successful login.
								noBoardLogin();								
							}

							@Override
							public void onNext(HttpResultModel<BoardModel> data) {
								// A notice is shown only for code 200 with has_board true and
								// non-null board data. Every other combination ends in
								// noBoardLogin.
								if (data.code == 200) {
									BoardModel boardModel = data.data;
									if (boardModel != null
											&& boardModel.isHas_board()) {
										if (boardModel.getBoard_data() != null) {
											// When a notice dialog is chosen, onLogin is not
											// called here; the notice dialog receives the listener
											// instead.
											switch (boardModel.getBoard_data().getBoard_type()) {
											case 1:
												ConstantsValues.loginDialog = new InterceptNoticeDialog(
														context, loginListener)
														.setInfoModel(boardModel.getBoard_data()).show();

												break;
											case 2:
												ConstantsValues.loginDialog = new ForcedUpdateNoticeDialog(
														context, loginListener)
														.setInfoModel(boardModel.getBoard_data()).show();

												break;
											case 3:
												ConstantsValues.loginDialog = new DownLoadUpdateNoticeDialog(
														context, loginListener)
														.setInfoModel(boardModel.getBoard_data()).show();

												break;
											case 99:
												ConstantsValues.loginDialog = new PreStartUpNoticeDialog(
														context, loginListener)
														.setInfoModel(boardModel.getBoard_data()).show();
												break;

											default:
												noBoardLogin();
												break;
											}
										} else
											noBoardLogin();

										// Runs for every has_board response, so this dialog closes
										// whether a notice was opened or noBoardLogin already
										// handled it.
										dialog.dismiss();
									} else		
									
										noBoardLogin();
								}else						
								
									noBoardLogin();
							}

						}, context), new Gson().toJson(CommonBoardModel.getInstance()),
				ConstantsValues.userModel.getUid() + "",
				ConstantsValues.userModel.getToken(),
				ConstantsValues.userModel.getUsername());
	}

	// 登陆
	private void doLogin() {

		final String usernameString = usernameText.getText()
				.toString();
		final String userpassString = userpassText.getText().toString();

		// Checks run in order and only the first failure is toasted. An empty username, for
		// example, is reported before any password check.
		if (TextUtils.isEmpty(usernameString)) {
			Toast.makeText(context,
					context.getString(R.string.uh_empty_username),
					Toast.LENGTH_SHORT).show();
		} else if (!Utils.isRightToUsername(usernameString)) {
			Toast.makeText(context,
					context.getString(R.string.uh_error_username),
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(userpassString)) {
			Toast.makeText(context,
					context.getString(R.string.uh_empty_userpass),
					Toast.LENGTH_SHORT).show();
		} else if (!Utils.isRightToPassword(userpassString)) {
			Toast.makeText(context,
					context.getString(R.string.uh_error_userpass),
					Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> params=new HashMap<String,String>();
			params.put("common", new Gson().toJson(CommonBaseModel.getInstance()));
			params.put("username", usernameString);
			params.put("userpass", userpassString);
			params.put("usertype", "1");
			// The request always sends usertype "1" and an empty loginresult alongside the
			// serialized common parameters.
			params.put("loginresult", "");
			UserLoginServiceImpl.getInstance().login(new ProgressSubscriber1<HttpResultModel<UserModel>>(new SubscriberNextErrorListener1<HttpResultModel<UserModel>>() {

				@Override
				public void onNext(HttpResultModel<UserModel> data) {


                    if (data.code==200){
                    	// Must be set before board() below, because board() builds its request
                    	// from this field.
                    	ConstantsValues.userModel = data.data;
        				// Saves the username (passed twice), the plain password, the literal
        				// values 1, null and 0, and the current time in milliseconds.
        				Utils.saveOrUpdateUser(context,
        						new AccountModel(usernameString, usernameString, userpassString,
        								1, null, 0, System.currentTimeMillis()));
        				board();
                    }
                    else{
                    	// Any non-200 code, e.g. 401, is handed to dealError with the listener,
                    	// and this dialog stays open for another try.
                    	InnotechMethod.dealError(context, data.code, loginListener);
                    }
				
				}

				@Override
				public void onError(Throwable e) {
					// Covers transport or parsing failures, with uh_error_login passed as the
					// message.
					InnotechMethod.dealError(
 							context,
 							e,
 							loginListener,
 							context.getString(R.string.uh_error_login));
				}
			},context), params);
		}

	}

	/**
	 * Wraps the global user model in a LoginResultModel and reports code 200 to the listener if
	 * one is set. The dialog is dismissed even when the listener is null.
	 */
	private void noBoardLogin() {
		if (loginListener != null) {
			LoginResultModel loginResultModel=new LoginResultModel(ConstantsValues.userModel);
			loginListener
					.onLogin(
							200,
							context.getString(R.string.uh_success_login),loginResultModel);

		}
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Each navigation branch shows the new dialog first, stores it in
		// ConstantsValues.loginDialog and only then dismisses this one.
		if (v.getId() == R.id.iv_back) {
			ConstantsValues.loginDialog = new ChooseLoginDialog(context,
					loginListener).show();
			dialog.dismiss();
		} else if (v.getId() == R.id.btn_reg) {
			ConstantsValues.loginDialog = new RegisterDialog(context,
					loginListener).show();
			dialog.dismiss();
		} else if (v.getId() == R.id.btn_login) {
			// Login stays in this dialog; it closes only after a success path in board() or
			// noBoardLogin.
			doLogin();
		} else if (v.getId() == R.id.tv_change_password) {
			ConstantsValues.loginDialog = new ChangePasswordDialog(context,
					loginListener).show();
			dialog.dismiss();
		}

	}

	/**
	 * Both fields register this watcher, so it re-reads both texts whichever one changed. For
	 * example, username "abc" with an empty password gives an orange user icon, a gray password
	 * icon and a disabled gray button.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String username = usernameText.getText()
				.toString();
		String userpass = userpassText.getText().toString();
		if (!TextUtils.isEmpty(username)) {
			usernameView.setImageResource(R.mipmap.uh_icon_user_orange);
		} else {
			usernameView.setImageResource(R.mipmap.uh_icon_user_gray);
		}
		if (!TextUtils.isEmpty(userpass)) {
			userpassView.setImageResource(R.mipmap.uh_icon_password_orange);
		} else {
			userpassView.setImageResource(R.mipmap.uh_icon_password_gray);
		}
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userpass)) {
			loginButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.uh_btn_green));
			loginButton.setEnabled(true);
		} else {
			loginButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.uh_btn_gray));
			loginButton.setEnabled(false);
		}

	}

	/**
	 * Only afterTextChanged is needed, because it recomputes state from the full field contents.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Returns the shown Dialog so callers can store it, as the onClick branches do for the dialogs
	 * they open.
	 */
	public Dialog show(){
		dialog.show();
		return dialog;
	}

}
