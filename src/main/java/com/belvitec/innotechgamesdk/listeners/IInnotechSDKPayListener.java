/*
 * Receives a payment's code, message and its result model.
 */
package com.belvitec.innotechgamesdk.listeners;

import com.belvitec.innotechgamesdk.model.PayResultModel;

public interface IInnotechSDKPayListener {
    void onPay(int code, String msg, PayResultModel payResultModel);
}
