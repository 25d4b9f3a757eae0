/*
 * Adds a product_list of InAppProductBean entries to ResponseBean; the field starts null, and the
 * getter and setter pass the same list reference through unchanged.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.InAppProductBean;

import java.util.ArrayList;

public class FetchPurchaseProductsRespBean extends ResponseBean{
    private ArrayList<InAppProductBean> product_list;

    public ArrayList<InAppProductBean> getProduct_list() {
        return product_list;
    }

    public void setProduct_list(ArrayList<InAppProductBean> product_list) {
        this.product_list = product_list;
    }
}
