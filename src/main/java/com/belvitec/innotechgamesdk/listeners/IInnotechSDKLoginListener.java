/*
 * Receives a login's code, message and the logged-in user's result.
 */
package com.belvitec.innotechgamesdk.listeners;

import com.belvitec.innotechgamesdk.model.LoginResultModel;

public interface IInnotechSDKLoginListener {
    void onLogin(int code, String msg, LoginResultModel loginResultModel);
}
