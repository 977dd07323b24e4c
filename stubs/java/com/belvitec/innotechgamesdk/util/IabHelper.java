// Stand-in for the Play billing sample helper (IabHelper): starts the store's buy intent
// and reports only what the host hands back through handleActivityResult.
package com.belvitec.innotechgamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;

public class IabHelper {
    private static final String TAG = "IabHelper";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Inventory owned = new Inventory();
    private int pendingRequestCode = -1;
    private OnIabPurchaseFinishedListener pendingListener;
    private boolean disposed;

    /**
     * The public key is ignored here. The sample's IabHelper keeps it to verify purchase
     * signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
        Log.i(TAG, "created for " + context.getPackageName());
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Setup always succeeds without binding to any billing service, unlike the sample, which
        // can report that billing is unavailable.
        main.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory snapshot = new Inventory(owned);
        main.post(() -> listener.onQueryInventoryFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), snapshot));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        Log.i(TAG, "launchPurchaseFlow " + sku + " requestCode " + requestCode);
        pendingRequestCode = requestCode;
        pendingListener = listener;
        // Starts a plain Intent carrying the SKU and ignores extraData. The sample instead asks
        // the billing service for a buy intent and starts it as an IntentSender.
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (disposed || pendingListener == null || requestCode != pendingRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = pendingListener;
        pendingListener = null;
        pendingRequestCode = -1;

        String json = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED,
                    "Purchase canceled or failed (resultCode " + resultCode + ")"), null);
        } else if (json == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                    "No purchase data or signature in the result"), null);
        } else {
            Purchase purchase;
            try {
                // The purchase is accepted without any signature check, unlike the sample, which
                // verifies it against the public key.
                purchase = new Purchase(ITEM_TYPE_INAPP, json, signature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Bad purchase data: " + e.getMessage()), null);
                return true;
            }
            owned.addPurchase(purchase);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        IabResult result;
        if (TextUtils.isEmpty(purchase.getToken())) {
            result = new IabResult(BILLING_RESPONSE_RESULT_ERROR,
                    "PurchaseToken is missing, can't consume " + purchase.getSku());
        } else {
            // Consuming only drops the SKU locally on the calling thread and posts just the
            // callback. The sample calls the billing service on a background thread.
            owned.erasePurchase(purchase.getSku());
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        }
        Log.i(TAG, "consume " + purchase.getSku() + ": " + result);
        if (listener != null) {
            main.post(() -> listener.onConsumeFinished(purchase, result));
        }
    }

    public void dispose() {
        disposed = true;
        pendingListener = null;
        pendingRequestCode = -1;
    }
}
