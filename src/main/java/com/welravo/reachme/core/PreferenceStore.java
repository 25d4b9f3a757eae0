/*
 * Gives static get and set access to call and session values such as ip, ports, user token and id,
 * call details and the RTP status, all stored in one SharedPreferences file. Getters return null
 * for unset keys, except the push delay, which defaults to 0, and the last proxy config, which
 * defaults to true. Most setters use commit, which writes to disk on the calling thread; the
 * lazily initialised setters use apply, which writes in the background.
 */
package com.welravo.reachme.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

/**
 * Static wrapper around the "welravo.db" preferences. Most accessors use prefs and editor without a
 * null check, so init must run first. Only the pn-delay, proxy-config and reason accessors create
 * them lazily from the static context field.
 */
public class PreferenceStore {
    private static final String logTag = PreferenceStore.class.getSimpleName();
    private static SharedPreferences prefs = null;
    private static Context context;

    /**
     * One editor is shared by every setter, so each commit or apply also writes any puts still
     * pending from other setters.
     */
    private static SharedPreferences.Editor editor;


    public static String getIp() {
        return prefs.getString("ip", null);
    }

    /**
     * Only the first call opens the file; later calls ignore their context. Mode 0 is
     * MODE_PRIVATE.
     */
    public static void init(Context context) {
        if (PreferenceStore.prefs == null) {
            PreferenceStore.prefs = context.getSharedPreferences("welravo.db", 0);
            PreferenceStore.editor = PreferenceStore.prefs.edit();
            if (Engine.debugLog)
                Log.e("Config.java", "initialize from service");
        } else if (Engine.debugLog)
            Log.e("Config.java", "Already initialize no need to init again");

    }

    public static void setIp(String ip){

        editor.putString("ip", ip);

        // commit blocks until the write finishes, and detectNatType calls setRtpStatus from a
        // background thread.
        editor.commit();
    }

    public static void setLastProxyConfig( boolean isOk) {
        if(editor== null){
            editor = context.getSharedPreferences("welravo.db", 0).edit();
        }
        editor.putBoolean("last_proxy_config", isOk).apply();
    }

    public static String getUserToken() {
        return prefs.getString("user_token", null);
    }

    /**
     * The context only supplies the unknown text for the log line. The real default returned is
     * null, so an unset status reads as null, not as the unknown text.
     */
    public static String getRtpStatus(Context c) {

        if (Engine.debugLog)
            Log.e(logTag, "Geting   "+prefs.getString("rtpStatus", c.getResources().getString(R.string.unknown)));

        return prefs.getString("rtpStatus", null);
    }

    public static void setPort(String port){
        editor.putString("port", port);

        editor.commit();
    }

    public static String getUserId() {
        return prefs.getString("user_id", null);
    }

    public static void setUserToken(String userToken){
        editor.putString("user_token", userToken);

        editor.commit();
    }

    public static String getPhoneNo() {
        return prefs.getString("phone_no", null);
    }

    public static void setUserId(String userId){
        editor.putString("user_id", userId);

        editor.commit();
    }

    public static String getCallId() {
        return prefs.getString("call_id", null);
    }

    public static void setRtpStatus(String rtpStatus){
        editor.putString("rtpStatus", rtpStatus);

        editor.commit();
    }



    public static String getCallAt() {
        return prefs.getString("call_at", null);
    }

    public static void setCallId(String callId){
        editor.putString("call_id", callId);

        editor.commit();
    }

    public static String getFromPhone() {
        return prefs.getString("from_phone", null);
    }

    public static void setCallAt(String callAt){

        editor.putString("call_at", callAt);

        editor.commit();
    }

    public static String getToPhone() {
        return prefs.getString("to_phone", null);
    }

    public static void setFromPhone(String fromPhone){
        editor.putString("from_phone", fromPhone);

        editor.commit();
    }

    public static long getPnDelayMillis() {
        if(prefs== null){
            prefs = context.getSharedPreferences("welravo.db", 0);
        }
        // Returns 0 when no delay has been stored.
        return prefs.getLong("pn_dly_in_millis", 0);
    }

    public static void setToPhone(String toPhone){
        editor.putString("to_phone", toPhone);

        editor.commit();
    }

    public static void setReason( String reason) {
        if (editor == null) {
            editor = context.getSharedPreferences("welravo.db", 0).edit();
        }
        editor.putString("reason", reason).apply();
    }

    public static boolean isLastProxyConfig() {
        if(prefs== null){

            prefs = context.getSharedPreferences("welravo.db", 0);
        }
        // Returns true when the value has never been set.
        return prefs.getBoolean("last_proxy_config", true);
    }



    public static String getIp2() {
        return prefs.getString("ip2", null);
    }

    public static void setIp2(String ip){

        editor.putString("ip2", ip);

        editor.commit();
    }

    public static void setPnDelayMillis(long dly) {
        if (editor == null) {
            editor = context.getSharedPreferences("welravo.db", 0).edit();
        }
        editor.putLong("pn_dly_in_millis", dly).apply();
    }
}
