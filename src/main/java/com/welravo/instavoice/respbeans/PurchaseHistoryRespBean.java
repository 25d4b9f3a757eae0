/*
 * Pairs a purchase list with a last purchase id, on top of the status and error fields inherited
 * from ResponseBean.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.PurchaseHistoryPojo;

import java.util.ArrayList;

public class PurchaseHistoryRespBean extends ResponseBean {
	private int last_purchase_id;
	/**
	 * Stays null until setPurchase_list runs, so callers must check it before iterating.
	 */
	private ArrayList<PurchaseHistoryPojo>purchase_list;
	public int getLast_purchase_id() {
		return last_purchase_id;
	}
	public ArrayList<PurchaseHistoryPojo> getPurchase_list() {
		return purchase_list;
	}
	public void setLast_purchase_id(int last_purchase_id) {
		this.last_purchase_id = last_purchase_id;
	}
	public void setPurchase_list(ArrayList<PurchaseHistoryPojo> purchase_list) {
		this.purchase_list = purchase_list;
	}
	
	
}
