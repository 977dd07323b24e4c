/*
 * Shows a notice board in a dialog and holds back the login result until the player taps OK. The
 * title, an optional title color and a content URL come from a BoardInfoModel that setInfoModel
 * applies after construction. The content loads in a WebView, with a spinner animating until
 * loading reaches 100. OK reports login success with a LoginResultModel built from
 * ConstantsValues.userModel and then closes the dialog.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.BoardInfoModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.util.Utils;

public class PreStartUpNoticeDialog implements View.OnClickListener {
    private BoardInfoModel infoModel;
    private Dialog dialog;
    private View rootView;
    private Context context;
    private TextView titleView;
    private WebView webView;
    private ImageView spinnerView;
    private AnimationDrawable spinner;
    private TextView okView;
    private IInnotechSDKLoginListener loginListener;
    public PreStartUpNoticeDialog(Context context, IInnotechSDKLoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        init();
    }
    private void init() {
        rootView = LayoutInflater.from(context).inflate(R.layout.uh_dialog_prestartup_notice, null);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        webView = (WebView) rootView.findViewById(R.id.webView);
        spinnerView = (ImageView) rootView.findViewById(R.id.iv_spinner);
        // The spinner image's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        spinner = (AnimationDrawable) spinnerView.getBackground();
        okView = (TextView) rootView.findViewById(R.id.tv_ok);
        okView.setOnClickListener(this);
        if (infoModel != null){
            if (!TextUtils.isEmpty(infoModel.getBoard_title())) {
                titleView.setText(infoModel.getBoard_title());
                if (!TextUtils.isEmpty(infoModel.getBoard_title_color()))
                    titleView.setTextColor(Color.parseColor("#" +infoModel.getBoard_title_color()));
            }
            if (!TextUtils.isEmpty(infoModel.getBoard_content()))
                initWeb(infoModel.getBoard_content());
        }

        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(rootView);
        // Neither back press nor an outside touch closes the dialog, so OK is the only exit and
        // the login callback always runs before it closes.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Sized to 90% of screen width and height, so a 1080 by 1920 screen gives 972 by 1728,
        // with fractions truncated.
        lp.width = (int) (Utils.getScreenWidth(context) * 0.9);
        lp.height=(int) (Utils.getScreenHeight(context) * 0.9);
        dialogWindow.setAttributes(lp);
    }
    /**
     * The board content is treated as a URL, and loading starts before the clients and settings
     * below are applied.
     */
    private void initWeb(String noticeUrl) {
        webView.loadUrl(noticeUrl);
        //    解决重定向问题
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation loads in this same WebView and true is returned, so links stay
                // inside the dialog.
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        // 支持js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // This second call replaces the first, so pages load without the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置WevChromeClient
        webView.setWebChromeClient(new WebChromeClient(){
            //载入进度改变而触发
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the spinner stops and hides and the page becomes fully opaque; any lower
                // progress keeps the spinner running.
                if (newProgress == 100) {
                    spinner.stop();
                    spinnerView.setVisibility(View.GONE);
                    webView.setAlpha(1);
                }else{
                    spinner.start();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok){
            if (loginListener != null){
                // The user model is read when OK is tapped, not when the dialog was built.
                LoginResultModel model = new LoginResultModel(ConstantsValues.userModel);
                loginListener.onLogin(200, context.getString(R.string.uh_success_login), model);
            }
            dialog.dismiss();
        }
    }

    /**
     * Must be called after the constructor because it writes to views created in init, and a null
     * model throws on the first getter. The color gets a "#" prefix, so "FF8800" becomes
     * "#FF8800"; Color.parseColor throws IllegalArgumentException for a format it does not know.
     */
    public PreStartUpNoticeDialog setInfoModel(BoardInfoModel infoModel) {
        this.infoModel = infoModel;
        if (!TextUtils.isEmpty(infoModel.getBoard_title())) {
            titleView.setText(infoModel.getBoard_title());
            if (!TextUtils.isEmpty(infoModel.getBoard_title_color()))
                titleView.setTextColor(Color.parseColor("#" +infoModel.getBoard_title_color()));
        }
        if (!TextUtils.isEmpty(infoModel.getBoard_content()))
            initWeb(infoModel.getBoard_content());
        return this;
    }

    /**
     * Shows the dialog and returns it to the caller.
     */
    public Dialog show(){
        dialog.show();
        return dialog;
    }

}
