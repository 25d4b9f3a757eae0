package com.welravo.instavoice.utility.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of a product offered for sale, as the billing service lists them.
 */
public class SkuDetails {
    String sku;
    String json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = jsonSkuDetails;
        sku = new JSONObject(json).optString("productId");
    }

    public String getSku() { return sku; }
}
