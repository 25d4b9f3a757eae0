/*
 * Accumulates request parameters in one JSONObject, starting with the command name under cmd, and
 * serializes them on demand.
 */
package com.welravo.reachme.request;

import org.json.JSONObject;

public class JsonRequest {
    protected JSONObject params = new JSONObject();

    public JsonRequest(String aCmdName){
        putParam("cmd", aCmdName);
    }

    public String toJsonString(){
        return this.params.toString();
    }

    /**
     * put replaces any value already under the key, so a later putParam("cmd", ...) overrides the
     * name; a thrown exception is printed and that parameter skipped.
     */
    public void putParam(String key, Object o){
        try {
            params.put(key, o);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
