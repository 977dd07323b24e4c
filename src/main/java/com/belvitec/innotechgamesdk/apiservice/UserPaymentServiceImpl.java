/*
 * Exposes the payment requests. Each method passes the Observable from the inherited
 * userPaymentService, together with the caller's Subscriber, to BaseService.toSubscribe. The
 * key-value map is passed on unchanged as the request parameters.
 */
package com.belvitec.innotechgamesdk.apiservice;

import com.belvitec.innotechgamesdk.model.ITOrderModel;
import com.belvitec.innotechgamesdk.model.PayResultModel;

import java.util.Map;

import rx.Subscriber;

/**
 * 支付相关的接口
 */
public class UserPaymentServiceImpl extends BaseService {
    private static UserPaymentServiceImpl instance;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static UserPaymentServiceImpl getInstance() {
        if (instance == null) {
            instance = new UserPaymentServiceImpl();
        }
        return instance;
    }

    /**
     * Only express takes a raw Subscriber; the other methods are typed with their result model.
     */
    public void express(Subscriber subscriber, Map<String, String> keyValuePairMap) {
        toSubscribe(userPaymentService.express(keyValuePairMap), subscriber);
    }

    public void molPayment(Subscriber<PayResultModel> subscriber, Map<String, String> keyValuePairMap) {
        toSubscribe(userPaymentService.molPayment(keyValuePairMap), subscriber);
    }

    public void oceanPayment(Subscriber<PayResultModel> subscriber, Map<String, String> keyValuePairMap) {
        toSubscribe(userPaymentService.oceanPayment(keyValuePairMap), subscriber);
    }

    public void order(Subscriber<ITOrderModel> subscriber, Map<String, String> keyValuePairMap) {
        toSubscribe(userPaymentService.order(keyValuePairMap), subscriber);
    }

    public void payment(Subscriber<PayResultModel> subscriber, Map<String, String> keyValuePairMap) {
        toSubscribe(userPaymentService.payment(keyValuePairMap), subscriber);
    }
}
