// Stand-in for the Play billing sample helper's Purchase: fields parsed from the purchase JSON.
package com.belvitec.innotechgamesdk.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final String token;
    private final String developerPayload;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.orderId = o.optString("orderId");
        this.sku = o.optString("productId");
        // Reads only purchaseToken. The sample's Purchase tries "token" first and also parses
        // purchase time and state.
        this.token = o.optString("purchaseToken");
        this.developerPayload = o.optString("developerPayload");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
