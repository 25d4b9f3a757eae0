/*
 * Credit purchase request holding a product id, the purchase source, the app's purchase response
 * as a PurchasePojo, and a country code.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.beans.PurchasePojo;

public class PurchaseCreditsReqBean extends RequestBean {
    /**
     * This is a primitive int, so an unset product id reads 0.
     */
    private int product_id;
    private String purchase_source;
    /**
     * The setter holds the PurchasePojo reference passed in and makes no copy.
     */
    private PurchasePojo purchase_app_response;
    private String country_code;
    
    public String getCountry_code() {
        return country_code;
    }

    public int getProduct_id() {
        return product_id;
    }

    public PurchasePojo getPurchase_app_response() {
        return purchase_app_response;
    }

    public String getPurchase_source() {
        return purchase_source;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public void setPurchase_app_response(PurchasePojo purchase_app_response) {
        this.purchase_app_response = purchase_app_response;
    }

    public void setPurchase_source(String purchase_source) {
        this.purchase_source = purchase_source;
    }


}
