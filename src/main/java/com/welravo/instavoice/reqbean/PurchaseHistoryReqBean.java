/*
 * Paging request for purchase history, holding a starting purchase id and a row cap.
 */
package com.welravo.instavoice.reqbean;

public class PurchaseHistoryReqBean extends RequestBean {
    private int after_purchase_id;
    /**
     * Defaults to 100 rows, while after_purchase_id defaults to 0, so a fresh request starts from
     * the beginning with a cap of 100.
     */
    private int fetch_max_rows=100;
    
    public int getAfter_purchase_id() {
        return after_purchase_id;
    }
    public int getFetch_max_rows() {
        return fetch_max_rows;
    }
    public void setAfter_purchase_id(int after_purchase_id) {
        this.after_purchase_id = after_purchase_id;
    }
    public void setFetch_max_rows(int fetch_max_rows) {
        this.fetch_max_rows = fetch_max_rows;
    }
    
}
