/*
 * Builds the credit and purchase requests, sends them through the inherited sendRequest, and turns
 * each reply into a ChatResult that the Engine passes to the UI under the same event number.
 * dispatchRequest is the outgoing path and onNetworkResponse the incoming one; both reach the
 * screens through Engine.sendNotificationToUi. The model is a singleton that destroyInstance
 * releases, after which getInstance builds and initializes a new one.
 */
package com.welravo.instavoice.contacts;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.PurchasePojo;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.reqbean.FetchPurchaseProductsReqBean;
import com.welravo.instavoice.reqbean.PurchaseCreditsReqBean;
import com.welravo.instavoice.reqbean.PurchaseHistoryReqBean;
import com.welravo.instavoice.reqbean.RequestBean;

/**
 * Credits and purchases: 160 fetch_purchase_products, 161 purchase_credits and
 * 162 fetch_purchase_history. Whether a purchase counts is decided by the server's reply only.
 */
public class PurchaseModel extends NetworkModel {

    private static PurchaseModel instance = null;

    private PurchaseModel() {
        modelName = "Purchase Model";
        initialize(WelravoApp.getAppContext());
    }

    public static synchronized PurchaseModel getInstance() {
        if (instance == null)
            instance = new PurchaseModel();
        return instance;
    }

    /**
     * The model is released before the reference is dropped, so the next getInstance runs
     * initialize again instead of reusing the old one.
     */
    public static synchronized void destroyInstance() {
        if (instance != null)
            instance.release();
        instance = null;
    }

    /**
     * A request bean already on the event is sent as it is; otherwise one is built. For 161 the
     * event's payload is the store's purchase data.
     */
    @Override
    public boolean dispatchRequest(int eventType, UiEvent uiEvent) {
        AppConfig appConfig = Engine.getInstance().getFrontEnd();
        if (uiEvent == null)
            uiEvent = new UiEvent();
        uiEvent.join();
        // When the caller supplies its own request bean, the switch is skipped, so any event type
        // is sent and neither the common fields nor the secure key are filled in here.
        RequestBean requestBean = uiEvent.request;
        if (requestBean == null) {
            switch (eventType) {
                case 160:
                    FetchPurchaseProductsReqBean products = new FetchPurchaseProductsReqBean();
                    products.setCountry_code(appConfig.getCountryCode());
                    requestBean = products;
                    break;
                case 161:
                    PurchaseCreditsReqBean credits = new PurchaseCreditsReqBean();
                    credits.setCountry_code(appConfig.getCountryCode());
                    credits.setPurchase_source("google");
                    if (uiEvent.payload instanceof PurchasePojo)
                        credits.setPurchase_app_response((PurchasePojo) uiEvent.payload);
                    requestBean = credits;
                    break;
                case 162:
                    requestBean = new PurchaseHistoryReqBean();
                    break;
                // An unknown event with no request bean returns false without sending anything or
                // telling the UI.
                default:
                    return false;
            }
            requestBean.populateCommonFields(eventType);
            requestBean.setUser_secure_key(appConfig.getUserSecureKey());
        }
        uiEvent.request = requestBean;
        int status = sendRequest(eventType, uiEvent);
        // Only 101 counts as sent; any other status goes to the UI at once as a ChatResult
        // carrying that status, so screens learn of a send failure through the same event as a
        // reply.
        if (status != 101) {
            ChatResult failure = new ChatResult();
            failure.resultCode = status;
            Engine.getInstance().sendNotificationToUi(eventType, failure);
        }
        return status == 101;
    }

    @Override
    public boolean onNetworkResponse(int eventType, NetworkResponse networkResponse) {
        if (networkResponse == null)
            return false;
        // A null response returns false and the UI hears nothing; otherwise the code, the response
        // bean and the answered request go into a new ChatResult.
        ChatResult result = new ChatResult();
        result.resultCode = networkResponse.resultCode;
        result.response = networkResponse.responseBean;
        result.request = networkResponse.request;
        Engine.getInstance().sendNotificationToUi(eventType, result);
        return true;
    }
}
