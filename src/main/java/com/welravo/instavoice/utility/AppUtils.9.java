package com.welravo.instavoice.utility;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.welravo.helper.FileLogger;
import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.PopUpImage;
import com.welravo.instavoice.beans.ImageDetailBean;
import com.welravo.instavoice.beans.ImageJsonBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.UserContactsNumbersVoipBean;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.receiver.WearableReplyReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Section labels for an index: "#" sits at index 0, ahead of "A" through "Z", so there are 27
 * entries.
 */
public class AppUtils {
    public static final String[] ALPHABET_LABELS = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    public static boolean enabled = true;
    public static String lastValue = "";
    private static FileLogger logger = new FileLogger();
    public static ArrayList<Long> contactIdList = new ArrayList();
    public static String vsmsCountSentKey = "IS_MIXPANEL_VSMS_COUNT_SENT";
    public static String APP_DIR_NAME = "welravo" + File.separator + "instavoice";
    public static Boolean TRUE_VALUE;
    public static Boolean FALSE_VALUE;
    public static String LEADING_ZEROS_REGEX;
    public static String EMPTY;

    public static String toE164Number(Context context, String phoneNum) {
        return formatPhoneNumberWithFormat(context, phoneNum, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    /**
     * Only the first match of LEADING_ZEROS_REGEX is replaced with EMPTY. A result of exactly "0"
     * becomes the empty string. The country ISO argument is not read here.
     */
    public static String cleanDigits(String primaryCleanNumber, String primaryNetworkCountryIso) {
        String mFreeUsagePhoneNumber = primaryCleanNumber.replaceFirst(LEADING_ZEROS_REGEX, EMPTY);
        if (mFreeUsagePhoneNumber.equals("0")) {
            mFreeUsagePhoneNumber = "";
        }
        return mFreeUsagePhoneNumber;
    }

    /**
     * Returns a calendar for the current instant whose fields are read in UTC rather than the
     * device time zone.
     */
    public static Calendar getUtcCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTime(new Date());
        return calendar;
    }

    /**
     * Builds a map from receiver id to an HTML summary of that conversation. Each message renders
     * as "<b>sender : </b>text<br><br>". If anything throws, the map is returned as far as it was
     * built, possibly empty.
     */
    private static HashMap<String, String> fetchOlderMessages(StringBuffer ids, Context context) {
        HashMap<String, String> messageList = new HashMap();
        try {
            String dbTableName = "MessageTable";
            String[] args = new String[1];
            Engine engine = Engine.getInstance();
            args[0] = engine.getFrontEnd().getLoggedInUserId();
            // ids is pasted into the IN clause as given, so the caller must pass an already
            // comma-separated list of receiver ids.
            String where = "LOGGEDIN_USER_ID =? AND MESSAGE_ID !=0 AND RECEIVER_ID IN (" + ids.toString() + ") AND MSG_TYPE IN (\"iv\",\"vsms\",\"mc\",\"celebrity\")";
            // The inner select keeps only the newest 200 matching rows across all receivers. The
            // outer select orders those rows newest first, breaking ties by MESSAGE_ID.
            ArrayList<MessageBean> conversationList = engine.getAppState().queryMessages(new StringBuilder().append("select * from ").append(dbTableName).append(" where _id in (").append("select _id from ").append(dbTableName).append(" WHERE ").append(where).append(" ORDER BY MESSAGE_DT DESC limit 200 ) order by MESSAGE_DT DESC, ").append(" MESSAGE_ID DESC ").toString(), args);
            if (conversationList != null && conversationList.size() > 0) {
                // Walking the list backwards appends oldest first, so each receiver's summary
                // reads in chronological order.
                for (int i = conversationList.size() - 1; i >= 0; i--) {
                    MessageBean mb = conversationList.get(i);
                    StringBuilder sb = new StringBuilder();
                    if (messageList.containsKey(mb.receiverId)) {
                        sb.append(messageList.get(mb.receiverId));
                    }
                    String startTagName = mb.contentType;
                    // Sent messages are labelled with the localized "you" string. Received ones
                    // use the profile display name, or the raw receiver id when no profile or name
                    // exists.
                    if ("s".equalsIgnoreCase(mb.msgFlow)) {
                        sb.append("<b>").append(context.getResources().getString(R.string.group_display_name_you)).append(" : </b>");
                    } else {
                        ProfileBean profileBean = engine.getNetworkState().getProfile(mb.receiverType, mb.receiverId);
                        if (profileBean == null || profileBean.displayName == null) {
                            sb.append("<b>").append(mb.receiverId).append(" : </b>");
                        } else {
                            sb.append("<b>").append(profileBean.displayName).append(" : </b>");
                        }
                    }
                    // The checks run in a fixed order: image, audio, location annotation, missed
                    // call, plain text. A location annotation therefore wins over a missed-call
                    // type.
                    if ("i".equals(startTagName)) {
                        sb.append(context.getResources().getString(R.string.wear_image_mesg));
                    } else if ("a".equals(startTagName)) {
                        if ("avs".equals(mb.getMessageSubType())) {
                            sb.append(context.getResources().getString(R.string.wear_vsms_mesg));
                        } else {
                            sb.append(context.getResources().getString(R.string.wear_audio_mesg));
                        }
                    } else if (engine.getAppState().isLocationMessage(mb.annotation)) {
                        sb.append(context.getString(R.string.wear_location));
                    } else if ("mc".equals(mb.msgType)) {
                        if ("ring".equals(mb.annotation)) {
                            sb.append(context.getString(R.string.ring_mc_lbl));
                        } else {
                            sb.append(context.getString(R.string.wear_missed_call));
                        }
                    } else {
                        sb.append(mb.content);
                    }
                    sb.append("<br><br>");
                    messageList.put(mb.receiverId, sb.toString());
                }
            }
        } catch (Exception ex) {
            if (Engine.debugLog) {
                WelravoApp.getAppLogger().error("Exception in fetchOlderMessagesFromDB : " + ex.toString());
            }
            ex.printStackTrace();
        }
        return messageList;
    }

    /**
     * userPrimaryNumber must not be null. It counts as primary only when it equals the configured
     * login id.
     */
    public static void trackSelfMissedCall(Context mContext, String userPrimaryNumber, String screenName) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        boolean isPrimaryUser = FALSE_VALUE.booleanValue();
        if (userPrimaryNumber.equals(AppConfig.getInstance().getLoginId())) {
            isPrimaryUser = TRUE_VALUE.booleanValue();
        }
        // Any exception stops the remaining steps, and it is only printed.
        try {
            jsonObject2.put("VoiceMail Activated", true);
            registerMixPanelSuperProperties("Self Missed Call Event", jsonObject2, null);
            MixpanelHelper.getPeople().a("VoiceMail Activated", Boolean.valueOf(true));
            jsonObject.put("Screen Initiated", screenName);
            jsonObject.put("Primary Number", isPrimaryUser);
            jsonObject.put("Phone number", userPrimaryNumber);
            sendMixpanelUserProperties("Self Missed Call Event", jsonObject, mContext);
            enableFlagIfRelease();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when context is null or url is empty. title is used only when a chooser is
     * requested.
     */
    public static void openUrl(Context context, String url, String title, boolean isChooserRequire) {
        if (context != null && !TextUtils.isEmpty(url)) {
            Intent openIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            openIntent.addFlags(268435456);
            if (isChooserRequire) {
                context.startActivity(Intent.createChooser(openIntent, title));
            } else {
                context.startActivity(openIntent);
            }
        }
    }

    /**
     * Clears the background through every setter available on the running API level. setBackground
     * only exists from API 16, so it is guarded. Exceptions are swallowed.
     */
    @SuppressLint({"NewApi"})
    public static void clearBackground(ImageView thumbnailImageView) {
        if (thumbnailImageView != null) {
            try {
                thumbnailImageView.setBackgroundDrawable(null);
                thumbnailImageView.setBackgroundResource(0);
                if (Build.VERSION.SDK_INT >= 16) {
                    thumbnailImageView.setBackground(null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Posts one notification per conversation. Re-posting with the same id replaces the earlier
     * one for that receiver.
     */
    private static void showWearableNotification(MessageBean msgBean, Context context, Bitmap bitmapOriginal, NotificationManagerCompat notificationManager, String missedCallContacts) {
        NotificationCompat.Action playAction;
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        String ringLabel = null;
        String actionLabel = "";
        boolean shouldAllowPlayAction = false;
        // Random request code in 0..499, shared by every PendingIntent built in this call.
        int replyIconId = new Random().nextInt(500);
        int playActionIcon = 0;
        int playIconId = 0;
        PendingIntent playPendingIntent = null;
        if ("i".equals(msgBean.getMessageContentType())) {
            ImageJsonBean imageBean = Engine.getInstance().getAppState().parseImageJson(msgBean.content);
            ringLabel = context.getString(R.string.receive_photo);
            if (!TextUtils.isEmpty(msgBean.caption)) {
                ringLabel = new StringBuilder().append(ringLabel).append(": ").append(msgBean.caption).toString();
            }
            ArrayList<ImageDetailBean> imageDetailBeans = imageBean.getImageDetailBean();
            String uriForPopup = new StringBuilder().append(getExternalImageFile()).append("/").append(imageDetailBeans.get(0).fileName).toString();
            ArrayList<String> imageUrlArray = new ArrayList();
            for (ImageDetailBean imagePath : imageDetailBeans) {
                imageUrlArray.add(new StringBuilder().append(getExternalImageFile()).append("/").append(imagePath.fileName).toString());
            }
            Intent popupIntent = new Intent(context, PopUpImage.class);
            popupIntent.putExtra("imageName", uriForPopup);
            popupIntent.putStringArrayListExtra("imageList", imageUrlArray);
            // A unique action keeps the platform from treating this intent as equal to one from an
            // earlier notification. Otherwise that PendingIntent, with its old extras, would be
            // reused.
            popupIntent.setAction(new StringBuilder().append("").append(System.currentTimeMillis()).toString());
            playPendingIntent = PendingIntent.getActivity(context, replyIconId, popupIntent, 134217728);
            actionLabel = context.getResources().getString(R.string.see_photo);
            playActionIcon = R.drawable.ic_photo;
            bigStyle.bigText(ringLabel);
            shouldAllowPlayAction = true;
            playIconId = R.drawable.wearable_content_images;
        } else if ("a".equals(msgBean.getMessageContentType())) {
            Intent playIntent = new Intent(context, ConversationActivity.class);
            playIntent.putExtra("playLastMessage", true);
            playIntent.putExtra("IV_USER_ID", msgBean.receiverId);
            playIntent.putExtra("BADGE_COUNT", msgBean.badgeCount);
            playIntent.setAction(new StringBuilder().append("").append(System.currentTimeMillis()).toString());
            playPendingIntent = PendingIntent.getActivity(context, replyIconId, playIntent, 134217728);
            shouldAllowPlayAction = true;
            // "avs" audio is labelled as a voice SMS. Any other audio is labelled as a plain audio
            // message.
            if ("avs".equals(msgBean.getMessageSubType())) {
                bigStyle.bigText(context.getResources().getString(R.string.receive_vsms));
            } else {
                bigStyle.bigText(context.getResources().getString(R.string.receive_audio));
            }
            actionLabel = context.getResources().getString(R.string.play_audio);
            playActionIcon = R.drawable.wearable_play;
            playIconId = R.drawable.wearable_content_voice;
        } else {
            // Plain text shows the message content. A ring annotation, a missed-call type or a
            // location annotation replaces it with a fixed label, in that priority.
            ringLabel = msgBean.content;
            if ("ring".equals(msgBean.annotation)) {
                playIconId = R.drawable.ring_receiver_icon_home;
                ringLabel = context.getString(R.string.ring_mc_lbl);
            } else if ("mc".equals(msgBean.msgType)) {
                playIconId = R.drawable.wearable_content_missedcall;
                ringLabel = context.getString(R.string.missed_call);
            } else if (Engine.getInstance().getAppState().isLocationAnnotation(msgBean.annotation)) {
                playIconId = R.drawable.wearable_content_location;
                ringLabel = context.getString(R.string.location);
            }
            bigStyle.bigText(ringLabel);
        }
        Intent viewIntent = new Intent();
        viewIntent.putExtra("IV_USER_ID", msgBean.receiverId);
        viewIntent.setClass(context, ConversationActivity.class);
        viewIntent.setFlags(268435456);
        PendingIntent viewPendingIntent = PendingIntent.getActivity(context, replyIconId, viewIntent, 134217728);
        PendingIntent replyPendingIntent = PendingIntent.getBroadcast(context, replyIconId, new Intent(context, WearableReplyReceiver.class).putExtra("RECEIVER_ID", msgBean.receiverId).putExtra("RECEIVER_TYPE", msgBean.receiverType).setAction("WEARABLE.ACTION_DEMAND"), 134217728);
        String replyLabel = context.getResources().getString(R.string.reply_label);
        String[] wearableReplyChoices = context.getResources().getStringArray(R.array.wearable_reply_choices);
        RemoteInput remoteInput = new RemoteInput.Builder("WEARABLE.EXTRA_VOICE_REPLY").setLabel(replyLabel).setChoices(wearableReplyChoices).build();
        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(R.drawable.wearable_reply, replyLabel, replyPendingIntent).addRemoteInput(remoteInput).build();
        NotificationCompat.Action playAction2 = new NotificationCompat.Action.Builder(playActionIcon, actionLabel, playPendingIntent).build();
        int notificationId = 0;
        String contentTitle = "";
        boolean isGroup = false;
        try {
            ProfileBean profileBean = Engine.getInstance().getNetworkState().getProfile(msgBean.receiverType, msgBean.receiverId);
            if (profileBean == null || profileBean.displayName == null) {
                contentTitle = msgBean.receiverId;
            } else {
                contentTitle = profileBean.displayName;
            }
            // Group ids look like "g123" and give notification id 123. If parsing fails, the id
            // stays 0 and the title keeps whatever was set before the failure.
            if (msgBean.receiverId.startsWith("g")) {
                isGroup = true;
                notificationId = Integer.parseInt(msgBean.receiverId.split("g")[1]);
                // playAction is assigned on every path, including the catch, so it is definitely
                // set below.
                playAction = playAction2;
            } else {
                // Only the last 8 digits fit into an int notification id
                String messageNotificationId = msgBean.receiverId;
                if (msgBean.receiverId.length() > 8) {
                    messageNotificationId = msgBean.receiverId.substring(msgBean.receiverId.length() - 8);
                }
                notificationId = Integer.parseInt(messageNotificationId);
                playAction = playAction2;
            }
        } catch (Exception ex) {
            playAction = playAction2;
            if (Engine.debugLog) {
                WelravoApp.getAppLogger().error("Exception in setNotificationForWearable " + ex.toString());
            }
            ex.printStackTrace();
        }
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        // HTML summaries of other conversations go on a second wearable page.
        if (!TextUtils.isEmpty(missedCallContacts)) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(Html.fromHtml(missedCallContacts));
            Notification secondPage = new NotificationCompat.Builder(context).setStyle(bigTextStyle).build();
            wearableExtender.addPage(secondPage);
        }
        // Wearable actions appear in order play (image or audio only), call (one-to-one only),
        // reply.
        if (shouldAllowPlayAction) {
            wearableExtender.addAction(playAction);
        }
        if (!isGroup) {
            String callAction = context.getResources().getString(R.string.profile_view_call);
            wearableExtender.addAction(new NotificationCompat.Action.Builder(R.drawable.call, callAction, createCallIntent(normalizePhoneNumber(msgBean.phoneNumber), context)).build());
        }
        wearableExtender.addAction(replyAction);
        // Text messages without a ring, missed-call or location annotation get no content icon.
        if (playIconId != 0) {
            wearableExtender.setContentIcon(playIconId).setContentIconGravity(8388611);
        }
        if (Engine.debugLog) {
            WelravoApp.getAppLogger().debug("Wearable notification Id " + notificationId + " content title " + contentTitle);
        }
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon_small_notification).setLargeIcon(bitmapOriginal).addAction(playActionIcon, actionLabel, playPendingIntent).setContentIntent(viewPendingIntent).setStyle(bigStyle).setAutoCancel(true).setGroup("group");
        notiBuilder.setSound(Uri.parse(new StringBuilder().append("android.resource://").append(context.getPackageName()).append("/").append(R.raw.notification).toString())).setContentTitle(contentTitle).setWhen(System.currentTimeMillis()).extend(wearableExtender);
        notificationManager.notify(notificationId, notiBuilder.build());
    }

    /**
     * Adds a "time" field in milliseconds to the caller's object before sending it, so the object
     * is changed. A null object is logged and skipped, and the EXIT line is not logged.
     */
    public static void sendMixpanelUserProperties(String eventName, JSONObject jsonObject, Context context) {
        if (Engine.debugLog) {
            WelravoApp.getAppLogger().debug("invokeMixPanelUserProperties : ENTRY");
        }
        try {
            if (jsonObject != null) {
                jsonObject.put("time", System.currentTimeMillis());
                if (Engine.debugLog) {
                    WelravoApp.getAppLogger().debug("invokeMixPanelUserProperties : " + jsonObject.toString());
                }
                MixpanelHelper.getMixpanel().a(eventName, jsonObject);
            } else {
                if (Engine.debugLog) {
                    WelravoApp.getAppLogger().debug("invokeMixPanelUserProperties : json object is null");
                }
                return;
            }
        } catch (Exception ex) {
            if (Engine.debugLog) {
                WelravoApp.getAppLogger().error("invokeMixPanelUserProperties : Exception " + ex.toString());
            }
            ex.printStackTrace();
        }
        if (Engine.debugLog) {
            WelravoApp.getAppLogger().debug("invokeMixPanelUserProperties : EXIT");
        }
    }

    /**
     * Synchronized so concurrent callers of this method do not lose each other's read-modify-write
     * of the voicemails info JSON. An unknown voicemail_id changes nothing.
     */
    public static synchronized void setVoicemailEnabled(String voicemail_id, boolean enabled) {
        String obj = Engine.getInstance().getFrontEnd().getVoiceMailsInfo();
        if (obj != null) {
            try {
                JSONObject jsonobj = new JSONObject(obj);
                if (jsonobj.has(voicemail_id)) {
                    obj = jsonobj.getString(voicemail_id);
                    if (obj != null) {
                        JSONObject prop = new JSONObject(obj);
                        // The value is discarded. This call throws when "enabled" is missing or
                        // not a boolean, which aborts the whole update before anything is written.
                        prop.getBoolean("enabled");
                        prop.remove("enabled");
                        prop.put("enabled", enabled);
                        jsonobj.remove(voicemail_id);
                        jsonobj.put(voicemail_id, prop);
                        // The in-memory copy and the stored setting are both updated before the
                        // event is posted.
                        Engine.getInstance().getFrontEnd().setVoiceMailsInfo(jsonobj.toString());
                        ContentValues cv = new ContentValues();
                        cv.put("key", "voicemails_info");
                        cv.put("value", jsonobj.toString());
                        cv.put("loggedInId", Long.valueOf(Engine.getInstance().getFrontEnd().getIvUserId()));
                        cv.put("syncFlag", Boolean.valueOf(false));
                        Engine.getInstance().getPermissionHelper().saveSetting(Engine.getInstance().getFrontEnd().getIvUserId(), "voicemails_info", cv);
                        UiEvent evt = new UiEvent();
                        evt.voicemailId = voicemail_id;
                        Engine.getInstance().addEngineEvent2(1, 121, evt);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the stored list with one JSON object keyed by contact number, and each value holds
     * that number's flags. Duplicate numbers keep the last bean. An empty list stores "{}".
     */
    public static void saveVoipEnabledContacts(ArrayList<UserContactsNumbersVoipBean> userContactsNumbersVoipBeans) {
        if (Engine.debugLog) {
            for (UserContactsNumbersVoipBean voipBean : userContactsNumbersVoipBeans) {
                Log.e("Common", "saveVoipEnabledContactNumbers ----> " + voipBean.getContactNumber() + "  " + voipBean.is_voip_enabled() + "  " + voipBean.isVoipStatus() + "  " + voipBean.isCountryVMSport() + "  " + voipBean.isPrimary() + "   " + voipBean.isVmEnabled() + "  " + voipBean.getCarrier() + "  " + voipBean.getNetwork_name());
            }
        }
        JSONObject voipEnabledNumberJson = new JSONObject();
        for (UserContactsNumbersVoipBean voipBean : userContactsNumbersVoipBeans) {
            // A bean that fails to serialize is skipped, and the others are still stored.
            try {
                JSONObject innerJson = new JSONObject();
                innerJson.put("is_voip_enabled", voipBean.is_voip_enabled());
                innerJson.put("contactNumber", voipBean.getContactNumber());
                innerJson.put("isVmEnabled", voipBean.isVmEnabled());
                innerJson.put("isPrimary", voipBean.isPrimary());
                innerJson.put("carrier", voipBean.getCarrier());
                innerJson.put("isCountryVMSport", voipBean.isCountryVMSport());
                innerJson.put("voip_status", voipBean.isVoipStatus());
                innerJson.put("vsms_node_id", voipBean.getVsms_node_id());
                innerJson.put("country_code", voipBean.getCountry_code());
                innerJson.put("network_id", voipBean.getNetwork_id());
                innerJson.put("network_name", voipBean.getNetwork_name());
                voipEnabledNumberJson.put(voipBean.getContactNumber(), innerJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AppConfig iterConfig = Engine.getInstance().getFrontEnd();
        iterConfig.setVoipEnableNumberList(voipEnabledNumberJson.toString());
        if (Engine.debugLog) {
            Log.e("Common", "Save Reply List Array-----------> " + iterConfig.getVoipEnableNumberList());
        }
    }

    /**
     * Logs only in debug builds. Each permission is followed by a comma, including the last.
     */
    public static void logRequiredPermissions(String... permissions) {
        if (Engine.debugLog) {
            StringBuilder sb = new StringBuilder();
            sb.append("Required permission - ");
            for (String permission : permissions) {
                sb.append(permission);
                sb.append(",");
            }
            Engine.getInstance().getLogger().debug(sb.toString());
        }
    }

    /**
     * Width in pixels of the current display metrics, so it changes with orientation.
     */
    public static int getScreenWidth(Context context) {
        int screenSize = context.getResources().getDisplayMetrics().widthPixels;
        if (Engine.debugLog) {
            WelravoApp.getAppLogger().info("getScreenWidthDimen() : Screen Width : " + screenSize);
        }
        return screenSize;
    }

    /**
     * Returns null when storage read permission is missing or when both decode attempts give no
     * bitmap.
     */
    public static Bitmap loadBitmapFile(String path) {
        Bitmap bitmap = null;
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
            logRequiredPermissions("android.permission.READ_EXTERNAL_STORAGE");
        } else {
            // Retry once after freeing caches when decoding runs out of memory
            for (int i = 0; i < 2; i++) {
                try {
                    bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap != null) {
                        break;
                    }
                } catch (OutOfMemoryError e) {
                    BitmapCache.resetCaches();
                    try {
                        // Blocks the calling thread for one second so the cleared caches can be
                        // reclaimed before retrying.
                        Thread.sleep(1000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    if (Engine.debugLog) {
                        AppUtils.logger.logDebug("getBitmapFactoryDecodeFile :: oom occured " + i + " time " + e);
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Format is deviceId-mostSignificantBits-currentMillis. The middle part is a signed long, so
     * it can start with "-" and produce a double dash. The device id must be non-null.
     */
    public static String generateUuid() {
        if (Engine.debugLog) {
            WelravoApp.getAppLogger().debug("getNewUUID : Entered");
        }
        String uuid = new StringBuilder().append(Engine.getInstance().getFrontEnd().getIvUserDeviceId().longValue()).append("-").append(UUID.randomUUID().getMostSignificantBits()).append("-").append(System.currentTimeMillis()).toString();
        if (Engine.debugLog) {
            WelravoApp.getAppLogger().info("getNewUUID() uuid is " + uuid);
        }
        if (Engine.debugLog) {
            WelravoApp.getAppLogger().debug("getNewUUID : Exited");
        }
        return uuid;
    }

    /**
     * month is 0-based like Calendar.MONTH: 0 gives "January" and 11 gives "December". Anything
     * else gives an empty string. Names are always English.
     */
    public static String getMonthName(int month) {
        String monthValue = "";
        switch (month) {
            case 0:
                return "January";
            case 1:
                return "February";
            case 2:
                return "March";
            case 3:
                return "April";
            case 4:
                return "May";
            case 5:
                return "June";
            case 6:
                return "July";
            case 7:
                return "August";
            case 8:
                return "September";
            case 9:
                return "October";
            case 10:
                return "November";
            case 11:
                return "December";
            default:
                return monthValue;
        }
    }

    /**
     * duration is in seconds. Whole days are dropped: 3725 gives "1:02:05", and 90000 (25 hours)
     * gives "1:00:00".
     */
    public static String formatDuration(long duration) {
        long sec = duration % 60;
        long minutes = (duration / 60) % 60;
        long hours = (duration / 3600) % 24;
        return String.format(Locale.ENGLISH, "%d:%02d:%02d", new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(sec)});
    }

    public static String formatPhoneNumber2(Context context, String phone) {
        return formatPhoneNumberInternal(context, phone, PhoneNumberUtil.PhoneNumberFormat.E164, true, false);
    }
}
