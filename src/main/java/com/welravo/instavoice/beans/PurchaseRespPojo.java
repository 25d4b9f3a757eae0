/*
 * Holds a purchase status response: consumption state, developer payload, kind, purchase state and
 * purchase time in milliseconds, each with a getter and setter. The numbers start at 0 and the
 * strings at null until they are set.
 */
package com.welravo.instavoice.beans;

public class PurchaseRespPojo {
	/**
	 * The states are kept as raw ints; nothing here maps them to meanings.
	 */
	private int consumptionState;
	private String developerPayload;
	private String kind;
	private int purchaseState;
	private long purchaseTimeMillis;

	public int getConsumptionState() {
		return consumptionState;
	}
	public String getDeveloperPayload() {
		return developerPayload;
	}
	public String getKind() {
		return kind;
	}
	public int getPurchaseState() {
		return purchaseState;
	}
	public long getPurchaseTimeMillis() {
		return purchaseTimeMillis;
	}
	public void setConsumptionState(int consumptionState) {
		this.consumptionState = consumptionState;
	}
	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}
	public void setKind(String kind) {
		this.kind = kind;
	}
	public void setPurchaseState(int purchaseState) {
		this.purchaseState = purchaseState;
	}
	public void setPurchaseTimeMillis(long purchaseTimeMillis) {
		this.purchaseTimeMillis = purchaseTimeMillis;
	}



}
