/*
 * Shows a blocking notice dialog whose confirm button ends the whole app. The constructor builds a
 * dialog that cannot be cancelled and sizes it to 80% of the screen. setInfoModel then fills in
 * the title and its colour and loads the board content into a WebView. A spinner animates until
 * the page reports full progress. Callers chain setInfoModel(...).show(), and show() hands back
 * the Dialog so it can be kept elsewhere.
 */
package com.belvitec.innotechgamesdk.view;

import android.annotation.SuppressLint;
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
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.BoardInfoModel;
import com.belvitec.innotechgamesdk.util.Utils;

public class InterceptNoticeDialog implements View.OnClickListener{
	private Context context;
	private IInnotechSDKLoginListener loginListener;
	private View rootView;
	private TextView titleView;
	private ImageView spinnerView;
	private AnimationDrawable spinner;
	private WebView webView;
	private TextView confirmView;
	private Dialog dialog;
	private BoardInfoModel infoModel;
	public InterceptNoticeDialog(Context context, IInnotechSDKLoginListener loginListener) {
		this.context=context;
		this.loginListener=loginListener;
		init();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void init(){
		rootView=LayoutInflater.from(context).inflate(
				R.layout.uh_dialog_intercept_notice, null);
		
		
		titleView = (TextView) rootView
				.findViewById(R.id.tv_title);
		webView = (WebView) rootView
				.findViewById(R.id.webView);
		spinnerView = (ImageView) rootView.findViewById(R.id.iv_spinner);
		// The cast only works if the layout gives iv_spinner an AnimationDrawable background; any
		// other drawable throws ClassCastException here.
		spinner = (AnimationDrawable) spinnerView.getBackground();
		confirmView = (TextView) rootView
				.findViewById(R.id.tv_confirm);

		confirmView.setOnClickListener(this);

		if (infoModel != null) {
			
			if (!TextUtils.isEmpty(infoModel.getBoard_title())) {
				titleView.setText(infoModel.getBoard_title());
				if (!TextUtils.isEmpty(infoModel.getBoard_title_color()))
					titleView.setTextColor(Color.parseColor("#"
							+ infoModel.getBoard_title_color()));
			}
			if (!TextUtils.isEmpty(infoModel.getBoard_content()))
				initWeb(infoModel.getBoard_content());
		}

		dialog=new Dialog(context,
				R.style.uh_dialog);
		dialog.setContentView(rootView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = dialog.getWindow(); 
		WindowManager.LayoutParams windowLayoutParams = dialogWindow.getAttributes();
		// The window is 80% of the screen in each direction, truncated to int. For example, 1080 ×
		// 0.8 gives 864 px wide.
		windowLayoutParams.width = (int) (Utils
				.getScreenWidth(context) * (0.8)); // 宽度
		windowLayoutParams.height = (int) (Utils
				.getScreenHeight(context) * (0.8)); // 高度			
		dialogWindow.setAttributes(windowLayoutParams);
	}
	


	private void initWeb(String url) {
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links clicked inside the notice open in this same WebView instead of an external
				// browser, because returning true marks the load as handled.
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
        
		// 后一次设置生效：不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The spinner runs at every progress step below 100. At 100 it stops, is removed
				// from layout and the page is made fully opaque.
				if (newProgress == 100) {
					spinner.stop();
					spinnerView.setVisibility(View.GONE);
					webView.setAlpha(1f);
				} else {
					spinner.start();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_confirm) {
			// Confirming kills the app's own process outright, so this notice offers no way back
			// into the game.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
	
	/**
	 * Returns this so show() can be chained. A null model throws NullPointerException at the first
	 * getter, and an empty content string leaves the WebView unloaded.
	 */
	public InterceptNoticeDialog setInfoModel(BoardInfoModel infoModel){
		this.infoModel=infoModel;
		if (!TextUtils.isEmpty(infoModel.getBoard_title())) {
			titleView.setText(infoModel.getBoard_title());
			if (!TextUtils.isEmpty(infoModel.getBoard_title_color()))
				titleView.setTextColor(Color.parseColor("#"
						+ infoModel.getBoard_title_color()));
		}
		if (!TextUtils.isEmpty(infoModel.getBoard_content()))
			initWeb(infoModel.getBoard_content());
		
		return this;
	}
	
	public Dialog show(){
		dialog.show();
		return dialog;
	}

}
