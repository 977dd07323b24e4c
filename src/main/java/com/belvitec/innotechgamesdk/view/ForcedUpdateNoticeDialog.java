package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.BoardInfoModel;
import com.belvitec.innotechgamesdk.util.Utils;

/**
 * Notice of a forced update (board type 2): confirm opens the update URL and the dialog stays, so
 * the game can't be entered without updating.
 */
public class ForcedUpdateNoticeDialog implements View.OnClickListener {
    private Context context;
    private IInnotechSDKLoginListener loginListener;
    private Dialog dialog;
    private TextView titleView;
    private WebView webView;
    private ImageView spinnerView;
    private AnimationDrawable spinner;
    private BoardInfoModel infoModel;

    public ForcedUpdateNoticeDialog(Context context, IInnotechSDKLoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        init();
    }

    private void init() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.uh_dialog_forced_update_notice, null);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        webView = (WebView) rootView.findViewById(R.id.webView);
        spinnerView = (ImageView) rootView.findViewById(R.id.iv_spinner);
        spinner = (AnimationDrawable) spinnerView.getBackground();
        rootView.findViewById(R.id.tv_confirm).setOnClickListener(this);

        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(rootView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (Utils.getScreenWidth(context) * 0.8);
        lp.height = (int) (Utils.getScreenHeight(context) * 0.8);
        dialogWindow.setAttributes(lp);
    }

    private void initWeb(String url) {
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    spinner.stop();
                    spinnerView.setVisibility(View.GONE);
                    webView.setAlpha(1);
                } else {
                    spinner.start();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm && infoModel != null && !TextUtils.isEmpty(infoModel.getBoard_update_url())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(infoModel.getBoard_update_url()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public ForcedUpdateNoticeDialog setInfoModel(BoardInfoModel infoModel) {
        this.infoModel = infoModel;
        if (!TextUtils.isEmpty(infoModel.getBoard_title())) {
            titleView.setText(infoModel.getBoard_title());
            if (!TextUtils.isEmpty(infoModel.getBoard_title_color())) {
                titleView.setTextColor(Color.parseColor("#" + infoModel.getBoard_title_color()));
            }
        }
        if (!TextUtils.isEmpty(infoModel.getBoard_content())) {
            initWeb(infoModel.getBoard_content());
        }
        return this;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }
}
