package com.welravo.instavoice.contacts;

import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.reqbean.FetchMsg;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.respbeans.ResponseBean;

import java.util.ArrayList;

/**
 * Result of a request, handed from the network to the models and from the models to the screens.
 * The result code is set under one of several names (resultCode, status, code, d, ...) and the
 * result object under one of several names (response, data, body, payload, ...); join() copies
 * the one that was set to all of its names, so a reader may use any of them.
 */
public class NetworkResponse {

    // result code, one value under several names
    public int resultCode;
    public int statusCode;
    public int status;
    public int responseCode;
    public int code;
    public int errorCode;
    public int requestId;
    public int requestToken;
    public int taskId;
    public int d;
    public boolean success;

    // result object, one value under several names
    public ResponseBean response;
    public Object payload;
    public Object body;
    public Object data;
    public Object resultBean;
    public Object resultObject;
    public Object user;
    public Object e;
    public Object responseData;
    public Object extra;
    public ResponseBean responseBean;
    public BaseBean bean;

    // the request this result answers
    public RequestBean request;
    public Object requestData;
    public Object params;
    public FetchMsg fetchMsg;
    public MessageBean messageBean;
    public int requestType;

    // carried over from the request event
    public Object callbackTag;
    public Object eventTag;
    public Object requestTag;
    public Object extraData;
    public int retryCount;
    public boolean ackRequired;

    public boolean autoDownload;
    public boolean showNotification;
    public boolean syncFlag;
    public boolean uploadPrompt;
    public ArrayList<BaseBean> dataList;
    public String message;
    public String serverResponse;

    /**
     * Copies the result code and the result object that were set under one name to the names
     * still unset. Returns this.
     */
    public NetworkResponse join() {
        int[] codes = { resultCode, status, statusCode, responseCode, code, d, errorCode, requestId, requestToken, taskId };
        int value = 0;
        for (int c : codes) {
            if (c != 0) {
                value = c;
                break;
            }
        }
        if (resultCode == 0) resultCode = value;
        if (statusCode == 0) statusCode = value;
        if (status == 0) status = value;
        if (responseCode == 0) responseCode = value;
        if (code == 0) code = value;
        if (errorCode == 0) errorCode = value;
        if (requestId == 0) requestId = value;
        if (requestToken == 0) requestToken = value;
        if (taskId == 0) taskId = value;
        if (d == 0) d = value;
        success = success || resultCode == 100;

        Object[] objects = { response, data, body, payload, responseBean, bean, resultBean, resultObject, user, e, responseData, extra };
        Object object = null;
        for (Object o : objects) {
            if (o != null) {
                object = o;
                break;
            }
        }
        if (payload == null) payload = object;
        if (body == null) body = object;
        if (data == null) data = object;
        if (resultBean == null) resultBean = object;
        if (resultObject == null) resultObject = object;
        if (user == null) user = object;
        if (e == null) e = object;
        if (responseData == null) responseData = object;
        if (extra == null) extra = object;
        if (response == null && object instanceof ResponseBean) response = (ResponseBean) object;
        if (responseBean == null && object instanceof ResponseBean) responseBean = (ResponseBean) object;
        if (bean == null && object instanceof BaseBean) bean = (BaseBean) object;
        return this;
    }
}
