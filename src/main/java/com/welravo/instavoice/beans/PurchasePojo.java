/*
 * Parses a purchase JSON string into fields once, in the constructor, and exposes them only
 * through getters. Nothing can change the fields after construction.
 */
package com.welravo.instavoice.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasePojo {
	String orderId;
	String packageName;
	String productId;
	long purchaseTime;
	int purchaseState;
	String developerPayload;
	String  purchaseToken;
	boolean autoRenewing;

	/**
	 * Each field is read with an opt method, so a missing key gives "" for strings, 0 for numbers
	 * and false for autoRenewing instead of throwing. When the text is not valid JSON, the
	 * exception is printed and every field keeps its default of null, 0 or false.
	 */
	public PurchasePojo(String purchaseData) {
		try {
			JSONObject jsonObject = new JSONObject(purchaseData);
			orderId= jsonObject.optString("orderId");
			packageName= jsonObject.optString("packageName");
			productId= jsonObject.optString("productId");
			purchaseTime= jsonObject.optLong("purchaseTime");
			purchaseState= jsonObject.optInt("purchaseState");
			developerPayload= jsonObject.optString("developerPayload");
			// The "token" key wins; "purchaseToken" is used only when "token" is absent, and ""
			// when both are absent.
			purchaseToken = jsonObject.optString("token",jsonObject.optString("purchaseToken"));
			autoRenewing=jsonObject.optBoolean("autoRenewing");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getProductId() {
		return productId;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public boolean isAutoRenewing() {
		return autoRenewing;
	}
}
