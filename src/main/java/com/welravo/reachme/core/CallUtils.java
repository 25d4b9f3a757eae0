/*
 * Static helpers behind the calling features: a STUN probe that stores an RTP status, JSON reply
 * checks, phone-number and date formatting, Volley posting with a form-encoded body, a scan of
 * recent call-log entries, and the foreground notifications for incoming and ongoing calls.
 * detectNatType writes its result through PreferenceStore, so PreferenceStore.init must have run
 * first. The two notification methods share one name and picture lookup and one circular-icon
 * step. The incoming notification is posted under id 20, and the ongoing one cancels id 20 and
 * takes over the foreground slot with id 1.
 */
package com.welravo.reachme.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.BitmapCache;
import com.welravo.reachme.activity.InComingCallActivity;
import com.welravo.reachme.net.CachedJsonRequest;
import com.welravo.reachme.net.VolleyManager;
import com.welravo.reachme.request.JsonRequest;
import com.welravo.reachme.service.VoipService;
import de.javawi.jstun.test.DiscoveryTest;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CallUtils {

    /**
     * loadMissedCalls clears this list and refills it on every call. It is a plain public list, so
     * a reader on another thread can see it half filled.
     */
    public static ArrayList<String> missedCallNumbers = new ArrayList<String>();

    private static final String logTag = CallUtils.class.getSimpleName();
    /**
     * Holds only the most recent request; each sendRequest call overwrites it.
     */
    private static CachedJsonRequest pendingRequest;
    private static final String[] countSuffixes = new String[]{"", "K", "M", "B", "T"};

    /**
     * Returns at once and runs the probe on an AsyncTask thread. The result shows up later as the
     * rtpStatus preference: "true" for open access or any cone NAT, "false" for any other result,
     * and the localized unknown text if the probe throws.
     */
    public static void detectNatType(final Context context) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Reset before probing, so readers see the unknown text while the test runs. It
                // stays that way if one of the catch blocks below is reached.
                PreferenceStore.setRtpStatus( context.getResources().getString(R.string.unknown));

                if (Engine.debugLog)
                    Log.e(logTag , "findNatType setRtpStatus!!!!!!!!!!!!!! --------------------"+ PreferenceStore.getRtpStatus(context));

                InetAddress localAddress = null;
                try {

                    // Binds the STUN client to the first non-loopback IPv4 address found on the
                    // device.
                    localAddress = InetAddress.getByName(getLocalIpAddress(true));

                } catch (UnknownHostException e2) {

                    e2.printStackTrace();
                }

                // The STUN server comes from the settings. localAddress is still null here if the lookup
                // failed.
                DiscoveryTest stunClient = new DiscoveryTest(localAddress, 0, com.welravo.instavoice.contacts.AppConfig.getStunHost(), com.welravo.instavoice.contacts.AppConfig.getStunPort());

                try {
                    // Sends STUN requests over the network and blocks until they finish, which is
                    // why this runs off the main thread.
                    de.javawi.jstun.test.DiscoveryInfo discoveryInfo = stunClient.test();
                    if (Engine.debugLog)
                        Log.e(logTag,"STUN!!!!!!!!!!!!!!!!!-----------"+discoveryInfo);

                    // These four outcomes keep a stable public mapping, so "true" means the NAT is
                    // not symmetric.
                    if (discoveryInfo.isOpenAccess() || discoveryInfo.isFullCone()|| discoveryInfo.isRestrictedCone()|| discoveryInfo.isPortRestrictedCone()) {
                        if (Engine.debugLog)
                            Log.e(logTag,"STUN!!!!!!!!!!!!!!!!!-----------Non Symmetric");


                        PreferenceStore.setRtpStatus ("true");

                    }else{
                        if (Engine.debugLog)
                            Log.e(logTag,"STUN!!!!!!!!!!!!!!!!!----------- Symmetric");

                        PreferenceStore.setRtpStatus ("false");

                    }

                } catch (de.javawi.jstun.util.UtilityException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (de.javawi.jstun.attribute.MessageAttributeParsingException e1) {
                    e1.printStackTrace();
                } catch (de.javawi.jstun.header.MessageHeaderParsingException e1) {
                    e1.printStackTrace();
                }

                return null;
            }
        }.execute();

    }



    /**
     * Returns the generic error text when the reply is null or has no error_reason key; otherwise
     * returns the server's own reason.
     */
    public static String getResponseError(JSONObject response, Context context) {
        if (response == null || !response.has(ResponseKeys.errorReasonKey))
            return context.getString(R.string.error_in_response);
        else
            return optString(response, ResponseKeys.errorReasonKey);

    }

    public static boolean isResponseOk(JSONObject response) {
        // A missing status key makes optString return null, and equalsIgnoreCase(null) is false,
        // so the reply counts as not ok.
        return "ok".equalsIgnoreCase(optString(response, ResponseKeys.statusKey));
    }

    /**
     * Unlike JSONObject.optString, which returns an empty string, this returns null when the key
     * is absent.
     */
    public static String optString(JSONObject json, String key) {
        String value = null;
        try {
            value = json.getString(key);
        } catch (JSONException e) {
        }
        return value;
    }


    /**
     * Returns null when json is null, the key is absent, or the value is not a JSON object.
     */
    public static JSONObject getJSONObjectOrNull(JSONObject json, String name) {
        JSONObject object = null;


        if ((json != null) &&
                json.has(name)) {

            try {
                object = json.getJSONObject(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return object;
    }

    public static String formatDateTime(Context context, long timestamp) {
        // The quoted T marks the gap between date and time and is then replaced by two spaces,
        // giving the date, two spaces, then a 12-hour time with its AM/PM marker. The context
        // parameter is never read, so callers such as loadMissedCalls pass null.
        String format = "dd/MM/yy'T'hh:mm a";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(new Date(timestamp)).replace("T", "  ");
    }

    /**
     * Adds a leading plus so the digits parse as a full international number without a default
     * region. The first parse yields the country code, which maps to a region for a second parse.
     * The result is formatted INTERNATIONAL, so a number starting with country code 44 comes back
     * as +44 followed by its national digits in spaced groups.
     */
    public static String formatNumber(String phoneNumber) {

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String withPlus = addPlusPrefix(phoneNumber);
        // falls back to the number as given when it cannot be parsed
        String result = phoneNumber;

        try {
            PhoneNumberUtil.PhoneNumberFormat numberFormat = PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL;

            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(withPlus, "");
            int countryCode = numberProto.getCountryCode();

            String region = phoneUtil.getRegionCodeForCountryCode(countryCode);

            phoneUtil.isValidNumberForRegion(numberProto, region);

            numberProto = phoneUtil.parse(withPlus, region);
            result = phoneUtil.format(numberProto, numberFormat);

        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }

        return result;
    }

    /**
     * Null, empty and already-prefixed numbers are returned unchanged.
     */
    private static String addPlusPrefix(String phoneNumber) {

        if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.startsWith("+"))
            return "+" + phoneNumber;


        return phoneNumber;

    }

    /**
     * Returns null for any VolleyError subclass not listed here.
     */
    public static String getErrorMessage(Context context, VolleyError error) {

        String errorMsg = null;

        // In Volley, NoConnectionError extends NetworkError, so it must be checked before the
        // NetworkError branch to get the internet-connection message.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {

            errorMsg = context.getString(R.string.string_check_internet_connection);

        } else if (error instanceof AuthFailureError) {

            errorMsg = context.getString(R.string.string_auth_error);

        } else if (error instanceof ServerError) {

            errorMsg = context.getString(R.string.string_server_error);

        } else if (error instanceof NetworkError) {

            errorMsg = context.getString(R.string.string_network_error);

        } else if (error instanceof ParseError) {

            errorMsg = context.getString(R.string.json_parse_exception_server_returns_null);

        }

        return errorMsg;


    }

    /**
     * Posts a form-style body instead of raw JSON: the key data holds the URL-encoded JSON text of
     * jsonRequest. The reply goes to listener or errorListener on Volley's delivery thread.
     */
    public static void sendRequest(final Context context, int requestMethodType, String serverUrl, final JsonRequest jsonRequest,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {


        pendingRequest = new CachedJsonRequest(requestMethodType, serverUrl, null, listener, errorListener) {

            @Override
            public byte[] getBody() {

                byte[] encryptedData = null;

                try {
                    // URL encoding leaves only ASCII characters, so the default-charset getBytes
                    // keeps the bytes as encoded. If encoding fails, the body is null.
                    encryptedData = ("data=" + URLEncoder.encode(jsonRequest.toJsonString(), "UTF-8")).getBytes();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return encryptedData;
            }

            @Override
            public String getJsonBody() {
                return null;
            }
        };

        // Caching is turned off so every call reaches the server.
        pendingRequest.setShouldCache(false);

        // 20000 ms timeout with one retry. Volley's DefaultRetryPolicy grows the timeout by
        // timeout times the multiplier, so the retry waits 40000 ms.
        pendingRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));

        VolleyManager.getInstance(context).addToRequestQueue(pendingRequest);


    }

    /**
     * Returns the first matching non-loopback address in interface enumeration order, or an empty
     * string when none matches or when enumeration throws, including a null interface list.
     */
    private static String getLocalIpAddress(boolean useIPv4) {



        try {


            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {

                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

                for (InetAddress addr : addrs) {

                    if (!addr.isLoopbackAddress()) {

                        String sAddr = addr.getHostAddress();


                        // IPv4 dotted text never contains a colon, while IPv6 text always does.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {

                            if (isIPv4)
                                return sAddr;

                        } else {

                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix


                                // For example, fe80::1%wlan0 becomes FE80::1.
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return "";
    }

    /**
     * Keeps only calls logged in the last 20 seconds, newest first. It records just the numbers of
     * missed calls; incoming and outgoing entries are only logged.
     */
    public static void loadMissedCalls(Context context){

        missedCallNumbers.clear();
        String[] projection = new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE};
        long todayCallLong = System.currentTimeMillis();

        // only calls from the last 20 seconds
        String selection = CallLog.Calls.DATE + " > " + (todayCallLong - 20000L);
        Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, selection, null, CallLog.Calls.DATE + " DESC");

        if (Engine.debugLog)
            Log.e(logTag, "Call Durations ---- > " +c.getCount());
        // The count check keeps the do-while from reading an empty cursor, and moveToFirst
        // positions it on the first row before the first read.
        if(c.getCount() > 0) {
            c.moveToFirst();

            do {

                String number = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
                long date = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
                long duration = c.getLong(c.getColumnIndex(CallLog.Calls.DURATION));
                int type = c.getInt(c.getColumnIndex(CallLog.Calls.TYPE));

                if (Engine.debugLog)
                    Log.e(logTag, "CallLogs-----> " + number + "  " + formatDateTime(null, date) + "   " + duration);

                if (type == CallLog.Calls.INCOMING_TYPE) {
                    if (Engine.debugLog)
                        Log.e(logTag, "<-----Incoming Call-----> ");
                } else if (type == CallLog.Calls.OUTGOING_TYPE) {
                    if (Engine.debugLog)
                        Log.e(logTag, "<-----Outgoing Call-----> ");
                } else if (type == CallLog.Calls.MISSED_TYPE) {
                    if (Engine.debugLog)
                        Log.e(logTag, "<-----Missed Call-----> adding number " + number);


                    missedCallNumbers.add(number);
                }

            } while (c.moveToNext());
        }

        // The cursor is closed whether or not any rows were found.
        c.close();

    }

    // Returns "name@picPath" for the given number
    private static String getNameAndPicPath(String num) {
        // Index 0 of the lookup array is the name and index 1 is the picture file name; either may
        // be null.
        String name = "";

        // 0 Name, 1 pic
        String[] name_pic = Engine.getInstance().getNetworkState().getNameAndPic(num);

        if (Engine.debugLog)
            Log.e("Common", "getNameNPic ----> " + name_pic[0] + "  "
                    + name_pic[1]);

        name = (name_pic[0] != null ? name_pic[0] : "");
        String pic = (name_pic[1] != null ? name_pic[1] : null);

        if (pic != null) {
            // Turns the bare file name into a full path inside the app's storage folder for that
            // file.
            pic = AppUtils.getStorageFolder(pic) + File.separator + pic;
            if (Engine.debugLog)
                Log.e("Common", "Full Pic Path----> " + pic);
        }

        // String concatenation turns a null picture into the text null, so with no name and no
        // picture the result is @null.
        return name + "@" + pic;
    }

    /**
     * Resolves the caller to E.164 form for the name and picture lookup but shows the number as
     * passed in when no name is found. Cancel sends a broadcast to NotificationHandler, while
     * Answer and a tap on the body both open InComingCallActivity. The service is put in the
     * foreground with this notification before it is returned.
     */
    public static Notification showIncomingCallNotification(String num, String msg,int id_pic, Context context, VoipService service) {

        String unformattedNum = AppUtils.toE164Number(WelravoApp.getAppContext(), num);
        String name = null;
        String picPath = "";

        String fromWhom = CallUtils.getNameAndPicPath(unformattedNum);
        if (Engine.debugLog)
            Log.e(logTag,"Formated Number " + num+"   Unformat : "+unformattedNum+"    "+ fromWhom);
        if(!TextUtils.isEmpty(fromWhom)){
            String[] nameNpic = fromWhom.split("@");
            name = nameNpic[0];
            picPath = nameNpic[1];
        }

        if (Engine.debugLog)
            Log.e(logTag, "setIncomingCallNotification Name : " + name);
        if (Engine.debugLog)
            Log.e(logTag, "setIncomingCallNotification picPath : " + picPath);

        Bitmap icon = null;
        // An empty path means no stored picture, so the bundled avatar is used.
        if (TextUtils.isEmpty(picPath)) {
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.re_av);
        } else {
            icon = BitmapCache.loadBitmapFromStorage(picPath);
        }

        // toCircleBitmap returns null on any failure, including a null bitmap from storage. The
        // check below then falls back to the avatar, which in that case is not cropped to a
        // circle.
        icon = toCircleBitmap(icon);

        if (icon == null) {
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.re_av);
        }

        int small_resId = R.drawable.icon_small_notification;


        Intent incancelIntent = new Intent(context, VoipService.NotificationHandler.class);
        incancelIntent.setAction("com.welravo.instavoice.nbv2.voip.incancel");
        // The request codes 2, 3 and 7 differ so that each PendingIntent stays separate and one
        // does not replace another.
        PendingIntent pendingIncancelIntent = PendingIntent.getBroadcast(context, 2, incancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent inanswerIntent = new Intent(context, InComingCallActivity.class);
        inanswerIntent.setAction("com.welravo.instavoice.nbv2.voip.inanswer");

        PendingIntent pendingInanswerIntent = PendingIntent.getActivity(context, 3, inanswerIntent, PendingIntent.FLAG_CANCEL_CURRENT);


       int icon_cancel = R.drawable.ic_cancel , icon_call = R.drawable.ic_call;


        NotificationCompat.Builder b = (NotificationCompat.Builder) new NotificationCompat.Builder(
                context).setSmallIcon(small_resId)
                .setLargeIcon(icon).setAutoCancel(false)
                .setContentTitle(TextUtils.isEmpty(name)?num:name)
                .setContentText(
                        context.getResources().getString(R.string.incoming_reachme_call_to) + msg).setDefaults(Notification.DEFAULT_VIBRATE).setPriority(Notification.PRIORITY_MAX);

        b.addAction(
                icon_cancel,
                context.getResources().getString(R.string.cancel),
                pendingIncancelIntent).addAction(
                icon_call,
                context.getResources().getString(R.string.answer),
                pendingInanswerIntent);

        Intent backNotIntent = new Intent(context, InComingCallActivity.class);

        PendingIntent backPendingInanswerIntent = PendingIntent.getActivity(context, 7, backNotIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        b.setContentIntent(backPendingInanswerIntent);
        b.setOngoing(true);


        Notification notification = b.build();

        // Id 20 is the id that showOngoingCallNotification cancels when the call connects.
        service.startForeground(20, notification);

        return notification;

    }

    /**
     * Paints an opaque oval across the whole bounds, then draws the source in SRC_IN mode so that
     * only pixels inside the oval survive. A non-square source therefore becomes an ellipse. The
     * source is recycled, so callers must not use it afterwards, and any exception yields null.
     */
    private static Bitmap toCircleBitmap(Bitmap source){
        try {

            Bitmap result = Bitmap.createBitmap(source.getWidth(),
                    source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas_1 = new Canvas(result);

            final Paint paint_1 = new Paint();
            Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
            RectF rectF = new RectF(rect);


            paint_1.setAntiAlias(true);
            // Clears the canvas to fully transparent so the area outside the oval stays
            // see-through.
            canvas_1.drawARGB(0, 0, 0, 0);
            // Only the alpha of this paint matters for SRC_IN; the red never shows.
            paint_1.setColor(Color.RED);
            canvas_1.drawOval(rectF, paint_1);

            paint_1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas_1.drawBitmap(source, rect, rect, paint_1);
            source.recycle();

            return result;

        } catch (Exception ex) {
            Log.e(logTag,"Unable to get Picture");
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Uses the same name, picture and icon steps as the incoming notification. It has a single
     * exit action that broadcasts the hangup action, and setUsesChronometer makes the notification
     * show elapsed call time.
     */
    public static void showOngoingCallNotification(String num, String msg, VoipService service,  Context context){
        String unformattedNum = AppUtils.toE164Number(WelravoApp.getAppContext(), num);

        String name = null;
        String picPath = "";

        String fromWhom = CallUtils.getNameAndPicPath(unformattedNum);
        if (Engine.debugLog)
            Log.e(logTag,"Formated Number " + num+"   Unformat : "+unformattedNum+"    "+ fromWhom);
        if(!TextUtils.isEmpty(fromWhom)){
            String[] nameNpic = fromWhom.split("@");
            name = nameNpic[0];
            picPath = nameNpic[1];
        }


        if (Engine.debugLog)
            Log.e(logTag, "setOngoinCallNotification Name : " + name);
        if (Engine.debugLog)
            Log.e(logTag, "setOngoinCallNotification picPath : " + picPath);


        Bitmap icon =null;
        if (TextUtils.isEmpty(picPath)) {
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.re_av);

        } else {
            icon = BitmapCache.loadBitmapFromStorage(picPath);
        }

        icon = toCircleBitmap(icon);

        if (icon == null) {
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.re_av);

        }
        int small_resId = R.drawable.icon_small_notification;

        Intent incancelIntent = new Intent(context,VoipService.NotificationHandler.class);
        incancelIntent.setAction("com.welravo.instavoice.nbv2.voip.hangup");
        PendingIntent pendingIncancelIntent = PendingIntent.getBroadcast(context, 5,
                incancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent backNotIntent = new Intent(context, InComingCallActivity.class);

        // Request codes 5 and 6 keep these PendingIntents apart from the incoming-call ones.
        PendingIntent backPendingInanswerIntent = PendingIntent.getActivity(context, 6, backNotIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        NotificationCompat.Builder b = (NotificationCompat.Builder) new NotificationCompat.Builder(
                context).setSmallIcon(small_resId)
                .setLargeIcon(icon).setAutoCancel(false).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(TextUtils.isEmpty(name)?num:name)
                .setContentText(
                        context.getResources().getString(R.string.ongoing_reachme_call_at) + msg).setUsesChronometer(true).setPriority(Notification.PRIORITY_HIGH)

                .addAction(
                        R.drawable.re_ic_call_end,
                        context.getResources().getString(R.string.exit),
                        pendingIncancelIntent);

        b.setContentIntent(backPendingInanswerIntent);




        b.setOngoing(true);

        Notification notification = b.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // replaces the incoming-call notification
        notificationManager.cancel(20);
        // The service stays in the foreground but now under id 1.
        service.startForeground(1, notification);

    }

}
