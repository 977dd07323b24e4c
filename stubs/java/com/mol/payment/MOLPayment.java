// Stand-in for the MOL payment SDK: no payment service exists here, so every
// request is answered unpaid (result "E10001") on the main looper.
package com.mol.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MOLPayment {
    private static final String TAG = "MOLPayment";
    public static final int CODE_FAILED = 2;
    public static final String RESULT_FAILED = "E10001";
    private static boolean testMode;

    private final String applicationCode;

    public static void setTestMode(boolean test) {
        testMode = test;
        Log.i(TAG, "setTestMode " + test);
    }

    public MOLPayment(Context context, String secretKey, String applicationCode) {
        this.applicationCode = applicationCode;
    }

    public void pay(Context context, Bundle params, PaymentListener listener) throws Exception {
        Log.i(TAG, "pay app=" + applicationCode + " test=" + testMode + " params=" + params);
        Bundle data = new Bundle();
        data.putString("result", RESULT_FAILED);
        data.putString("referenceId", params == null ? null : params.getString("referenceId"));
        data.putString("message", "payment service not available");
        new Handler(Looper.getMainLooper()).post(() -> listener.onBack(CODE_FAILED, data));
    }
}
