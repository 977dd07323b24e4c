// Stand-in for the MOL payment SDK's result callback.
package com.mol.payment;

import android.os.Bundle;

public interface PaymentListener {
    void onBack(int code, Bundle data);
}
