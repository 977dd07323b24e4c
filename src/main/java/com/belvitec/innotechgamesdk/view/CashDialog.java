/*
 * Shows a full-screen dialog holding a WebView. The WebView loads a server page whose query
 * carries the game id, the user's uid and token, and the current role and server ids. Page scripts
 * can call back into Java through the CashJs bridge to copy text to the clipboard and confirm with
 * a toast. Whenever the dialog is dismissed, the floating action controller is shown again.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.UHFloatActionController;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.util.Utils;

public class CashDialog {

    private Context context;
    private Dialog dialog;
    private View rootView;
    private WebView webView;

    /**
     * 构造
     *
     * @param context
     */
    public CashDialog(Context context) {
        this.context = context;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        rootView = LayoutInflater.from(context).inflate(R.layout.uh_dialog_cash, null);
        webView = (WebView) rootView.findViewById(R.id.webView);
        initWeb();

        // dialog
        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(rootView);
        // The back key can close the dialog, but an outside touch cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // The listener runs on every dismissal, including a back-key cancel, so the floating
        // button always comes back when this dialog goes away.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UHFloatActionController.getInstance().show();
            }
        });
        // windows
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width and height are set to the screen dimensions reported by Utils, so the web page
        // fills the display.
        lp.width = Utils.getScreenWidth(context);
        lp.height = Utils.getScreenHeight(context);
        window.setAttributes(lp);
    }

    private void initWeb() {
        // Without a logged-in user nothing is set up or loaded, and the WebView stays blank.
        if (ConstantsValues.userModel != null) {
            // The uid and token come from the stored user model, the role and server ids from
            // CommonModel, and the game id from a string resource.
            String url = "https://api.game-sdk.example/user/v1/invite/index?" +
                    "platform=google" +
                    "&gameid=" + context.getString(R.string.game_id) +
                    "&uid=" + ConstantsValues.userModel.getUid() +
                    "&roleid=" + CommonModel.getInstance().getRoleid() +
                    "&serverid=" + CommonModel.getInstance().getServerid() +
                    "&token=" + ConstantsValues.userModel.getToken();
            webView.setWebChromeClient(new WebChromeClient());
            webView.loadUrl(url);
            // Every link the page follows is loaded inside this same WebView instead of being
            // handed to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            // Page scripts reach the bridge as the global object CashJs; they can call only
            // methods marked @JavascriptInterface.
            webView.addJavascriptInterface(new CashJs(), "CashJs");
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // This second setCacheMode call replaces the first, so LOAD_NO_CACHE is the mode in
            // effect.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Mixed-content mode exists only from API 21 on, hence the version check.
            // Compatibility mode lets an HTTPS page load some HTTP resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }
    }

    /**
     * 显示
     *
     * @return
     */
    public Dialog show() {
        dialog.show();
        return dialog;
    }


    class CashJs {
        @JavascriptInterface
        public void copyStringToClipboard(String message) {
            Utils.copyStringToClipboard(context, message);
            Toast.makeText(context, context.getString(R.string.uh_copy_clipboard), Toast.LENGTH_SHORT).show();
        }
    }
}
