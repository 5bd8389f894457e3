/*
 * Reads one purchase from its JSON data. optString turns a missing key into an empty string, so
 * only text that is not a JSON object throws.
 */
package com.tortalor.misterpredictor.classes.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private String sku;
    private String orderId;
    private String developerPayload;
    /**
     * Package-private so that IabHelper.consumeAsync can read it without a getter.
     */
    String token;

    Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        sku = json.optString("productId");
        orderId = json.optString("orderId");
        developerPayload = json.optString("developerPayload");
        token = json.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
