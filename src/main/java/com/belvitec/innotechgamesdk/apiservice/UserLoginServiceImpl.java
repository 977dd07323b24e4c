/*
 * Exposes one method per endpoint name. Each method calls the like-named method on the inherited
 * userLoginService and passes the resulting Observable, together with the caller's Subscriber, to
 * BaseService.toSubscribe. Arguments are passed on unchanged, so the form field rules of
 * UserLoginService apply to the maps and strings given here.
 */
package com.belvitec.innotechgamesdk.apiservice;

import com.belvitec.innotechgamesdk.model.BindModel;
import com.belvitec.innotechgamesdk.model.BoardModel;
import com.belvitec.innotechgamesdk.model.ServerInfoModel;
import com.belvitec.innotechgamesdk.model.UserModel;

import java.util.Map;

import rx.Subscriber;

public class UserLoginServiceImpl extends BaseService {
    /**
     * Uses the holder idiom. The JVM creates INSTANCE when SingletonHolder is first loaded, which
     * happens on the first getInstance call, and class initialization ensures it is created only
     * once, even across threads.
     */
    public static UserLoginServiceImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final UserLoginServiceImpl INSTANCE = new UserLoginServiceImpl();
    }

    /**
     * A raw Subscriber is used where the endpoint declares no payload type, so the subscriber's
     * element type is not checked by the compiler.
     */
    public void appstart(Subscriber subscriber, Map<String, String> params) {
        toSubscribe(userLoginService.appstart(params), subscriber);
    }

    public void bindFacebook(Subscriber subscriber, Map<String, String> params) {
        toSubscribe(userLoginService.bindFacebook(params), subscriber);
    }

    public void bindGoogle(Subscriber subscriber, Map<String, String> params) {
        toSubscribe(userLoginService.bindGoogle(params), subscriber);
    }

    /**
     * The subscriber comes first, followed by the four form values in the same order as the
     * endpoint's fields.
     */
    public void board(Subscriber<BoardModel> subscriber, String common, String uid, String token, String username) {
        toSubscribe(userLoginService.board(common, uid, token, username), subscriber);
    }

    public void changepass(Subscriber<UserModel> subscriber, Map<String, String> params) {
        toSubscribe(userLoginService.changepass(params), subscriber);
    }

    public void channel(Subscriber subscriber, String common, String device_id, String channel) {
        toSubscribe(userLoginService.channel(common, device_id, channel), subscriber);
    }

    public void ext(Subscriber subscriber, Map<String, String> params) {
        toSubscribe(userLoginService.ext(params), subscriber);
    }

    public void heart(Subscriber<UserModel> subscriber, Map<String, String> params) {
        toSubscribe(userLoginService.heart(params), subscriber);
    }

    public void init(Subscriber<UserModel> subscriber, Map<String, String> params) {
        toSubscribe(userLoginService.init(params), subscriber);
    }

    public void level(Subscriber subscriber, Map<String, String> params) {
        toSubscribe(userLoginService.level(params), subscriber);
    }

    public void login(Subscriber<UserModel> subscriber, Map<String, String> params) {
        toSubscribe(userLoginService.login(params), subscriber);
    }

    public void queryBind(Subscriber<BindModel> subscriber, Map<String, String> params) {
        toSubscribe(userLoginService.queryBind(params), subscriber);
    }

    public void reg(Subscriber<UserModel> subscriber, Map<String, String> params) {
        toSubscribe(userLoginService.reg(params), subscriber);
    }

    public void rolename(Subscriber<ServerInfoModel> subscriber, Map<String, String> params) {
        toSubscribe(userLoginService.rolename(params), subscriber);
    }

    /**
     * Forwards the five log strings positionally; swapping two arguments would send each value
     * under the other's form key.
     */
    public void sdklog(Subscriber subscriber, String common, String rolename, String username, String logcontent, String logtype) {
        toSubscribe(userLoginService.sdklog(common, rolename, username, logcontent, logtype), subscriber);
    }
}
