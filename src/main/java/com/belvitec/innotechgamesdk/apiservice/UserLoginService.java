/*
 * Declares the user and login endpoints as Retrofit calls, each a form-encoded POST that returns
 * an RxJava Observable of HttpResultModel. The model is typed with a payload class where one is
 * declared. Each relative path resolves against the Retrofit base URL. Methods that take a Map
 * send every entry as a form field, while the others bind named @Field parameters. No request is
 * sent until the returned Observable is subscribed.
 */
package com.belvitec.innotechgamesdk.apiservice;

import com.belvitec.innotechgamesdk.model.BindModel;
import com.belvitec.innotechgamesdk.model.BoardModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.ServerInfoModel;
import com.belvitec.innotechgamesdk.model.UserModel;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface UserLoginService {
    @FormUrlEncoded
    @POST("appstart")
    Observable<HttpResultModel> appstart(@FieldMap Map<String, String> params);

    /**
     * The plain HttpResultModel here, as for appstart, channel, ext, level and sdklog, declares no
     * payload type for the response.
     */
    @FormUrlEncoded
    @POST("bind/facebook")
    Observable<HttpResultModel> bindFacebook(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("bind/google")
    Observable<HttpResultModel> bindGoogle(@FieldMap Map<String, String> params);

    /**
     * Each argument becomes one form field under the given key, so common is sent as a single
     * pre-built string rather than expanded into separate fields.
     */
    @FormUrlEncoded
    @POST("board")
    Observable<HttpResultModel<BoardModel>> board(@Field("common") String common, @Field("uid") String uid, @Field("token") String token, @Field("username") String username);

    @FormUrlEncoded
    @POST("changepass")
    Observable<HttpResultModel<UserModel>> changepass(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("channel")
    Observable<HttpResultModel> channel(@Field("common") String common, @Field("device_id") String device_id, @Field("channel") String channel);

    @FormUrlEncoded
    @POST("ext")
    Observable<HttpResultModel> ext(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("heart")
    Observable<HttpResultModel<UserModel>> heart(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("init")
    Observable<HttpResultModel<UserModel>> init(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("level")
    Observable<HttpResultModel> level(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("login")
    Observable<HttpResultModel<UserModel>> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("bind/query")
    Observable<HttpResultModel<BindModel>> queryBind(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("reg")
    Observable<HttpResultModel<UserModel>> reg(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("rolename")
    Observable<HttpResultModel<ServerInfoModel>> rolename(@FieldMap Map<String, String> params);

    /**
     * Sends exactly five fixed fields. As in board and channel, common travels as one string
     * value.
     */
    @FormUrlEncoded
    @POST("sdklog")
    Observable<HttpResultModel> sdklog(@Field("common") String common, @Field("rolename") String rolename, @Field("username") String username, @Field("logcontent") String logcontent, @Field("logtype") String logtype);
}
