/*
 * Shows a full-screen dialog that first creates an order on the server and, once an order id comes
 * back, loads a hosted payment page into its WebView by POST. The page calls back into Java
 * through a script bridge, which submits that order for payment and closes the dialog. The outcome
 * of both the order call and the payment call reaches the caller through the pay listener as a
 * code, a message and, on success, the payment result. Order creation starts in the constructor,
 * so show() only displays a dialog whose content is already being prepared.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.UserPaymentServiceImpl;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKPayListener;
import com.belvitec.innotechgamesdk.model.CommonExtraModel;
import com.belvitec.innotechgamesdk.model.CommonOrderModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.ITOrderModel;
import com.belvitec.innotechgamesdk.model.PayParamsModel;
import com.belvitec.innotechgamesdk.model.PayResultModel;
import com.belvitec.innotechgamesdk.subscribers.ProgressSubscriber;
import com.belvitec.innotechgamesdk.subscribers.SubscriberNextErrorListener;
import com.belvitec.innotechgamesdk.util.DialogUtils;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.belvitec.innotechgamesdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class OceanPaymentDialog implements View.OnClickListener {

    private WebView webView;
    private Context context;
    private Dialog dialog;
    private View rootView;

    /**
     * Set only when order creation returns code 200; it stays null until then, and the script
     * callback checks it before paying.
     */
    private ITOrderModel orderModel;

    private PayParamsModel payParamsModel;

    private IInnotechSDKPayListener payListener;

    /**
     * Counts payment retries after errors; being static, the count is shared by every instance of
     * this dialog and carries over between them.
     */
    private static int paymentNumber = 0;

    /**
     * Builds the dialog and immediately starts the order request; a null listener means results
     * are simply not reported.
     */
    public OceanPaymentDialog(final Context context, PayParamsModel payParamsModel, IInnotechSDKPayListener payListener) {
        this.context = context;
        this.payParamsModel = payParamsModel;
        this.payListener = payListener;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.uh_dialog_ocean_payment, null);
        this.webView = rootView.findViewById(R.id.webView);
        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(rootView);
        // Because the dialog is not cancelable, Back reaches the key listener below instead of
        // closing the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first key-down of Back, with no repeats, opens the confirm prompt;
                // confirming it dismisses this payment dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        DialogUtils.showDialog(context, "您确定要离开吗？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OceanPaymentDialog.this.dialog.dismiss();
                            }
                        }, context.getString(R.string.uh_cancel), false, false);
                    }
                }
                // Consumes every key event, Back or not, so nothing reaches the default dialog
                // handling.
                return true;
            }
        });
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // The window is sized to the real screen width and height so the payment page fills the
        // display.
        lp.width = Utils.getRealScreenWidth(context);
        lp.height = Utils.getRealScreenHeight(context);
        mWindow.setAttributes(lp);
        // Starts the order request; initWeb runs later from its success callback.
        createOrder();
    }

    /**
     * Loads the page only when a logged-in user model is present; otherwise the WebView stays
     * empty and nothing is reported to the listener.
     */
    private void initWeb() {
        if (null != ConstantsValues.userModel) {
            StringBuffer url = new StringBuffer();
            url.append("https://api.payhost.example/user/v1/");
            url.append("ocean-payment/show");

            Map<String, Object> params = new HashMap<>();
            params.put("order_number", this.orderModel.getOrderid());
            params.put("order_currency", this.payParamsModel.getCurrency());
            params.put("order_amount", this.payParamsModel.getAmount() + "");
            // Billing details come from the user: uid as first name, username as last name, and an
            // email built from uid; the address fields carry fixed placeholder text.
            params.put("billing_firstName", ConstantsValues.userModel.getUid());
            params.put("billing_lastName", ConstantsValues.userModel.getUsername());
            params.put("billing_email", ConstantsValues.userModel.getUid() + "@payhost.example");
            params.put("billing_phone", "N/A");
            params.put("billing_country", "N/A");
            params.put("billing_city", "N/A");
            params.put("billing_address", "N/A");
            params.put("billing_zip", "N/A");
            // The map is turned into the POST body by ParamsUtils and sent to the payment page
            // endpoint.
            webView.postUrl(url.toString(), ParamsUtils.buildPostUrlParam(params));
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation is loaded in this same WebView and logged, so links never
                    // leave the dialog.
                    view.loadUrl(url);
                    L.e(url);
                    return true;
                }
            });
            // Exposes an OceanPaymentJS instance to page script under that name; its onPayment
            // method is how the page signals that the payer is done.
            webView.addJavascriptInterface(new OceanPaymentJS(), "OceanPaymentJS");
            final WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // This call replaces the cache mode set just before, so the page is always fetched
            // from the network.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                }
            });
        }
    }

    /**
     * 创建订单
     */
    private void createOrder() {
        Map<String, String> params = new HashMap<>();
        // common carries the shared order model singleton as JSON; ParamsUtils then adds the user
        // fields.
        params.put("common", new Gson().toJson(CommonOrderModel.getInstance()));
        ParamsUtils.setUserParams(params);
        if (!TextUtils.isEmpty(payParamsModel.getRoleName())) {
            params.put("rolename", payParamsModel.getRoleName());
        }
        params.put("product_unit", "" + payParamsModel.getProductUnit());
        params.put("product_count", payParamsModel.getProductCount() + "");
        params.put("order_amount", payParamsModel.getAmount() + "");
        params.put("order_currency", payParamsModel.getCurrency());
        params.put("pay_type", "5");
        params.put("order_type", "1");
        params.put("order_product_id", payParamsModel.getProductId());
        // The product id is sent both as the product id and as the order title.
        params.put("order_title", payParamsModel.getProductId());
        params.put("order_goods", "");
        if (!TextUtils.isEmpty(payParamsModel.getCp_orderid())) {
            params.put("cp_orderid", payParamsModel.getCp_orderid());
        }
        UserPaymentServiceImpl.getInstance().order(new ProgressSubscriber<ITOrderModel>(new SubscriberNextErrorListener<HttpResultModel<ITOrderModel>>() {
            @Override
            public void onError() {
                if (payListener != null) {
                    L.e(context.getString(R.string.uh_error_create_order));
                    payListener.onPay(400002, context.getString(R.string.uh_error_create_order), null);
                }
            }

            @Override
            public void onNext(HttpResultModel<ITOrderModel> objectHttpResultModel) {
                // Code 200 stores the order and loads the page; 10400 is passed on with the
                // refresh-token message; any other code, like onError, is reported as 400002 with
                // the order-creation message.
                if (objectHttpResultModel.code == 200) {
                    orderModel = objectHttpResultModel.data;
                    initWeb();
                } else if (objectHttpResultModel.code == 10400) {
                    if (payListener != null) {
                        L.e(context.getString(R.string.uh_invalidate_refresh_token));
                        payListener.onPay(objectHttpResultModel.code, context.getString(R.string.uh_invalidate_refresh_token), null);
                    }
                } else {
                    if (payListener != null) {
                        L.e(context.getString(R.string.uh_error_create_order));
                        payListener.onPay(400002, context.getString(R.string.uh_error_create_order), null);
                    }
                }
            }
        }, context), params);
    }

    /**
     * Called from page script: when an order exists it sends common extra JSON, user params, the
     * optional role name and the order id for payment, then dismisses the dialog whether or not an
     * order existed.
     */
    final class OceanPaymentJS {
        @JavascriptInterface
        public void onPayment() {
            if (orderModel != null) {
                Map<String, String> params = new HashMap<>();
                params.put("common", new Gson().toJson(CommonExtraModel.getInstance()));
                ParamsUtils.setUserParams(params);
                if (payParamsModel != null && !TextUtils.isEmpty(payParamsModel.getRoleName())) {
                    params.put("rolename", payParamsModel.getRoleName());
                }
                params.put("orderid", orderModel.getOrderid());
                payment(params);
            }
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 支付
     */
    private void payment(final Map<String, String> params) {
        // Submits the payment; the same params map is reused unchanged on each retry.
        UserPaymentServiceImpl.getInstance().oceanPayment(new ProgressSubscriber<PayResultModel>(new SubscriberNextErrorListener<HttpResultModel<PayResultModel>>() {
            @Override
            public void onError() {
                // With the counter at 0, 1, 2 and 3, an error retries, so up to four retries
                // follow the first attempt; the fifth error sees 4, resets the counter and stops.
                // The listener is told of the failure on every error, including those that retry.
                if (paymentNumber <= 3) {
                    paymentNumber++;
                    payment(params);
                } else {
                    paymentNumber = 0;
                }
                if (payListener != null) {
                    L.e(context.getString(R.string.uh_error_payment));
                    payListener.onPay(400002, context.getString(R.string.uh_error_payment), null);
                }
            }

            @Override
            public void onNext(HttpResultModel<PayResultModel> objectHttpResultModel) {
                // Same code mapping as order creation, except success passes the payment result to
                // the listener with code 200.
                if (objectHttpResultModel.code == 200) {
                    PayResultModel payResultModel = objectHttpResultModel.data;
                    if (payListener != null) {
                        payListener.onPay(200, context.getString(R.string.uh_success_purchase), payResultModel);
                    }
                    L.e("Purchase successful.");
                } else if (objectHttpResultModel.code == 10400) {
                    if (payListener != null) {
                        L.e(context.getString(R.string.uh_invalidate_refresh_token));
                        payListener.onPay(objectHttpResultModel.code, context.getString(R.string.uh_invalidate_refresh_token), null);
                    }
                } else {
                    if (payListener != null) {
                        L.e(context.getString(R.string.uh_error_payment));
                        payListener.onPay(400002, context.getString(R.string.uh_error_payment), null);
                    }
                }
            }
        }, context), params);
    }

    /**
     * dialog展示
     */
    public Dialog show() {
        // Returns the dialog so the caller can hold it; the order request may already be pending
        // or finished by now.
        dialog.show();
        return this.dialog;
    }
}
