package com.welravo.instavoice.utility.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: the item type and the product bought.
 */
public class Purchase {
    String itemType;
    String sku;
    String originalJson;
    String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.sku = new JSONObject(originalJson).optString("productId");
        this.signature = signature;
    }

    public String getItemType() { return itemType; }
    public String getSku() { return sku; }
}
