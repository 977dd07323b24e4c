/*
 * Shows a cancelable picker of payment methods and runs the checkout the player taps. Google Pay
 * is handed to the SDK's shared googlePay object. The wallet and point-card choices each first
 * create a server order and store it in orderModel. They then open a MOL payment, and a successful
 * MOL result is confirmed to the server with the stored order id and the MOL paymentId. Results
 * reach the caller through payListener.onPay: 200 with a PayResultModel, the server's 10400 with
 * the refresh-token message, or 400002 with an error message.
 */
package com.belvitec.innotechgamesdk.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.InnotechSDK;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.UserPaymentServiceImpl;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKPayListener;
import com.belvitec.innotechgamesdk.model.CommonExtraModel;
import com.belvitec.innotechgamesdk.model.CommonOrderModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.ITOrderModel;
import com.belvitec.innotechgamesdk.model.MolResultModel;
import com.belvitec.innotechgamesdk.model.PayParamsModel;
import com.belvitec.innotechgamesdk.model.PayResultModel;
import com.belvitec.innotechgamesdk.subscribers.ProgressSubscriber;
import com.belvitec.innotechgamesdk.subscribers.SubscriberNextErrorListener;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One listener serves all three payment images, so onClick tells them apart by view id.
 */
public class PayDialog implements View.OnClickListener{
    private static final int MOLPAY_PERMISSIONS_REQUEST = 1001;
    private static final int MOLPAY_WITHOUT_AMOUNT_PERMISSIONS_REQUEST = 1002;
    private static final int MOLQUERY_PERMISSIONS_REQUEST = 1003;
    /**
     * MOL credentials are read from string resources in the constructor and passed to every
     * MOLPayment that the wallet and point-card flows create.
     */
    private String Secret_Key;
    private String Application_Code;
    private Context context;
    private Dialog dialog;
    private PayParamsModel payParamsModel;
    private IInnotechSDKPayListener payListener;
    /**
     * Holds the order returned by the latest successful order call, and the MOL success paths read
     * its orderid for confirmation. It stays null until an order call succeeds, and a later order
     * replaces an earlier one.
     */
    private ITOrderModel orderModel;
    private View rootView;
    private ImageView google_payView;
    private ImageView walletView;
    private ImageView pointCardView;
    private TextView tipView;
    private View lineView;
    /**
     * Whether the point-card option, its divider and its tip are shown; setPointCard writes it and
     * toggles those three views together.
     */
    private boolean hasPointCard;
    /**
     * payParamsModel is kept by reference and read when a payment starts, so its values at click
     * time are the ones sent.
     */
    public PayDialog(Context context, final PayParamsModel payParamsModel, IInnotechSDKPayListener payListener) {
        this.context = context;
        this.payParamsModel = payParamsModel;
        this.payListener = payListener;
        // The resources are read before init, so both keys are set before any click can start a
        // MOL payment.
        this.Secret_Key = context.getResources().getString(R.string.mol_secret_key);
        this.Application_Code = context.getResources().getString(R.string.mol_application_code);
        // init runs inside the constructor, so every view exists before setters such as
        // setPointCard touch it.
        init();
    }

    private void init() {
        rootView = LayoutInflater.from(context).inflate(R.layout.uh_dialog_pay, null);
        google_payView = (ImageView) rootView.findViewById(R.id.iv_google_pay);
        walletView = (ImageView) rootView.findViewById(R.id.iv_wallet);
        pointCardView = (ImageView) rootView.findViewById(R.id.iv_point_card);
        tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        lineView = rootView.findViewById(R.id.v_line);
        google_payView.setOnClickListener(this);
        walletView.setOnClickListener(this);
        pointCardView.setOnClickListener(this);
        if (hasPointCard){
            pointCardView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
        }else{
            pointCardView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
        }
        // Back press and outside touch both dismiss the dialog; in that case no payment starts and
        // payListener is not called.
        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(rootView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        context.getResources().getDisplayMetrics();
        dialogWindow.setAttributes(lp);
    }

    /**
     * Opens the MOL payment with an amount, for the order that onMOLPay has just stored. The
     * amount is multiplied by 100 and rounded, so 4.99 becomes 499. A fresh reference id from
     * makeReferenceId goes with it.
     */
    private void molPay() {
        MOLPayment mMOLPayment = new MOLPayment(context, Secret_Key, Application_Code);
        Bundle params = new Bundle();
        params.putString("referenceId", makeReferenceId());
        params.putLong("amount", Math.round(payParamsModel.getAmount() * 100.0));
        params.putString("currencyCode", payParamsModel.getCurrency());
        params.putString("customerId", payParamsModel.getProductId());
        // The description comes from the first matching substring of the product id, checked in
        // the order m350, m700, f1400. Any other id gets the product count instead, so a count of
        // 60 gives "60 Diamonds".
        if (payParamsModel.getProductId().contains("m350")){
            params.putString("description", "monthly package");
        }else if (payParamsModel.getProductId().contains("m700")){
            params.putString("description", "Super monthly package");
        }else if (payParamsModel.getProductId().contains("f1400")){
            params.putString("description", "Forever package");
        }else{
            params.putString("description", payParamsModel.getProductCount()+" Diamonds");
        }
        // Only exceptions thrown while the payment is being started reach this catch; they are
        // logged and payListener gets no call for them.
        try {
                mMOLPayment.pay(context, params, new PaymentListener() {
                    @Override
                    public void onBack(int code, Bundle data) {
                        L.e(data.toString());
                        // Only the result "A10000" counts as paid. Any other result, including a
                        // missing one, reports 400002 with the payment error text.
                        if ("A10000".equals(data.getString("result"))){
                            final  String paymentId = data.getString("paymentId");
                            MolResultModel molResultModel = new MolResultModel();
                            molResultModel.setPaymentId(paymentId);
                            // The confirmation needs the orderid from the earlier order call. It
                            // sends the MOL paymentId as partner_orderid and the Gson JSON of
                            // molResultModel as receipt_mol_data.
                            if (orderModel != null) {
                                Map<String, String> params = new HashMap<>();
                                params.put("common", new Gson().toJson(CommonExtraModel.getInstance()));
                                ParamsUtils.setUserParams(params);
                                if (payParamsModel != null && !TextUtils.isEmpty(payParamsModel.getRoleName()))
                                    params.put("rolename", payParamsModel.getRoleName());
                                params.put("orderid", orderModel.getOrderid());
                                params.put("partner_orderid", paymentId);
                                params.put("receipt_mol_data", new Gson().toJson(molResultModel));
                                UserPaymentServiceImpl.getInstance().molPayment(new ProgressSubscriber<>(new SubscriberNextErrorListener<HttpResultModel<PayResultModel>>() {
                                    @Override
                                    public void onError() {
                                        if (payListener != null){
                                            L.e(context.getString(R.string.uh_error_payment));
                                            payListener.onPay(400002, context.getString(R.string.uh_error_payment), null);
                                        }
                                    }

                                    @Override
                                    public void onNext(HttpResultModel<PayResultModel> orderModelHttpResultModel) {
                                        // Code 200 copies the MOL paymentId into the returned
                                        // result before handing it on. Code 10400 passes the
                                        // server code through with the refresh-token message, and
                                        // any other code becomes 400002.
                                        if (orderModelHttpResultModel.code == 200){
                                            PayResultModel payResultModel = orderModelHttpResultModel.data;
                                            payResultModel.setPartner_orderid(paymentId);
                                            if (payListener != null) {
                                                payListener.onPay(200, "购买成功！", payResultModel);
                                            }
                                            L.e("Purchase successful.");
                                        }else if (orderModelHttpResultModel.code == 10400){
                                            if (payListener != null){
                                                L.e(context.getString(R.string.uh_invalidate_refresh_token));
                                                payListener.onPay(orderModelHttpResultModel.code, context.getString(R.string.uh_invalidate_refresh_token), null);
                                            }
                                        }else {
                                            if (payListener != null){
                                                L.e(context.getString(R.string.uh_error_payment));
                                                payListener.onPay(400002, context.getString(R.string.uh_error_payment), null);
                                            }
                                        }
                                    }
                                }, context), params);
                            }else{
                                // With no stored order, no confirmation request is sent; the
                                // callback logs and still reports 200 with a null result.
                                L.e("掉单了");
                                if (payListener != null) {
                                    payListener.onPay(200, "购买成功！", null);
                                }
                                L.e("Purchase successful.");
                            }
                        }else{
                            if (payListener != null){
                                L.e(context.getString(R.string.uh_error_payment));
                                payListener.onPay(400002, context.getString(R.string.uh_error_payment), null);
                            }
                        }
                    }
                });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    //判断是否需要获取权限。
    private boolean needPermission(int requestCode) {
        // Returns true only when READ_PHONE_STATE is not yet granted, after requesting it with the
        // given code. The answer arrives later in the Activity's permission callback, and the
        // context must be an Activity or the cast throws ClassCastException.
        boolean needRequest = false;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
            needRequest = true;
        }

        return needRequest;
    }

    /**
     * Creates the server order for a wallet payment with pay_type 3, using the product id as both
     * product id and title. Code 200 stores the order and continues to molPay, while 10400 and any
     * other code end the flow through payListener.
     */
    private void onMOLPay() {
        Map<String, String> params = new HashMap<>();
        params.put("common", new Gson().toJson(CommonOrderModel.getInstance()));
        ParamsUtils.setUserParams(params);
        if (!TextUtils.isEmpty(payParamsModel.getRoleName()))
            params.put("rolename" , payParamsModel.getRoleName());
        // Numbers are sent as strings by concatenation, so an amount of 4.99 is sent as "4.99".
        params.put("product_unit" , payParamsModel.getProductUnit() + "");
        params.put("product_count" , payParamsModel.getProductCount() + "");
        params.put("order_amount" , payParamsModel.getAmount() + "");
        params.put("order_currency" , payParamsModel.getCurrency());
        params.put("pay_type" , "3");
        params.put("order_type" , "1");
        params.put("order_product_id" , payParamsModel.getProductId());//商品ID
        params.put("order_title" , payParamsModel.getProductId());//商品名称
        params.put("order_goods" , "");// 商品图片
        // cp_orderid is sent only when the caller supplied a non-empty one.
        if (!TextUtils.isEmpty(payParamsModel.getCp_orderid()))
            params.put("cp_orderid" , payParamsModel.getCp_orderid());//CP订单号
        UserPaymentServiceImpl.getInstance().order(new ProgressSubscriber<>(new SubscriberNextErrorListener<HttpResultModel<ITOrderModel>>() {

            @Override
            public void onError() {
                if (payListener != null){
                    L.e(context.getString(R.string.uh_error_create_order));
                    payListener.onPay(400002, context.getString(R.string.uh_error_create_order) , null);
                }
            }

            @Override
            public void onNext(HttpResultModel<ITOrderModel> orderModelHttpResultModel) {
                if (orderModelHttpResultModel.code == 200)
                {
                    // The order is stored before molPay so that the MOL success callback can
                    // confirm against it.
                    orderModel = orderModelHttpResultModel.data;
                    molPay();//After placing an order, start payment
                }else if (orderModelHttpResultModel.code == 10400){
                    if (payListener != null){
                        L.e(context.getString(R.string.uh_invalidate_refresh_token));
                        payListener.onPay(orderModelHttpResultModel.code, context.getString(R.string.uh_invalidate_refresh_token), null);
                    }
                }else{
                    if (payListener != null){
                        L.e(context.getString(R.string.uh_error_create_order));
                        payListener.onPay(400002, context.getString(R.string.uh_error_create_order) , null);
                    }
                }
            }
        }, context), params);
    }

    /**
     * Opens a MOL payment without an amount or currency for the point-card flow. It reuses the
     * reference id that createMOLPayWithOutAmountOrder already sent as the order's product id. A
     * successful result is handed to molPayment for server confirmation.
     */
    private void onMOLPayWithOutAmount(String referenceId) {
        MOLPayment mMOLPayment = new MOLPayment(context, Secret_Key, Application_Code);
        Bundle params = new Bundle();
        params.putString("referenceId", referenceId);
        params.putString("customerId", payParamsModel.getProductId());
        params.putString("description", "corresponding Diamonds");
        try {
                mMOLPayment.pay(context, params, new PaymentListener() {
                    @Override
                    public void onBack(int code, Bundle data) {
                        L.e(data.toString());
                        // As in molPay, only "A10000" continues; every other result reports
                        // 400002.
                        if ("A10000".equals(data.getString("result"))){
                            final  String paymentId = data.getString("paymentId");
                            MolResultModel molResultModel = new MolResultModel();
                            molResultModel.setPaymentId(paymentId);
                            molPayment(paymentId, molResultModel);
                        }else{
                            if (payListener != null){
                                L.e(context.getString(R.string.uh_error_payment));
                                payListener.onPay(400002, context.getString(R.string.uh_error_payment), null);
                            }
                        }
                    }
                });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Confirms a point-card payment to the server with the same request fields and result codes as
     * the confirmation inside molPay. With no stored order it skips the request and reports 200
     * with a null result.
     */
    private void molPayment(final String paymentId, MolResultModel molResultModel) {
        if (orderModel != null) {
            Map<String, String> params = new HashMap<>();
            // The confirmation's common block is built from CommonExtraModel, while both
            // order-creation calls use CommonOrderModel.
            params.put("common", new Gson().toJson(CommonExtraModel.getInstance()));
            ParamsUtils.setUserParams(params);
            if (payParamsModel != null && !TextUtils.isEmpty(payParamsModel.getRoleName()))
                params.put("rolename", payParamsModel.getRoleName());
            params.put("orderid", orderModel.getOrderid());
            params.put("partner_orderid", paymentId);
            params.put("receipt_mol_data", new Gson().toJson(molResultModel));
            UserPaymentServiceImpl.getInstance().molPayment(new ProgressSubscriber<>(new SubscriberNextErrorListener<HttpResultModel<PayResultModel>>() {
                @Override
                public void onError() {
                    if (payListener != null){
                        L.e(context.getString(R.string.uh_error_payment));
                        payListener.onPay(400002, context.getString(R.string.uh_error_payment), null);
                    }
                }

                @Override
                public void onNext(HttpResultModel<PayResultModel> orderModelHttpResultModel) {
                    if (orderModelHttpResultModel.code == 200){
                        PayResultModel payResultModel = orderModelHttpResultModel.data;
                        // The server result is given the MOL paymentId before the listener sees
                        // it, so the caller can match it to the MOL transaction.
                        payResultModel.setPartner_orderid(paymentId);
                        if (payListener != null) {
                            payListener.onPay(200, "购买成功！", payResultModel);
                        }
                        L.e("Purchase successful.");
                    }else if (orderModelHttpResultModel.code == 10400){
                        if (payListener != null){
                            L.e(context.getString(R.string.uh_invalidate_refresh_token));
                            payListener.onPay(orderModelHttpResultModel.code, context.getString(R.string.uh_invalidate_refresh_token), null);
                        }
                    }else {
                        if (payListener != null){
                            L.e(context.getString(R.string.uh_error_payment));
                            payListener.onPay(400002, context.getString(R.string.uh_error_payment), null);
                        }
                    }
                }
            }, context), params);
        }else{
            L.e("掉单了");
            if (payListener != null) {
                payListener.onPay(200, "购买成功！", null);
            }
            L.e("Purchase successful.");
        }
    }

    /**
     * Builds "RID" followed by the low 32 bits of the current time in milliseconds. The number
     * ranges from 0 to 4294967295 and wraps every 2^32 ms, about 49.7 days, so 4294967297 ms gives
     * "RID1".
     */
    public String makeReferenceId(){
         return "RID" + (System.currentTimeMillis() & 0xFFFFFFFFL);
    }

    @Override
    public void onClick(View v) {
        // The shared googlePay object gets this dialog's listener right before pay, so its result
        // goes to the same caller as the MOL flows.
        if (v.getId() == R.id.iv_google_pay){
            InnotechSDK.googlePay.setPayListener(payListener);
            InnotechSDK.googlePay.pay(payParamsModel);
            dialog.dismiss();
        }else if (v.getId() == R.id.iv_wallet){
            // Each branch starts its flow and then dismisses the dialog at once; results come back
            // only through payListener.
            onMOLPay();
            dialog.dismiss();
        }else if (v.getId() == R.id.iv_point_card){
            createMOLPayWithOutAmountOrder();
            dialog.dismiss();
        }
    }

    /**
     * Toggles the point-card option, its divider and its tip together, and returns this for
     * chaining, as in new PayDialog(...).setPointCard(true).show().
     */
    public PayDialog setPointCard(boolean isCard){
        this.hasPointCard = isCard;
        if (isCard){
            pointCardView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
        }else{
            pointCardView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Shows the dialog and returns it, so the caller can dismiss it or attach listeners.
     */
    public Dialog show(){
        dialog.show();
        return dialog;

    }

    /**
     * Creates the point-card order with fixed values: amount -1 USD, count 0, unit 1 and pay_type
     * 4. The MOL call that follows also sends no amount or currency.
     */
    private void createMOLPayWithOutAmountOrder(){
        // The reference id is generated once and captured by the callback, so the order's product
        // id and the MOL referenceId are the same string.
        final String referenceId = makeReferenceId();
        Map<String, String> params = new HashMap<>();
        params.put("common", new Gson().toJson(CommonOrderModel.getInstance()));
        ParamsUtils.setUserParams(params);
        if (!TextUtils.isEmpty(payParamsModel.getRoleName()))
            params.put("rolename" , payParamsModel.getRoleName());
        params.put("product_unit" , "1");
        params.put("product_count" , "0");
        params.put("order_amount" , "-1");
        params.put("order_currency" , "USD");
        params.put("pay_type" , "4");
        params.put("order_type" , "1");
        params.put("order_product_id" , referenceId);//商品ID
        params.put("order_title" , "mol points pay");//商品名称
        params.put("order_goods" , "");// 商品图片
        if (!TextUtils.isEmpty(payParamsModel.getCp_orderid()))
            params.put("cp_orderid" , payParamsModel.getCp_orderid());//CP订单号
        UserPaymentServiceImpl.getInstance().order(new ProgressSubscriber<>(new SubscriberNextErrorListener<HttpResultModel<ITOrderModel>>() {

            @Override
            public void onError() {
                if (payListener != null){
                    L.e(context.getString(R.string.uh_error_create_order));
                    payListener.onPay(400002, context.getString(R.string.uh_error_create_order) , null);
                }
            }

            @Override
            public void onNext(HttpResultModel<ITOrderModel> orderModelHttpResultModel) {
                if (orderModelHttpResultModel.code == 200)
                {
                    // The order is stored before the payment opens so that molPayment can confirm
                    // against it.
                    orderModel = orderModelHttpResultModel.data;
                    onMOLPayWithOutAmount(referenceId);//After placing an order, start payment
                }else if (orderModelHttpResultModel.code == 10400){
                    if (payListener != null){
                        L.e(context.getString(R.string.uh_invalidate_refresh_token));
                        payListener.onPay(orderModelHttpResultModel.code, context.getString(R.string.uh_invalidate_refresh_token), null);
                    }
                }else{
                    if (payListener != null){
                        L.e(context.getString(R.string.uh_error_create_order));
                        payListener.onPay(400002, context.getString(R.string.uh_error_create_order) , null);
                    }
                }
            }
        }, context), params);
    }

}
