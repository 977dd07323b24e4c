/*
 * Runs a Google Play in-app purchase in three steps: pay creates a server order, googlePay
 * launches the Play purchase flow, and the consumed purchase is sent by payment to the backend to
 * settle it. The IabHelper built in the constructor queries owned items once setup succeeds and
 * again at the start of each pay, consuming leftovers so a product can be bought again. The server
 * order (orderModel) and the caller's parameters (payParamsModel) are kept in fields because the
 * consume callback reads them later. A failed consume saves the request as a FillOrdersModel,
 * which payment(FillOrdersModel) can resend. Results reach the caller through the listener as 200
 * for success, 10400 passed through, or 400002 for failure.
 */
package com.belvitec.innotechgamesdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.apiservice.UserPaymentServiceImpl;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKPayListener;
import com.belvitec.innotechgamesdk.model.CommonExtraModel;
import com.belvitec.innotechgamesdk.model.CommonOrderModel;
import com.belvitec.innotechgamesdk.model.FillOrdersModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.ITOrderModel;
import com.belvitec.innotechgamesdk.model.PayParamsModel;
import com.belvitec.innotechgamesdk.model.PayResultModel;
import com.belvitec.innotechgamesdk.progress.ProgressCancelListener;
import com.belvitec.innotechgamesdk.progress.ProgressDialogHandler;
import com.belvitec.innotechgamesdk.remoteservice.IPay;
import com.belvitec.innotechgamesdk.subscribers.ProgressSubscriber;
import com.belvitec.innotechgamesdk.subscribers.SubscriberNextErrorListener;
import com.belvitec.innotechgamesdk.util.IabHelper;
import com.belvitec.innotechgamesdk.util.IabResult;
import com.belvitec.innotechgamesdk.util.Inventory;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.belvitec.innotechgamesdk.util.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * google支付
 */

public class GooglePay implements IPay {

    /**
     * Retry counter for failed settlement requests, shared by every instance because it is static.
     * Starting from 0, errors seen at counts 0, 1, 2 and 3 each trigger a resend, so there are up
     * to four retries. The fifth error resets the counter to 0 without retrying.
     */
    private static int paymentNumber = 0;
    private Activity context;
    /**
     * Set in init and cleared in onDestroy; each billing callback checks it for null first because
     * a callback can arrive after disposal.
     */
    private IabHelper mHelper;

    private IInnotechSDKPayListener payListener;
    /**
     * Set by pay before the order request; the consume callback and payment(FillOrdersModel) read
     * the role name from it.
     */
    private PayParamsModel payParamsModel;
    /**
     * Server order from step one, assigned only on a 200 order reply; its order id is sent as
     * orderid when settling.
     */
    private ITOrderModel orderModel;

    /**
     * Created in init, nulled by dismissProgressDialog and recreated by showProgressDialog when
     * needed.
     */
    private ProgressDialogHandler mProgressDialogHandler;

    // 查询商店的所有购买项目
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after every inventory query, both the one at setup and the one made from
        // dealInventoryAsync.
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            if (mHelper == null) {
                L.e("Error purchasing: mHelper is null");
            } else if (result.isFailure()) {
                L.e("Failed to query inventory: " + result);
                InnotechMethod.sdklog(context, "google_pay", "Failed to query inventory: " + result);
            } else {
                /*
                 *  检查是否有消费没有处理的消费。
                 */

                for (String sku : inventory.getAllOwnedSkus("inapp")) {
                    L.e("sku: " + sku);
                    Purchase purchase = inventory.getPurchase(sku);
                    // Only the first owned in-app item that passes the payload check is consumed,
                    // then the method returns. Because no consume listener is passed, this path
                    // never reaches payment or the backend.
                    if (purchase != null && verifyDeveloperPayload(purchase)) {
                        try {
                            mHelper.consumeAsync(purchase, null);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            // If another async operation is running, the exception is only printed
                            // and the item stays owned until a later query.
                            e.printStackTrace();
                        }
                        return;
                    }
                }
            }
        }
    };

    // 消耗产品回调，消耗成功后到后台验证订单
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Reached only through consumeAsync in googlePay, after the user has paid in the Play
        // flow.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (mHelper == null) {
                if (payListener != null)
                    payListener.onPay(400002, context.getString(R.string.uh_error_purchase), null);
                L.e("Error purchasing: mHelper is null");
                return;
            }
            // Builds the settlement request from common data, user params, the server order id,
            // and the Play order id, purchase JSON and signature. The same map is either sent by
            // payment or saved for a later resend.
            Map<String, String> map = new HashMap<>();
            map.put("common", new Gson().toJson(CommonExtraModel.getInstance()));
            ParamsUtils.setUserParams(map);
            if (payParamsModel != null && !TextUtils.isEmpty(payParamsModel.getRoleName())) {
                map.put("rolename", payParamsModel.getRoleName());//角色名称：通常意味着只能传英文
            }
            map.put("orderid", orderModel.getOrderid());//第一步请求的订单id
            map.put("partner_orderid", purchase.getOrderId());//本次GooglePlay的订单id
            map.put("purchase_data", purchase.getOriginalJson()); //本次GooglePlay支付结果的详细字符串
            map.put("data_signature", purchase.getSignature()); //本次GooglePlay支付结果的详细字符串的签名
            // On a successful consume, settlement runs only when a server order exists; without
            // one the caller is still told 200 and the Play order id is only logged.
            if (result.isSuccess()) {
                // 如果处理正常，请提供该消费。
                //得到订单单号，进行第三步的订单支付
                if (orderModel != null) {
                    payment(purchase, map);
                } else {
                    L.e("\u6389\u5355\u4e86");
                    if (payListener != null) {
                        payListener.onPay(200, context.getString(R.string.uh_success_purchase), null);
                    }
                    L.e("Purchase successful.");
                    InnotechMethod.sdklog(context, "google_pay", "\u6389\u5355\u4e86\uff0c\u5355\u53f7: " + purchase.getOrderId());
                }

            } else {
                // 消耗失败：通知购买失败，并在本地保存订单以便之后补单
                if (payListener != null) {
                    payListener.onPay(400002, context.getString(R.string.uh_error_purchase), null);
                }
                L.e("Error while consuming: " + result);
                // Saves the request fields locally so payment(FillOrdersModel) can resend them
                // later, since the consume did not succeed.
                new FillOrdersModel(map).save();
                InnotechMethod.sdklog(context, "google_pay", "Error while consuming: " + result);
            }
        }
    };


    /**
     * Construction starts billing setup at once, so the Activity must be alive, and it must
     * forward its activity results to onActivityResult for purchases to finish.
     */
    public GooglePay(Activity ctx) {
        this.context = ctx;
        init();
    }

    /**
     * Posts a dismiss message and drops the handler; the next showProgressDialog builds a fresh
     * one.
     */
    private void dismissProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
            mProgressDialogHandler = null;
        }
    }

    private void googlePay(PayParamsModel payParamsModel) {
        // The Play result comes back through the Activity with request code 10001 and is routed
        // here by onActivityResult.
        mHelper.launchPurchaseFlow(context, payParamsModel.getProductId(),
                10001, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        // Every failure branch reports 400002 with the purchase-error message;
                        // only a successful, verified purchase goes on to be consumed.
                        if (mHelper == null) {
                            if (payListener != null)
                                payListener.onPay(400002, context.getString(R.string.uh_error_purchase), null);
                            L.e("Error purchasing: mHelper is null");
                        } else if (result.isFailure()) {
                            if (payListener != null)
                                payListener.onPay(400002, context.getString(R.string.uh_error_purchase), null);
                            L.e("Error purchasing: " + result);
                            InnotechMethod.sdklog(context, "google_pay", "Error purchasing: " + result);
                        } else if (!verifyDeveloperPayload(purchase)) {
                            // 如果检查不符合，让用户知道。
                            if (payListener != null)
                                payListener.onPay(400002, context.getString(R.string.uh_error_purchase), null);
                            L.e("Error purchasing. Authenticity verification failed.");
                        } else {
                            // If another async operation is in progress, the purchase stays
                            // unconsumed and unsettled; a later inventory query consumes it.
                            try {
                                //这里消费后会触发mConsumeFinishedListener回调方法

                                mHelper.consumeAsync(purchase, mConsumeFinishedListener);

                            } catch (IabHelper.IabAsyncInProgressException e) {

                                if (payListener != null) {
                                    L.e(context.getString(R.string.uh_error_purchase));
                                    payListener.onPay(400002, context.getString(R.string.uh_error_purchase), null);
                                }
                            }
                        }
                    }
                }, "");
    }

    /**
     * 初始化
     */
    private void init() {
        // The cancel listener does nothing, so cancelling the dialog has no effect on the payment.
        mProgressDialogHandler = new ProgressDialogHandler(context, new ProgressCancelListener() {
            @Override
            public void onCancelProgress() {

            }
        }, false);
        // The billing public key is read from a string resource and handed to IabHelper.
        String base64EncodedPublicKey = context.getString(R.string.public_key);
        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // On setup failure the method logs and returns without querying inventory.
                if (!result.isSuccess()) {
                    L.e("Problem setting up in-app billing: " + result);
                    InnotechMethod.sdklog(context, "google_pay", "Problem setting up in-app billing: " + result);
                    return;
                }
                // 查询并消耗尚未处理的购买
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    /**
     * 支付
     *
     * @param purchase 本次GooglePlay的购买结果
     * @param params   请求参数
     */
    private void payment(final Purchase purchase, Map<String, String> params) {

        // Step three: sends the settlement request through a ProgressSubscriber tied to the
        // Activity. On error it calls itself again with the same purchase and map.
        UserPaymentServiceImpl.getInstance()
                .payment(new ProgressSubscriber<>(new SubscriberNextErrorListener<HttpResultModel<PayResultModel>>() {
                             @Override
                             public void onError() {
                                 // Trace: the counter moves 0→1, 1→2, 2→3 and 3→4, each with a
                                 // resend. At 4 the counter goes back to 0 and no resend happens.
                                 if (paymentNumber <= 3) {
                                     paymentNumber++;
                                     payment(purchase, params);
                                 } else {
                                     paymentNumber = 0;
                                 }
                                 // This runs after the retry decision on every error, so the
                                 // caller receives 400002 for each failed attempt, including the
                                 // attempts that are retried.
                                 if (payListener != null) {
                                     L.e(context.getString(R.string.uh_error_payment));
                                     payListener.onPay(400002, context.getString(R.string.uh_error_payment), null);
                                 }
                             }

                             @Override
                             public void onNext(HttpResultModel<PayResultModel> model) {
                                 // On 200, the Play order id is copied into the returned data
                                 // before it goes to the listener. A 10400 reply keeps its own
                                 // code, and any other code becomes 400002.
                                 if (model.code == 200) {
                                     PayResultModel data = model.data;
                                     data.setPartner_orderid(purchase.getOrderId());
                                     if (payListener != null) {
                                         payListener.onPay(200, context.getString(R.string.uh_success_purchase), data);
                                     }
                                     L.e("Purchase successful.");
                                 } else if (model.code == 10400) {
                                     if (payListener != null) {
                                         L.e(context.getString(R.string.uh_invalidate_refresh_token));
                                         payListener.onPay(model.code, context.getString(R.string.uh_invalidate_refresh_token), null);
                                     }
                                 } else {
                                     if (payListener != null) {
                                         L.e(context.getString(R.string.uh_error_payment));
                                         payListener.onPay(400002, context.getString(R.string.uh_error_payment), null);
                                     }
                                 }
                             }
                         }
                         , context), params);
    }

    /**
     * Rebuilds the handler if dismissProgressDialog cleared it, then posts a show message.
     */
    private void showProgressDialog() {
        if (mProgressDialogHandler == null) {
            mProgressDialogHandler = new ProgressDialogHandler(context, new ProgressCancelListener() {
                @Override
                public void onCancelProgress() {
                }
            }, false);
        }
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
        }
    }

    /**
     * 查询并消耗尚未处理的购买
     */
    public void dealInventoryAsync() {
        // Does nothing after onDestroy; otherwise it consumes any owned item left over from an
        // earlier purchase.
        if (mHelper != null) {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }
    }

    /**
     * Must be called from the host Activity's onActivityResult, or a purchase started in googlePay
     * never reaches its finished listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.e("GooglePay：onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // 将活动结果传回给辅助对象进行处理
        if (mHelper != null) {
            // Both branches only log; nothing else in this class acts on the result.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // 不被帮助对象处理，所以你的代码应该能够处理它。
                L.e("onActivityResult handled by IABUtil.");
            } else {
                //被google处理
                L.e("onActivityResult handled by IABUtil.");
            }
        }
    }

    public void onDestroy() {
        if (mHelper != null) {
            // Disposes the helper and nulls it; the null checks in every callback rely on this.
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * 验证开发者载荷，非服务器验证使用
     */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    @Override
    public void pay(final PayParamsModel payParamsModel) {
        // Queries and consumes leftover items first so the same product can be bought again. The
        // query runs asynchronously alongside the order request below.
        dealInventoryAsync();
        // Stored so the consume callback can read the role name when it builds the settlement
        // request.
        this.payParamsModel = payParamsModel;
        //请求订单
        Map<String, String> map = new HashMap<>();
        map.put("common", new Gson().toJson(CommonOrderModel.getInstance()));
        ParamsUtils.setUserParams(map);

        if (!TextUtils.isEmpty(payParamsModel.getRoleName())) {
            map.put("rolename", payParamsModel.getRoleName());//角色名称：通常意味着只能传英文
        }

        /*=======================订单请求部分=======================*/
        map.put("product_unit", payParamsModel.getProductUnit() + "");//在平台上设置的产品单位
        map.put("product_count", payParamsModel.getProductCount() + "");//在平台上设置的产品数量
        map.put("order_amount", payParamsModel.getAmount() + "");//在平台上设置的金额
        map.put("order_currency", this.payParamsModel.getCurrency());//在平台上设置的币种
        // pay_type 2 and order_type 1 are the fixed codes given in the comments for Google Play
        // and virtual goods.
        map.put("pay_type", "2");//2=googleplay
        map.put("order_type", "1");//1=虚拟商品
        map.put("order_product_id", payParamsModel.getProductId());//对应product_id，在平台上设置的谷歌内购
        // The product id is also sent as the order title, and order_goods is always empty.
        map.put("order_title", this.payParamsModel.getProductId());//商品的名称
        map.put("order_goods", "");
        if (!TextUtils.isEmpty(this.payParamsModel.getCp_orderid())) {
            map.put("cp_orderid", this.payParamsModel.getCp_orderid());//CP自己的订单号
        }

        // Step one: on a 200 reply the order is stored and the Play purchase flow starts. On an
        // error or any other code the listener gets a code, and nothing is launched.
        UserPaymentServiceImpl.getInstance()
                .order(new ProgressSubscriber<>(new SubscriberNextErrorListener<HttpResultModel<ITOrderModel>>() {
                             @Override
                             public void onError() {
                                 if (payListener != null) {
                                     L.e(context.getString(R.string.uh_error_create_order));
                                     payListener.onPay(400002, context.getString(R.string.uh_error_create_order), null);
                                 }
                             }

                             @Override
                             public void onNext(HttpResultModel<ITOrderModel> model) {
                                 if (model.code == 200) {
                                     orderModel = model.data;
                                     googlePay(payParamsModel);
                                 } else if (model.code == 10400) {
                                     if (payListener != null) {
                                         L.e(context.getString(R.string.uh_invalidate_refresh_token));
                                         payListener.onPay(model.code, context.getString(R.string.uh_invalidate_refresh_token), null);
                                     }
                                 } else {
                                     if (payListener != null) {
                                         L.e(context.getString(R.string.uh_error_create_order));
                                         payListener.onPay(400002, context.getString(R.string.uh_error_create_order), null);
                                     }
                                 }
                             }
                         }
                         , context), map);
    }

    /**
     * 补单支付
     *
     */
    public void payment(final FillOrdersModel fillOrdersModel) {

        // Resends a saved settlement request. The role name comes from the current payParamsModel,
        // so before any pay call rolename is left out.
        Map<String, String> map = new HashMap<>();
        map.put("common", new Gson().toJson(CommonExtraModel.getInstance()));
        ParamsUtils.setUserParams(map);

        if (payParamsModel != null && !TextUtils.isEmpty(payParamsModel.getRoleName())) {
            map.put("rolename", payParamsModel.getRoleName());//角色名称：通常意味着只能传英文
        }
        map.put("orderid", fillOrdersModel.getOrderid());//第一步请求的订单id
        map.put("partner_orderid", fillOrdersModel.getPartner_orderid());//本次GooglePlay的订单id
        map.put("purchase_data", fillOrdersModel.getPurchase_data()); //本次GooglePlay支付结果的详细字符串
        map.put("data_signature", fillOrdersModel.getData_signature()); //本次GooglePlay支付结果的详细字符串的签名

        UserPaymentServiceImpl.getInstance()
                .payment(new ProgressSubscriber<>(new SubscriberNextErrorListener<HttpResultModel<PayResultModel>>() {
                             @Override
                             public void onError() {
                                 // Errors only log, and only when a listener is set; the saved
                                 // record is kept for another attempt.
                                 if (payListener != null) {
                                     L.e(context.getString(R.string.uh_error_payment));
                                 }
                             }

                             @Override
                             public void onNext(HttpResultModel<PayResultModel> model) {
                                 if (model.code == 200) {
                                     // 补单成功，删除本地记录
                                     fillOrdersModel.delete();
                                     // Broadcasts the repaired order id inside a one-element list
                                     // under the order_repair action and extra, limited to this
                                     // app's package.
                                     ArrayList<String> repaired = new ArrayList<>();
                                     repaired.add(fillOrdersModel.getOrderid());
                                     context.sendBroadcast(new Intent("order_repair").putExtra("order_repair", repaired).setPackage(context.getPackageName()));
                                     L.e("Purchase successful.");
                                 } else if (model.code == 10400) {
                                     if (payListener != null) {
                                         L.e(context.getString(R.string.uh_invalidate_refresh_token));
                                     }
                                 } else {
                                     if (payListener != null) {
                                         L.e(context.getString(R.string.uh_error_payment));
                                     }
                                 }
                             }
                         }
                         , context), map);
    }

    /**
     * Results reported before this is set are dropped, because every report checks the listener
     * for null.
     */
    public void setPayListener(IInnotechSDKPayListener payListener) {
        this.payListener = payListener;
    }
}
