/*
 * Request bean that carries one device_id, null until setDevice_id stores a value.
 */
package com.welravo.instavoice.reqbean;

public class FetchUserContactsReq extends RequestBean {

    private String device_id = null;

    public FetchUserContactsReq() {
        device_id = null;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

}
