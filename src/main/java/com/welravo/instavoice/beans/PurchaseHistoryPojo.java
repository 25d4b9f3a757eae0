/*
 * Holds one purchase history record: ids of the purchase, user and product, the product name,
 * price and currency, status, purchase time, source, and two credit counts. There is no
 * constructor logic, so every field keeps its Java default of 0, 0.0 or null until its setter
 * runs.
 */
package com.welravo.instavoice.beans;

public class PurchaseHistoryPojo {
	/**
	 * purchase_id and product_id are ints, while iv_user_id and purchase_dt are longs.
	 */
	private int purchase_id;
	private long iv_user_id;
	private int product_id;
	private String product_name;
	private float price;
	private String price_currency;
	private String status;
	/**
	 * Stored exactly as given; this class converts no times or units.
	 */
	private long purchase_dt;
	private String purchase_source;
	/**
	 * pre_credits and credits are separate values; nothing here computes one from the other.
	 */
	private int pre_credits;
	private int credits;
	
	
	public int getCredits() {
		return credits;
	}
	public long getIv_user_id() {
		return iv_user_id;
	}
	public int getPre_credits() {
		return pre_credits;
	}

	public float getPrice() {
		return price;
	}
	public String getPrice_currency() {
		return price_currency;
	}
	public int getProduct_id() {
		return product_id;
	}
	public String getProduct_name() {
		return product_name;
	}
	public long getPurchase_dt() {
		return purchase_dt;
	}
	public int getPurchase_id() {
		return purchase_id;
	}
	public String getPurchase_source() {
		return purchase_source;
	}
	public String getStatus() {
		return status;
	}
	public void setCredits(int credits) {
		this.credits = credits;
	}
	public void setIv_user_id(long iv_user_id) {
		this.iv_user_id = iv_user_id;
	}
	public void setPre_credits(int pre_credits) {
		this.pre_credits = pre_credits;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public void setPrice_currency(String price_currency) {
		this.price_currency = price_currency;
	}
	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	public void setPurchase_dt(long purchase_dt) {
		this.purchase_dt = purchase_dt;
	}
	public void setPurchase_id(int purchase_id) {
		this.purchase_id = purchase_id;
	}
	public void setPurchase_source(String purchase_source) {
		this.purchase_source = purchase_source;
	}
	public void setStatus(String status) {
		this.status = status;
	}


}
