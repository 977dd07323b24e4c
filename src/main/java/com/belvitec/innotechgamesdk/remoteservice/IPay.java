/*
 * Takes payment parameters and returns nothing, so results arrive another way.
 */
package com.belvitec.innotechgamesdk.remoteservice;

import com.belvitec.innotechgamesdk.model.PayParamsModel;

public interface IPay {
    void pay(PayParamsModel payParamsModel);
}
