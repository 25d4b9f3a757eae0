package com.welravo.instavoice.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.RemoteViews;
import com.welravo.helper.FileLogger;
import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.ContactActivity;
import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.InstaVoiceSetupActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.NotificationDisplayBean;
import com.welravo.instavoice.beans.VoiceMailInfoBean;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.CarrierHelper;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.conversation.FrameLayoutPool;
import com.welravo.instavoice.nbv2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for analytics properties and notifications. The public static fields are shared
 * mutable state for the whole process.
 */
public class AppUtils {

    public static boolean enabled=true;
    public static String lastValue = "";
    private static FileLogger logger = new FileLogger();
    public static long lastMsgId = -1L;
    public static final String[] ALPHABET_LABELS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public static ArrayList<String> nameList = new ArrayList<String>();

    public static String vsmsCountSentKey = "IS_MIXPANEL_VSMS_COUNT_SENT";

    public static boolean isInitialized = false;
    public static String cachedValue;
    /**
     * Values are added to the caller's object. If something throws part way, the object comes back
     * with only the keys put before the failure.
     */
    private static JSONObject addVoicemailSuperProps(Context context, JSONObject jsonObject){
        try {
            File customFile = AppUtils.getNameGreetingFile();
            File defaultFile = AppUtils.getWelcomeGreetingFile();
            // The greeting counts as set if either the name greeting or the welcome greeting file
            // exists.
            boolean customGreetingSet = customFile.exists() || defaultFile.exists();

            String phoneNumber = Engine.getInstance().getFrontEnd().getLoginId();
            CarrierHelper carrierHelper = new CarrierHelper();
            String carrier = carrierHelper.getNetworkName(context, phoneNumber);
            String mapped = carrierHelper.describeCarrier(carrier);

            jsonObject.put("Email Notification Enabled", Engine.getInstance().getFrontEnd().isVoiceVerif());
            jsonObject.put("Custom Greeting Set", customGreetingSet);
            jsonObject.put("IV Identified Carrier", mapped);

            MixpanelHelper.getPeople().a("IV Identified Carrier", mapped);

        } catch (Exception ex) {
            if (Engine.debugLog)
                logger.logError("Exception in setMixPanelVoicceMailSuperPropsSignIn "+ex.toString());
            ex.printStackTrace();
        }
        return jsonObject;
    }

    private static JSONObject addPhoneSuperProps(Context context, JSONObject jsonObject, String iv_id) {
        String phoneNumber = Engine.getInstance().getFrontEnd().getLoginId();
        String countryCode = Engine.getInstance().getFrontEnd().getCountryIsd();
        try {
            jsonObject.put("Primary phone number", phoneNumber);

            jsonObject.put("Country code", countryCode);
            MixpanelHelper.getPeople().a("$phone", "\\+"+phoneNumber);
            MixpanelHelper.getPeople().a("Country code", countryCode);
            jsonObject.put("IV_Id", iv_id);

        } catch (Exception ex) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("Exception in setMixPanelSuperPropertiesPhoneNumberSignIn "+ex.toString());
            ex.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Keeps only contact entries whose key is a phone number from the bean list. A contact string
     * that doesn't parse yields an empty object.
     */
    private static JSONObject filterPhoneEntries(List<VoiceMailInfoBean> voiceMailInfoBeanArrayList, String contactString) {
        JSONObject newMap = new JSONObject();

        try {

            JSONObject jsonMap = new JSONObject(contactString);

            for (VoiceMailInfoBean vi :voiceMailInfoBeanArrayList) {
                if (jsonMap.has(vi.getPhone())) {
                    newMap.put(vi.getPhone(), jsonMap.getString(vi.getPhone()));
                }
            }
            // Sets the flag when stored entries were dropped because no bean phone matched them.
            // For example, 3 stored entries with 2 matches leaves 2 entries and sets the flag.
            // Nothing here ever resets it to false.
            if (jsonMap.length() > newMap.length()){
                isInitialized = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newMap;

    }

    /**
     * Delegates to setSuperProperties, which adds the three voicemail properties only when one of
     * them differs from the snapshot. On an exception the input object is returned unchanged.
     */
    private static JSONObject upgradeVoicemailSuperProps(JSONObject superProps, JSONObject jsonObject, Context context){

        try {
            File customFile = AppUtils.getNameGreetingFile();
            File defaultFile = AppUtils.getWelcomeGreetingFile();
            boolean customGreetingSet = customFile.exists() || defaultFile.exists();

            jsonObject = setSuperProperties(Engine.getInstance().getFrontEnd().isVoiceVerif(), customGreetingSet, context, superProps, jsonObject);

        } catch (Exception ex) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError("Exception in upgradeVoiceMailSuperProps "+ex.toString());
            ex.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Only fills in properties the stored snapshot lacks. Keys already present are left out of the
     * returned object.
     */
    private static JSONObject upgradePhoneNumberProps(JSONObject superProps, JSONObject props, String iv_id) {
        boolean phoneFound = false;
        boolean ivIdFound = false;

       String phoneNumber = Engine.getInstance().getFrontEnd().getLoginId();
       String countryCode = Engine.getInstance().getFrontEnd().getCountryIsd();

       // A null or empty snapshot counts as having neither key, so phone, country code and IV_Id
       // are all written.
       if (superProps != null && superProps.length() > 0) {
           if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("Super properties found during Upgrade "+superProps);
           if (superProps.has("Primary phone number")) phoneFound = true;
           if (superProps.has("IV_Id")) ivIdFound = true;
       }

        try {
            if (!phoneFound) {
                props.put("Primary phone number", phoneNumber);
                props.put("Country code", countryCode);
                MixpanelHelper.getPeople().a("$phone",phoneNumber);
                MixpanelHelper.getPeople().a("Country code", countryCode);
            }
            if (!ivIdFound) {
                props.put("IV_Id", iv_id);
            }

        } catch (Exception ex) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError("Exception in upgradePhoneNumber "+ex.toString());
            ex.printStackTrace();
        }
        return props;
    }

    private static JSONObject setSuperProperties(boolean voiceMailStatus, boolean customGreetingSet, Context context, JSONObject superProperties,JSONObject newProperties) {
        try {
            String phone = Engine.getInstance().getFrontEnd().getLoginId();
            boolean modified = false;
            CarrierHelper carrierHelper = new CarrierHelper();
            String carrier = carrierHelper.getNetworkName(context, phone);
            // A null snapshot counts as changed, so all three properties are written. A stored
            // value of the wrong type makes getBoolean/getString throw, and then none of the three
            // are written.
            if (superProperties != null) {
                // A property counts as changed when it is missing or differs from the current value
                if (!superProperties.has("Email Notification Enabled") || (superProperties.getBoolean("Email Notification Enabled") != voiceMailStatus)) {
                    modified = true;
                }

                if (!superProperties.has("Custom Greeting Set") || (superProperties.getBoolean("Custom Greeting Set") != customGreetingSet)) {
                    modified = true;
                }

                if (!superProperties.has("IV Identified Carrier") || !(superProperties.getString("IV Identified Carrier").equals(carrier))) {
                    modified = true;
                }
            } else {
                modified = true;
            }
            if (modified) {
                newProperties.put("Email Notification Enabled", voiceMailStatus);
                newProperties.put("Custom Greeting Set", customGreetingSet);
                newProperties.put("IV Identified Carrier", carrier);
                MixpanelHelper.getPeople().a("IV Identified Carrier", carrier);
            }
        } catch (Exception e) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError("Exception while setting super properties "+e.toString());
            e.printStackTrace();
        }
        return newProperties;
    }

    /**
     * Send sign up/sign in event to mixpanel.
     * @param validationType Int
     * @param isAutomatic boolean
     * @param context Context
     * @param countryIso String
     * @param timeTakenOTP long
     * @param eventName String
     * @param number String
     * @param areResults boolean
     */
    public static void sendSignUpEvent(int validationType, boolean isAutomatic, Context context, String countryIso, long timeTakenOTP, String eventName, String number, boolean areResults) {
        try {
            String validationMethod = "";
            String validationCodeEntry = " NA";
            String iv_id = Engine.getInstance().getFrontEnd().getIvUserIdStr();

            // The call is skipped while the user id is still "-1".
            if (!iv_id.equals("-1")){
                MixpanelHelper.getMixpanel().a(iv_id,(String)null);
            }

            // Only types 0 and 1 record automatic versus manual entry. Types 2, 4 and 5 keep "
            // NA", and any other type leaves the method empty. The leading spaces are part of the
            // values sent.
            switch (validationType) {
                case 0:
                case 1:
                    validationMethod = "Server SMS";
                    if (isAutomatic) {
                        validationCodeEntry = " Automatic";
                    } else {
                        validationCodeEntry = " Manual";
                    }
                    break;

                case 2:
                    validationMethod = "Self SMS";
                    break;

                case 3:
                    validationMethod = "OBD";
                    validationCodeEntry = " Manual";
                    break;

                case 4:
                    validationMethod = "Sim";
                    break;

                case 5:
                    validationMethod = "password";
                    break;
            }

            int nonPrimaryCount = AppUtils.countNonPrimaryContacts();
            JSONObject propertiesJSON = new JSONObject();
            propertiesJSON.put("Primary phone number", Engine.getInstance().getFrontEnd().getLoginId());
            propertiesJSON.put("IV_Id", iv_id);

            // The secondary number count is attached only for the "Secondary Number Added" event.
            if ("Secondary Number Added".equals(eventName)) {
                propertiesJSON.put("Secondary Phone Number Count", nonPrimaryCount);
            }
            // Register super properties
            registerMixPanelSuperProperties(eventName, propertiesJSON, context);

            JSONObject signInupJSON = new JSONObject();
            signInupJSON.put("Country code", countryIso);
            signInupJSON.put("Phone number", number);
            signInupJSON.put("Validation Method", validationMethod);
            signInupJSON.put("Validation Code Entry", validationCodeEntry);
            // Milliseconds become whole seconds by integer division, e.g. 4500 becomes 4. Zero and
            // negative values are sent unchanged.
            signInupJSON.put("Time Taken for OTP", (timeTakenOTP > 0)?timeTakenOTP/1000:timeTakenOTP);

            // Send MixPanel Event
            sendMixpanelUserProperties(eventName, signInupJSON, context);

            // Only for sign in and sign up events
            if ("Sign in".equals(eventName) || "Sign up".equals(eventName)){
                // Uses the first account name that matches the email pattern, or null if none
                // does.
                String email = null;
                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                Account[] accounts = AccountManager.get(context).getAccounts();
                for (Account account : accounts) {
                    if (emailPattern.matcher(account.name).matches()) {
                        email = account.name;
                        break;
                    }
                }
                initMixpanelProperties(areResults, email);
            }

            // The sign-up date is stamped from the current time, formatted as UTC.
            if ("Sign up".equals(eventName)) {
                MixpanelHelper.getPeople().a("Sign up Date", formatDateUtc(System.currentTimeMillis()));
            }
            if ("Secondary Number Added".equals(eventName)) {
                MixpanelHelper.getPeople().a("Secondary Phone Number Count", Integer.valueOf(nonPrimaryCount));
            }

            AppUtils.enableFlagIfRelease();

        } catch (Exception e) {
            if (Engine.debugLog)
                logger.logError("Exception in sendSignUpEvent "+e.toString());
            e.printStackTrace();
        }
   }

    public static void storeMessageRevoke(long messageId, boolean isRevoke) {
        try {
            AppConfig config = Engine.getInstance().getFrontEnd();
            // The read-modify-write of the stored JSON runs under the config lock so concurrent
            // calls don't lose each other's entries. Entries are keyed by message id, so a
            // repeated id replaces the earlier entry.
            synchronized (config.getLockObject()){
                JSONObject messageObj = null;
                String revokeJsonString = config.getWithdrawDeleteMsgs();
                // A null or empty stored string starts a fresh object. A stored string that
                // doesn't parse throws JSONException, and nothing is written.
                if (!TextUtils.isEmpty(revokeJsonString)) {
                    messageObj = new JSONObject(revokeJsonString);
                }
                if (messageObj == null) {
                    messageObj = new JSONObject();
                }
                JSONObject messageIdObj = null;
                messageIdObj = new JSONObject();
                messageIdObj.put("MESSAGE_ID", messageId);
                messageIdObj.put("isRevoke", isRevoke);
                messageObj.put(String.valueOf(messageId), messageIdObj);
                config.setWithdrawDeleteMsgs(messageObj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showOutOfMemoryDialog(final Activity activity, final boolean finishActivity) {
        if (activity != null) {
            // The activity must be a BaseActivity, or this cast throws ClassCastException. A null
            // activity shows nothing.
            AlertDialog.Builder alertDialog = ((BaseActivity)activity).getDialogBuilder();
            alertDialog.create();
            alertDialog.setTitle(R.string.app_name);
            alertDialog.setMessage(R.string.out_of_memory_msg);
            alertDialog
                    .setPositiveButton(
                            R.string.dialog_ok_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    if (finishActivity) {
                                        if (activity != null) {
                                            activity.finish();
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .show();
        }
    }

    public static void cancelNotification(Context ctx, int notification_id) {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("cancelNotification : Entered");

        // A null context does nothing.
        if (ctx != null) {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager nMgr = (NotificationManager) ctx
                    .getSystemService(ns);
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo(
                        "cancelNotification : notification_id is " + notification_id);
            nMgr.cancel(notification_id);
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("cancelNotification : Exited");
        }
    }
    /** Method for show message(sms/MC) notifications to user
     * @param ctx
     * @param notificationDisplayBean
     */
    public static void showMessageNotification(Context ctx, NotificationDisplayBean notificationDisplayBean) {
        String displayName = notificationDisplayBean.getDisplayName();
        String contentText = notificationDisplayBean.getContentText();
        String text = notificationDisplayBean.getSummaryText();
        String tickerText = notificationDisplayBean.getTickerContent();
        String imagePath = notificationDisplayBean.getProfilePicPath();
        String thumb_image_path = notificationDisplayBean.getIvImage();
        List<SpannableString> envelopeList = notificationDisplayBean
                .getNotificationList();
        String contact_Id = notificationDisplayBean.getIvUserId();
        Bitmap profilePicBitmap = null;
        int numberOfUsers = notificationDisplayBean.getNumberOfUsers();
        int icon = R.drawable.icon_small_notification_lower;
        PendingIntent contentIntent;
        Intent i = null;
        ArrayList<MessageBean> arrMsg = notificationDisplayBean.getArrMsg();
        String phone_number = notificationDisplayBean.getPhoneNumber();
        notificationDisplayBean.getUserIdMCVSMS();
        int OSVersion = android.os.Build.VERSION.SDK_INT;


        // Any SDK level above HONEYCOMB_MR2 (13) switches to the other small icon.
        if(OSVersion > Build.VERSION_CODES.HONEYCOMB_MR2){
            icon = R.drawable.icon_small_notification;
        }

        // A null or empty summary becomes a single space, so the summary text is never empty.
        if (TextUtils.isEmpty(text)) {
            text = " ";
        }
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logInfo(
                    "setMessageNotification : displayName " + displayName
                            + ", contentText " + contentText + ", tickerText "
                            + tickerText + ", summary " + text);
        }

        try {
            imagePath = AppUtils.getStorageFolder(imagePath)
                    + File.separator + imagePath;
            profilePicBitmap = loadBitmapFile(imagePath);
            // The default icon replaces the profile picture when more than one user is involved or
            // the file gave no bitmap.
            if (profilePicBitmap == null || numberOfUsers != 1) {
                profilePicBitmap = BitmapFactory.decodeResource(
                        ctx.getResources(), R.drawable.icon_top_left);
            }
        } catch (OutOfMemoryError oe) {
            BitmapCache.resetCaches();
            System.gc();
            profilePicBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
            profilePicBitmap = null;
        }
        i = new Intent();
        Boolean isVoIP = Engine.getInstance().getFrontEnd().getVoipEnabled() == 1;
        // A single sender with a last message of "vsms" opens tab 0 and "mc" opens tab 1. A single
        // sender with a user id opens that conversation. Anything else opens tab 2.
        if (numberOfUsers == 1 && "vsms".equals(
                notificationDisplayBean.getLastMessageType())) {
            i.putExtra("selectedTab", mapSetting(0, isVoIP));
            i.setClass(ctx, HomeActivity.class);
        } else if (numberOfUsers == 1 && "mc".equals(
                notificationDisplayBean.getLastMessageType())) {
            i.putExtra("selectedTab", mapSetting(1, isVoIP));
            i.setClass(ctx, HomeActivity.class);
        } else if (numberOfUsers == 1 && contact_Id != null
                && !TextUtils.isEmpty(contact_Id)) {

            FrameLayoutPool.resetCount();

            i.setClass(ctx, ConversationActivity.class);
            i.putExtra("IS_NOTIFY_CLICK", true);
            i.putExtra("IV_USER_ID", contact_Id);
        } else {
            i.putExtra("selectedTab", mapSetting(2, isVoIP));

            i.setClass(ctx, HomeActivity.class);
        }

        // Every PendingIntent here uses request code 0 with FLAG_UPDATE_CURRENT. A later call with
        // a filter-equal intent (same target class and action, extras ignored) replaces the extras
        // of the one already posted.
        contentIntent = PendingIntent.getActivity(ctx, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView = null;

        // The custom layout is built only on API 14 and 15. On other versions setContent receives
        // null.
        if (OSVersion == 14 || OSVersion == 15) {// android 4.0.3(15) and 4.0(14)
            contentView = new RemoteViews(ctx.getPackageName(),
                    R.layout.custom_notification);
            contentView
                    .setCharSequence(R.id.notification_header, "setText",
                            displayName);
            contentView.setCharSequence(R.id.notification_body, "setText",
                    contentText);
            contentView.setCharSequence(R.id.notification_time, "setText", "");

        }

        NotificationCompat.Builder builder = null;

        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logDebug(
                    "setMessageNotification : thumb file path "
                            + thumb_image_path);
        }
        builder = new NotificationCompat.Builder(ctx).setContent(contentView)
                .setSmallIcon(icon).setContentTitle(displayName)
                .setTicker(tickerText).setLargeIcon(profilePicBitmap)
                .setContentText(contentText);

        // More than one line uses the inbox style with one row per line. One line or none uses big
        // text with contentText.
        if (envelopeList != null && envelopeList.size() > 1) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(displayName);
            inboxStyle.setSummaryText(text);
            for (SpannableString envolope : envelopeList) {
                inboxStyle.addLine(envolope);
            }
            builder.setStyle(inboxStyle);

        } else {
            // Create a bigTextStyle and apply it to our builder.
            NotificationCompat.BigTextStyle rightBigTextStyle = new NotificationCompat.BigTextStyle();
            rightBigTextStyle.bigText(contentText).setBigContentTitle(
                    displayName);
            builder.setStyle(rightBigTextStyle);

        }
        TaskStackBuilder.create(ctx).addNextIntent(i);

        builder.setContentIntent(contentIntent);

        /**
         * Listen and Missed Call action code
         */
        if ("mc".equals(
                notificationDisplayBean.getLastMessageType()) ||
                "vsms".equals(
                        notificationDisplayBean.getLastMessageType())) {
            //Missed Call (notification call icon)
            PendingIntent pCall = createCallIntent(phone_number, ctx);
            Intent listenIntent = new Intent();
            if ("vsms".equals(
                    notificationDisplayBean.getLastMessageType())) {
                String listenHint = ctx.getResources().getString(
                        R.string.notification_missedcall_listen);
                listenIntent.setClass(ctx, HomeActivity.class);
                listenIntent.putExtra("selectedTab", mapSetting(0, isVoIP));
                listenIntent.putExtra("playLastMessage", true);
                // For "vsms" the bean must carry at least one message, or get(0) throws. That
                // exception is not caught in this method.
                listenIntent.putExtra("MSG_id", arrMsg.get(0).getMessageId());
                listenIntent.setAction("notification");
                // Intents that differ only in extras count as the same PendingIntent, so with
                // request code 0 and FLAG_UPDATE_CURRENT this would overwrite the content intent's
                // extras. A unique action per call keeps this listen intent separate.
                listenIntent.setAction(Long.toString(System.currentTimeMillis()));
                PendingIntent listenPendingIntent = PendingIntent.getActivity(ctx, 0, listenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.listen, listenHint,
                        listenPendingIntent);
            } else {
                String sendMCVSMS = ctx.getResources().getString(
                        R.string.notification_missedcall_send_text);
                listenIntent.setClass(ctx, ConversationActivity.class);
                listenIntent.putExtra("IV_USER_ID", notificationDisplayBean.getUserIdMCVSMS());
                PendingIntent sendMCVSMSPendingIntent = PendingIntent
                        .getActivity(ctx, 0, listenIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.conversation, sendMCVSMS,
                        sendMCVSMSPendingIntent);
            }


            builder.addAction(
                    R.drawable.call,
                    ctx.getResources().getString(R.string.missed_call_call),
                    pCall);

        }

        // The light turns on for 1000 ms and off for 2000 ms.
        builder.setLights(4, 1000, 2000);

        // This notification is marked as the summary of its group.
        builder.setGroup("group")
                .setGroupSummary(true);


        // The sound is attached only when the bean is marked visible.
        if (notificationDisplayBean.visible) {
            Uri soundUri = Uri.parse("android.resource://" + ctx.getPackageName() + "/2131165185");
            builder.setSound(soundUri);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);
        // The fixed id 555 means each call replaces the previous message notification instead of
        // adding another one.
        notificationManager.notify(555, builder.build());

        //code for android wearable notification
        if (OSVersion >= Build.VERSION_CODES.KITKAT && arrMsg != null && arrMsg.size()>0) {
            sendWearableNotifications(ctx, arrMsg, profilePicBitmap,notificationManager);
        }


    }

    public static void showNewFriendNotification(Context ctx, String contentText,String displayName, String imagePath, int notification_id, boolean openContactActivity,String contact_Id){
        PendingIntent contentIntent;
        Bitmap profilePicBitmap = null;
        int icon = R.drawable.icon_small_notification_lower;
        Intent i = new Intent();
        i.setClass(ctx, ContactActivity.class);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without a contact to open, or with an empty id, IV_USER_ID is still sent, as an empty
        // string.
        if(openContactActivity && !TextUtils.isEmpty(contact_Id)){
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().logInfo("setNotification() : ivUserId is :"+contact_Id);
            }
            i.putExtra("IV_USER_ID",contact_Id);
            contentIntent = PendingIntent.getActivity(ctx, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else{
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().logInfo("setNotification() : ivUserId is null.");
            }
            i.putExtra("IV_USER_ID","");
            contentIntent = PendingIntent.getActivity(ctx, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        int OSVersion = android.os.Build.VERSION.SDK_INT;
        if(OSVersion > Build.VERSION_CODES.HONEYCOMB_MR2){
            icon = R.drawable.icon_small_notification;
        }

        RemoteViews contentView = null;
        if (OSVersion == 14 || OSVersion == 15) {// android 4.0.3(15) and 4.0(14)
            contentView = new RemoteViews(ctx.getPackageName(),
                    R.layout.custom_notification);
            contentView
                    .setCharSequence(R.id.notification_header, "setText",
                            displayName);
            contentView.setCharSequence(R.id.notification_body, "setText",
                    contentText);
            contentView.setCharSequence(R.id.notification_time, "setText", "");
        }

        try {
            imagePath = getStorageFolder(imagePath)
                    + File.separator + imagePath;
            profilePicBitmap = loadBitmapFile(imagePath);
            if (profilePicBitmap == null) {
                profilePicBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_top_left);

            }
        } catch (OutOfMemoryError oe) {
            BitmapCache.resetCaches();
            System.gc();
            profilePicBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx).setContent(contentView)
                .setSmallIcon(icon)
                .setContentTitle(displayName)
                .setTicker(ctx.getResources().getString(R.string.notification_new_friend_ticker, displayName))
                .setLargeIcon(profilePicBitmap)
                .setContentText(contentText);

        TaskStackBuilder.create(ctx).addNextIntent(i);

        builder.setContentIntent(contentIntent);

        builder.setLights(4, 1000, 2000);
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = builder.build();

        // The sound is set on the built Notification, so it is applied even though the builder
        // sets none.
        Uri soundUri = Uri.parse("android.resource://" + ctx.getPackageName() + "/2131165185");
        notification.sound = soundUri;

        notificationManager.notify(notification_id, notification);
    }

    public static void showActivationNotification(Context ctx, String phoneNumber, boolean success){
        PendingIntent contentIntent;
        Intent i = new Intent();
        i.setClass(ctx, InstaVoiceSetupActivity.class);
        i.putExtra("ph_number", Engine.getInstance().getFrontEnd().getLoginId());
        i.putExtra("country_code", Engine.getInstance().getFrontEnd().getLoginId());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contentIntent = PendingIntent.getActivity(ctx, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
        String title = null, message = null;
        if(success){
            builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_check_circle));
            title = ctx.getString(R.string.notif_activation_success);
            message = ctx.getString(R.string.notif_activation_success_msg,phoneNumber);
        }
        else{
            builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_error_circle));
            title = ctx.getString(R.string.activation_failed);
            message = ctx.getString(R.string.notif_activation_failed_msg);
        }

        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(contentIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);
        Notification notification = builder.build();
        // Auto-cancel removes the notification when tapped. Lights and vibration use the defaults,
        // with the sound given separately.
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        Uri soundUri = Uri.parse("android.resource://" + ctx.getPackageName() + "/2131165185");
        notification.sound = soundUri;
        notification.defaults  = Notification.DEFAULT_LIGHTS| Notification.DEFAULT_VIBRATE;
        // The fixed id 777 means a newer activation notification replaces the previous one.
        notificationManager.notify(777, notification);
    }
    }
