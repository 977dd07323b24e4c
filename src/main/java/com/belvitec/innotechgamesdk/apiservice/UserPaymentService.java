/*
 * Each map entry is sent as one form field. A call starts only when its Observable is subscribed,
 * which BaseService.toSubscribe does on an IO thread. order answers an ITOrderModel holding the
 * order id; molPayment, oceanPayment and payment answer a PayResultModel; express leaves its data
 * untyped.
 */
package com.belvitec.innotechgamesdk.apiservice;

import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.ITOrderModel;
import com.belvitec.innotechgamesdk.model.PayResultModel;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Retrofit endpoints of the payment calls, relative to the base URL, each a form-encoded POST.
 */
public interface UserPaymentService {
    @FormUrlEncoded
    @POST("express")
    Observable<HttpResultModel> express(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("molPayment")
    Observable<HttpResultModel<PayResultModel>> molPayment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oceanPayment")
    Observable<HttpResultModel<PayResultModel>> oceanPayment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("order")
    Observable<HttpResultModel<ITOrderModel>> order(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("payment")
    Observable<HttpResultModel<PayResultModel>> payment(@FieldMap Map<String, String> params);
}
