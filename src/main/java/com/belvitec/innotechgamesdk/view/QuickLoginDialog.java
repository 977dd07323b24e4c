/*
 * Shows a quick-login dialog listing up to three accounts stored on the device for this app, with
 * the newest as the default, and logs in with the chosen one. The constructor loads and filters
 * the stored accounts, builds one dropdown row per account and sets up a dialog that cannot be
 * cancelled; show() must then be called to display it. A successful login stores the user in
 * ConstantsValues.userModel and re-saves the account with a fresh timestamp. For guests a daily
 * binding prompt may come first. board() then either opens a notice dialog or reports success
 * through noBoardLogin(). Every dialog this one opens is stored in ConstantsValues.loginDialog,
 * and this dialog dismisses itself when handing off.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.apiservice.UserLoginServiceImpl;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKObjectListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.BindModel;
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
import com.belvitec.innotechgamesdk.util.DateUtil;
import com.belvitec.innotechgamesdk.util.DensityUtils;
import com.belvitec.innotechgamesdk.util.DialogUtils;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickLoginDialog implements View.OnClickListener{

    private Button loginButton;
    private ImageView usernameView;
    private View parentView;
    private LinearLayout usernameLayout;
    private TextView usernameTextView;
    private ImageView arrowView;
    private TextView otherLoginView;

    /**
     * Account used by the login button; set only through updateCurrentAccount, so it stays null
     * when no stored account passed the filter, and login then just logs an error.
     */
    private AccountModel currentModel;

    private Context context;
    private Dialog dialog;
    /**
     * True while the dropdown of stored accounts is visible; the arrow icon and accountsLayout
     * visibility are switched together with it.
     */
    private boolean isExpand;
    private IInnotechSDKLoginListener loginListener;
    /**
     * True when at least one listed account is a guest (visitor == 1); it is passed to
     * ChooseLoginDialog so that dialog knows a guest login already exists.
     */
    private boolean hasTourists;

    /**
     * The accounts shown as dropdown rows (at most three); deletions remove entries here so the
     * next current account and the guest flag can be recomputed.
     */
    private List<AccountModel> accountList;
    private LinearLayout accountsLayout;

    public QuickLoginDialog(Context context, IInnotechSDKLoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        // Builds the views and the dialog at once, so show() can be called right after
        // construction.
        init();
    }

    //展示历史公告
    private void board() {
        // The request carries the user's uid, token and username from ConstantsValues.userModel,
        // so it must run only after a successful login has set that model.
        UserLoginServiceImpl.getInstance().board(new ProgressSubscriber(new SubscriberNextErrorListener<HttpResultModel<BoardModel>>() {
                    @Override
                    public void onNext(HttpResultModel<BoardModel> data) {
                        // Any non-200 code, a missing board or missing board data falls back to
                        // noBoardLogin, so the login still completes without a notice.
                        if (data.code == 200){

                            BoardModel model = data.data;
                            if (model != null && model.isHas_board()){
                                if (model.getBoard_data() != null){
                                    // Types 1, 2, 3 and 99 each hand control to their own notice
                                    // dialog with the loginListener; any other type reports login
                                    // success directly.
                                    switch (model.getBoard_data().getBoard_type()){
                                        case 1:
                                            //公告
                                            ConstantsValues.loginDialog = new InterceptNoticeDialog(context, loginListener).setInfoModel(model.getBoard_data()).show();
                                            break;
                                        case 2:
                                            //强制更新
                                            ConstantsValues.loginDialog = new ForcedUpdateNoticeDialog(context, loginListener).setInfoModel(model.getBoard_data()).show();
                                            break;
                                        case 3:
                                            //非强制更新
                                            ConstantsValues.loginDialog = new DownLoadUpdateNoticeDialog(context, loginListener).setInfoModel(model.getBoard_data()).show();
                                            break;
                                        case 99:
                                            //预启动

                                            ConstantsValues.loginDialog = new PreStartUpNoticeDialog(context, loginListener).setInfoModel(model.getBoard_data()).show();
                                            break;
                                        default:
                                            noBoardLogin();
                                            break;
                                    }
                                }else{
                                    noBoardLogin();
                                }

                                // This dialog is closed once a board was present, whichever notice
                                // dialog took over.
                                dialog.dismiss();
                            }else{
                                noBoardLogin();
                            }

                        }else{
                            noBoardLogin();
                        }
                    }

                    @Override
                    public void onError() {
                        // A failed board request does not block login; success is reported as if
                        // no notice existed.
                        noBoardLogin();
                    }
                }, context), new Gson().toJson(CommonBoardModel.getInstance()), ""+ConstantsValues.userModel.getUid(), ConstantsValues.userModel.getToken(), ConstantsValues.userModel.getUsername());
    }


    /**
     * 筛选本apk账户
     * @param list
     * @return
     */
    private List<AccountModel> filterAccountList(List<AccountModel> list) {

        // Example: with package "com.x", an account with empty appName and usertype 1 is kept, one
        // with empty appName and usertype 2 is dropped, and one with appName "com.x" is kept
        // whatever its type.
        List<AccountModel> accountModels = new ArrayList<>();
        for (AccountModel model : list) {
            //包名为空的账户只保留普通账号类型，有包名的账户只保留本app的
            if (!TextUtils.isEmpty(model.getAppName()) || 1 != model.getUsertype()) {
                if (!TextUtils.isEmpty(model.getAppName()) && model.getAppName().equals(context.getPackageName())) {
                    accountModels.add(model);
                }
            } else {
                accountModels.add(model);
            }
        }
        return accountModels;
    }

    private void init() {

        // Inflated with a null parent because the view becomes the dialog's content below.
        parentView = LayoutInflater.from(context).inflate(R.layout.uh_dialog_quick_login, null);

        usernameLayout = (LinearLayout) parentView.findViewById(R.id.ll_username);
        usernameView = (ImageView) parentView.findViewById(R.id.iv_username);
        usernameTextView = (TextView) parentView.findViewById(R.id.tv_username);
        arrowView = (ImageView) parentView.findViewById(R.id.iv_arrow);
        loginButton = (Button) parentView.findViewById(R.id.btn_login);
        otherLoginView = (TextView) parentView.findViewById(R.id.tv_other_login);
        accountsLayout = (LinearLayout) parentView.findViewById(R.id.ll_accounts);

        // All three click targets route to onClick(View), which tells them apart by view id.
        usernameLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        otherLoginView.setOnClickListener(this);

        // 将默认登录账号重现出来
        List<AccountModel> list = AccountModel.listAll(AccountModel.class, "createtime desc");
        // filterAccountList never returns null, so the null check below only guards the empty
        // case, in which no account is selected and no rows are built.
        list = filterAccountList(list);
        if (list != null && list.size() > 0){
            AccountModel currentModel = list.get(0);
            //显示当前该账号下的默认登录账号
            updateCurrentAccount(currentModel);

            //最多显示3个账号，生成加载视图
            int accountCount = 3;
            // Example: 5 stored accounts give accountCount 3; 2 give 2.
            if (list.size() <= 3){
                accountCount = list.size();
            }

            // subList is a view backed by the filtered list, so removing from accountList later
            // also changes that list.
            accountList = list.subList(0, accountCount);
            for (int i = 0; i < accountCount; i++){
                // Only the final row is flagged as last so no separator is drawn after it; with 3
                // rows, separators follow rows 0 and 1.
                addAccountView(list.get(i), i, i == accountCount - 1);
            }

            //判断是否有游客账号
            hasTourists(accountList);

        }

        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(parentView);

        // A fully transparent window background lets only the inflated layout's own shapes show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        //不可取消，点击Dialog外部区域不关闭Dialog
        dialog.setCancelable(false);
        // Together with setCancelable(false), neither the back key nor a touch outside closes the
        // dialog, so the user must log in or switch to another login method.
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        context.getResources().getDisplayMetrics();

        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_username) {
            // Tapping the username row toggles the dropdown, swapping the arrow between up and
            // down.
            if (!isExpand){
                isExpand = true;
                arrowView.setImageResource(R.mipmap.uh_icon_up);
                accountsLayout.setVisibility(View.VISIBLE);
            }else{
                isExpand = false;
                arrowView.setImageResource(R.mipmap.uh_icon_down);
                accountsLayout.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.btn_login) {
            if (currentModel != null){
                Map<String, String> loginParams = new HashMap<>();
                // Every login request carries the shared common-info JSON, and visitor is sent as
                // "0" on all three branches.
                loginParams.put("common", new Gson().toJson(CommonBaseModel.getInstance()));
                // Usertypes 2 and 3 log in with their stored loginresult; any other type is sent
                // as usertype 1 with the stored username and password and an empty loginresult.
                if (currentModel.getUsertype() == 2){ //google
                    loginParams.put("usertype", "2");
                    loginParams.put("loginresult", currentModel.getLoginresult());
                    loginParams.put("visitor", "0");
                }else if (currentModel.getUsertype() == 3){ //facebook
                    loginParams.put("usertype", "3");
                    loginParams.put("loginresult", currentModel.getLoginresult());
                    loginParams.put("visitor", "0");
                }else{
                    loginParams.put("username", currentModel.getUsername());
                    loginParams.put("userpass", currentModel.getUserpass());
                    loginParams.put("usertype", "1");
                    loginParams.put("loginresult", "");
                    loginParams.put("visitor", "0");
                }

                UserLoginServiceImpl.getInstance().login(new ProgressSubscriber1(new SubscriberNextErrorListener1<HttpResultModel<UserModel>>() {
                    @Override
                    public void onNext(HttpResultModel<UserModel> data) {

                        if (data.code == 200){

                            // Must be set before board() or noBoardLogin(), which both read
                            // ConstantsValues.userModel.
                            ConstantsValues.userModel = data.data;

                            // "showed_bind" holds the date string of the last guest binding
                            // prompt; the default "" never equals today's date, so a first guest
                            // login always checks.
                            String date = (String) SPUtils.get(context, "showed_bind", "");
                            // The binding check runs only for usertype-1 guests and at most once
                            // per day; everyone else goes straight to saving and the board.
                            if (currentModel.getUsertype() == 1 && currentModel.getVisitor() == 1 && !date.equals(DateUtil.getCurrentDateString())){

                                //访客登录进入，判断是否查过绑定,且不是今天，进行绑定查询
                                InnotechMethod.queryBind(context, new IInnotechSDKObjectListener<BindModel>() {
                                    @Override
                                    public void onResult(int code, String msg, BindModel model) {

                                        if (code == 200 && model != null) {
                                            // The prompt appears only when neither Facebook nor
                                            // Google is bound; today's date is stored first so the
                                            // prompt is not shown again the same day, whichever
                                            // button is pressed.
                                            if (!model.isFacebook() && !model.isGoogle()) {

                                                //如果Facebook和谷歌账号都没有绑定
                                                SPUtils.put(context, "showed_bind", DateUtil.getCurrentDateString());
                                                DialogUtils.showDialog(context, context.getString(R.string.uh_Hint), context.getString(R.string.uh_msg_guest), context.getString(R.string.uh_bind), context.getString(R.string.uh_enter_game), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                // Choosing to bind hands off to BindDialog with the
                                                                // current account and closes this dialog without
                                                                // saving the account or calling board().
                                                                ConstantsValues.loginDialog = new BindDialog(context, loginListener).setCurrentModel(currentModel).show();
                                                                dialog.dismiss();
                                                            }
                                                        }, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                //添加包名和数据库中
                                                                currentModel.setAppName(context.getPackageName());
                                                                currentModel.setCreatetime(System.currentTimeMillis());
                                                                // Saves the account whose package name and timestamp
                                                                // were just set.
                                                                currentModel.save();

                                                                //公告
                                                                board();

                                                            }

                                                        }, false, false);
                                            } else {
                                                //添加包名和数据库中
                                                currentModel.setAppName(context.getPackageName());
                                                // Same save as the other branches, so a bound guest
                                                // is also shown first next time.
                                                currentModel.setCreatetime(System.currentTimeMillis());
                                                currentModel.save();

                                                //绑定查询完成，公告
                                                board();
                                            }
                                        } else {
                                            //添加包名和数据库中
                                            currentModel.setAppName(context.getPackageName());
                                            // A failed bind query (non-200 or null model) still
                                            // saves the account and continues to the board rather
                                            // than blocking login.
                                            currentModel.setCreatetime(System.currentTimeMillis());
                                            currentModel.save();

                                            //查询失败，直接公告
                                            board();
                                        }
                                    }
                                });
                            }else{
                                //添加包名和数据库中
                                currentModel.setAppName(context.getPackageName());
                                // Same save and board path used when no binding check is needed.
                                currentModel.setCreatetime(System.currentTimeMillis());
                                currentModel.save();

                                //非游客或是今天已经查过绑定,调用公告
                                board();
                            }
                        }else{
                            // Non-200 login codes are passed to dealError together with
                            // loginListener.
                            InnotechMethod.dealError(context, data.code, loginListener);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Network or parse failures also go to dealError, with the quick-login
                        // error message as the text.
                        InnotechMethod.dealError(context, throwable, loginListener, context.getString(R.string.uh_error_quick_login));
                    }
                }, context), loginParams);
            }else{
                L.e("没有选中账号！");
            }
        } else if (view.getId() == R.id.tv_other_login) {
            // Opens the full login chooser with a back option and the current guest flag, then
            // closes this dialog.
            ConstantsValues.loginDialog = new ChooseLoginDialog(context, loginListener).setShowBack(true).setHasTourists(hasTourists).show();
            dialog.dismiss();
        }
    }

    public Dialog show() {
        // Returns the dialog so callers can keep a reference, as done through
        // ConstantsValues.loginDialog.
        dialog.show();
        return dialog;
    }

    /**
     * 更新显示的当前账号
     * @param currentModel
     */
    public void updateCurrentAccount(AccountModel currentModel) {
        // Changes which account the login button uses as well as what the header shows.
        this.currentModel = currentModel;

        // Usertype 2 shows the Google icon, 3 the Facebook icon and any other value the generic
        // user icon; addAccountView uses the same mapping.
        if (currentModel.getUsertype() == 2){ //google
            usernameView.setImageResource(R.mipmap.uh_icon_google_small);

        }else if (currentModel.getUsertype() == 3){ //facebook
            usernameView.setImageResource(R.mipmap.uh_icon_facebook_small);
        }else {
            usernameView.setImageResource(R.mipmap.uh_icon_user_orange);
        }

        //是否为游客
        if ( currentModel.getVisitor() == 1){
            // Example: a guest with display name "1234" is shown as "Guest-1234".
            usernameTextView.setText("Guest-" + currentModel.getDisplayname());
        }else{
            usernameTextView.setText(currentModel.getDisplayname());
        }
    }

    /**
     * 判断是否登录过游客
     * @param list
     */
    public void hasTourists(List<AccountModel> list){

        // Only ever sets the flag to true; callers that need a recount reset it to false first.
        for (AccountModel model : list){
            if ( model.getVisitor() == 1){
                hasTourists = true;
                break;
            }
        }
    }

    public void addAccountView(final AccountModel model, int index, final boolean isLast){
        // Each row holds icon, name and delete button; tapping the row selects the account and
        // collapses the dropdown.
        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(DensityUtils.dp2px(context, 5), 0, DensityUtils.dp2px(context, 19), 0);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                updateCurrentAccount(model);
                isExpand = false;
                arrowView.setImageResource(R.mipmap.uh_icon_down);
                accountsLayout.setVisibility(View.GONE);
            }
        });

        ImageView imageView = new ImageView(context);
        if (model.getUsertype() == 2){ //google
            imageView.setImageResource(R.mipmap.uh_icon_google_small);
        }else if (model.getUsertype() == 3){ //facebook
            imageView.setImageResource(R.mipmap.uh_icon_facebook_small);
        }else {
            imageView.setImageResource(R.mipmap.uh_icon_user_orange);
        }
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(context);
        // Text size 14 in sp, the default unit of setTextSize(float).
        textView.setTextSize(14);
        textView.setTextColor(context.getResources().getColor(R.color.uh_edit_text));
        textView.setPadding(DensityUtils.dp2px(context, 16),0 , 0, 0);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER_VERTICAL);

        //是否为游客
        if ( model.getVisitor() == 1){
            textView.setText("Guest-" + model.getDisplayname());
        }else{
            textView.setText(model.getDisplayname());
        }

        // Weight 1 lets the name take all width left between the icon and the delete button.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        linearLayout.addView(textView, lp);

        ImageView delete = new ImageView(context);
        delete.setImageResource(R.mipmap.uh_icon_delete);
        linearLayout.addView(delete, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));


        // Each row is a fixed 38dp high and fills the dropdown width.
        accountsLayout.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 38)));

        final View line = new View(context);
        line.setBackgroundColor(context.getResources().getColor(R.color.uh_gray));
        // The separator is 1 pixel high with 5dp side margins, and is added only after rows that
        // are not last.
        LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lineLP.setMargins(DensityUtils.dp2px(context, 5), 0, DensityUtils.dp2px(context, 5), 0);
        if (!isLast) {
            accountsLayout.addView(line, lineLP);
        }

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showDialog(context, context.getString(R.string.uh_Hint), context.getString(R.string.uh_msg_delete), context.getString(R.string.uh_confirm), context.getString(R.string.uh_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Removes the account from storage before updating the views and
                                // the list.
                                model.delete();
                                accountsLayout.removeView(linearLayout);
                                // Rows flagged last never added a separator, so there is none to
                                // remove.
                                if (!isLast) {
                                    accountsLayout.removeView(line);
                                }
                                accountList.remove(model);

                                if (accountList.size() > 0){
                                    //查看当前被删除对象是否是要显示的对象，如果是，在这里更换对象
                                    if (currentModel.getUsername().equals(model.getUsername())){
                                        updateCurrentAccount(accountList.get(0));
                                    }

                                    //游客删除后，更改游客标识
                                    if ( model.getVisitor() == 1){
                                        // Reset before the recount because hasTourists(List) can
                                        // only set the flag to true.
                                        hasTourists = false;
                                        hasTourists(accountList);
                                    }
                                }else{
                                    // With no accounts left the quick login has nothing to offer,
                                    // so the chooser opens without a back option and with the
                                    // guest flag false.
                                    ConstantsValues.loginDialog = new ChooseLoginDialog(context, loginListener).setShowBack(false).setHasTourists(false).show();
                                    dialog.dismiss();
                                }
                            }
                        }, false, false);
            }
        });
    }
    //无公告，直接回调登录成功
    private void noBoardLogin() {
        // Builds the result from ConstantsValues.userModel and reports code 200; the dialog is
        // dismissed even when no listener is set.
        if (loginListener != null) {
            LoginResultModel loginResultModel = new LoginResultModel(ConstantsValues.userModel);
            loginListener.onLogin(200, context.getString(R.string.uh_success_login), loginResultModel);
        }
        dialog.dismiss();
    }
}
