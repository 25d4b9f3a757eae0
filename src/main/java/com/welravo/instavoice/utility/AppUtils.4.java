package com.welravo.instavoice.utility;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.reqbean.ContactIdList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for image thumbnails, image-message JSON, phone number handling and call-log
 * suggestions. It keeps one shared static cache of call-log beans.
 */
public class AppUtils {

    /**
     * 27 section labels, with "#" at index 0 followed by A to Z.
     */
    public static final String[] ALPHABET_LABELS = new String[]{
            "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z"};

    public static boolean enabled = true;
    private static FileLogger logger = new FileLogger();

    public static Uri captureUri = null;


    public static int INCOMING_CALL_TYPE = 1;
    public static int MODE_TWO = 2;

    public static ArrayList<Long> callIds = new ArrayList<>();

    private static ArrayList<BaseBean> baseBeans = new ArrayList<BaseBean>();

    public static String vsmsCountSentKey =  "IS_MIXPANEL_VSMS_COUNT_SENT";

    public static long lastSyncTime = 0;

    public static String createThumbnail3(String srcImgPath) {
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            logRequiredPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            return null;
        }
        String imgName = null;
        FileInputStream fi = null;
        BitmapFactory.Options options = null;
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        File thumbImgFile = null;
        try {
            fi = new FileInputStream(srcImgPath);
            options = new BitmapFactory.Options();

            // The first pass fills only the dimensions in options. The full decode below reads
            // from the path, not from fi.
            options.inJustDecodeBounds = true;
           BitmapFactory.decodeStream(fi, null, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, 250);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;


            imgName = buildThumbnailName(srcImgPath);



            thumbImgFile = new File(AppUtils.getTempFileDir(), imgName);

            // Any earlier thumbnail with the same name is deleted first.
            if(thumbImgFile.exists()) {
                try {
                    thumbImgFile.delete();
                    thumbImgFile = null;
                    thumbImgFile = new File(AppUtils.getTempFileDir(), imgName);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }


            // With no downsampling needed, the source bytes are copied unchanged rather than
            // re-encoded as JPEG.
            if(options.inSampleSize == 1) {

                File src_file = new File(srcImgPath);
                FileChannel src = new FileInputStream(src_file).getChannel();
                FileChannel dst = new FileOutputStream(thumbImgFile).getChannel();
                if (dst != null && src != null)
                    dst.transferFrom(src, 0, src.size());
                if(src != null)
                    src.close();
                if(dst != null) {
                    dst.close();
                }
                if (Engine.debugLog)
                    logger.logDebug("createThumbnail() : copied original image to thumbnail");

            } else {
                 bitmap = decodeBitmapFile(srcImgPath, options);
                if (Engine.debugLog)
                    logger.logDebug("createThumbnail() : thumbnail image created");
                // Failures while storing the thumbnail are only printed, not logged as errors
                try {
                    fos = new FileOutputStream(thumbImgFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    if (Engine.debugLog)
                        logger.logDebug("createThumbnail() : thumbnail image stored in " + thumbImgFile.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            if (Engine.debugLog)
                logger.logError("createThumbnail() : Thumbnail exception " + e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (fi != null) {
                    fi.close();
                }

            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Returns null without the write permission or when an error happens before the name is
        // built. Once built, the name is returned whether or not the file was written.
        return imgName;
    }


    public static String buildImageJson(String rcvdJson, long tid, boolean download, Context c) {
        if (Engine.debugLog) {
            logger.logDebug("Image details in Conversation entered " + rcvdJson);
        }

        if (download && !PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            logRequiredPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            return null;
        }

        // Stays null, and is returned as null, when the input or its "img" array cannot be parsed.
        String retJsonStr = null;
        try {
            JSONArray outJsonArray = new JSONArray();
            JSONObject inputJson = new JSONObject(rcvdJson);
            JSONArray inJsonArray = inputJson.getJSONArray("img");
            // These holders live outside the loop, so an element missing url_size, thumb_url_size,
            // thumb_base64, url_height or url_width reuses the previous element's value. Height
            // and width stay -1 only until some element sets them.
            String url = null;
            String thumbUrl = null;
            String thumbFile = null;
            String origFile = null;
            String thumbBase64 = null;
            String url_size = null;
            String thumb_url_size = null;
            int height = -1;
            int width = -1;
            if (inJsonArray != null) {
                int len = inJsonArray.length();
                for (int i = 0; i < len; i++) {
                    // A JSONException here skips only the rest of this element's reads. An output
                    // entry is still built from whatever the holders contain.
                    try {
                        JSONObject inJsonObject = inJsonArray.getJSONObject(i);
                        url = inJsonObject.getString("url");
                        thumbUrl = inJsonObject.getString("thumb_url");
                        if (inJsonObject.has("thumb_base64")) {
                            if(inJsonObject.getString("thumb_base64") != null) {
                                thumbBase64 = inJsonObject.getString("thumb_base64");
                            }

                        }
                        if (inJsonObject.has("url_size")) {
                            url_size = inJsonObject.getString("url_size");

                        }
                        if (inJsonObject.has("thumb_url_size")) {
                            thumb_url_size = inJsonObject.getString("thumb_url_size");

                        }
                        if(inJsonObject.has("url_height")) {
                            height = inJsonObject.getInt("url_height");
                        }
                        if(inJsonObject.has("url_width")) {
                            width = inJsonObject.getInt("url_width");

                        }
                    } catch (JSONException e) {
                        if (Engine.debugLog) {
                            logger.logError("Common() : exception caught " + e);
                        }
                        e.printStackTrace();
                    }
                    thumbFile = "img_" + tid + "_th_" + i + ".jpg";
                    // For tid 42 and index 0 the names are img_42_th_0.jpg and img_42_0.jpg.
                    origFile = "img_" + tid + "_" + i + ".jpg";
                    if(Engine.debugLog) {
                        logger.logDebug("Image details in Conversation filename " + thumbFile + " " + origFile);
                    }

                    File tempFileName = new File(AppUtils.getTempFileDir(), thumbFile);
                    // The embedded thumbnail is written only when download is true, thumb_base64
                    // is non-empty and no file of that name exists yet. An existing file is never
                    // overwritten.
                    if (!tempFileName.exists() && download && !TextUtils.isEmpty(thumbBase64)) {
                        if(Engine.debugLog) {
                            logger.logDebug("Image details in Conversation got base64 " + thumbBase64);
                        }


                        try {
                            if(!tempFileName.exists()) {
                                byte[] byteArray = Base64.decode(thumbBase64,
                                        Base64.DEFAULT);
                                FileOutputStream fileOutStream = new FileOutputStream(tempFileName);
                                fileOutStream.write(byteArray);
                                fileOutStream.flush();
                                fileOutStream.close();
                            }
                        } catch (IOException e) {
                            if(Engine.debugLog) {
                                logger.logDebug("Excecption " + e.toString());
                            }
                            e.printStackTrace();
                        }
                    }



                    JSONObject outJsonObject = new JSONObject();

                    try {
                        outJsonObject.put("url",url);
                        outJsonObject.put("thumb_url", thumbUrl);
                        outJsonObject.put("thumb_file", thumbFile);
                        outJsonObject.put("orig_file", origFile);
                        // org.json drops a key whose value is null, so url_size and thumb_url_size
                        // are absent until some element supplied them.
                        outJsonObject.put("url_size", url_size);
                        outJsonObject.put("thumb_url_size", thumb_url_size);
                        outJsonObject.put("img_height", height);
                        outJsonObject.put("img_width", width);


                        outJsonArray.put(outJsonObject);
                    } catch (Exception ex) {
                        if (Engine.debugLog) {
                            logger.logError("exception caught " + ex);
                        }
                        ex.printStackTrace();
                    }

                }


            }
            String audioStr = null;

            if (inputJson.has("aud")) {
                audioStr = inputJson.getString("aud");
            }

            JSONObject outJson = new JSONObject();
            outJson.put("img", outJsonArray);

            if(audioStr != null) {
            	// The audio URL string becomes a one-element array. For tid 42 the local path is
            	// <recording dir>/aud_42.wav.
            	String localAudioURL = AppUtils.getRecordingDir() + "/aud_" + tid + ".wav";
                JSONObject audioStrObj = new JSONObject();
            	audioStrObj.put("audioUrl", audioStr);
            	audioStrObj.put("audioPath", localAudioURL);

            	JSONArray audioJsonArray = new JSONArray();
            	audioJsonArray.put(audioStrObj);

                outJson.put("aud", audioJsonArray);
            }

            retJsonStr = outJson.toString();

        } catch (Exception e) {
            if (Engine.debugLog) {
                logger.logError("Common() : exception caught " + e);
            }
            e.printStackTrace();
        }
        if(Engine.debugLog) {
            logger.logDebug("Image details in Conversation " + retJsonStr);
        }
        return retJsonStr;
    }


    /**
     * A null or empty phone or cc returns phone unchanged. Otherwise the characters - + . ^ : and
     * comma are removed.
     */
    public static String stripCountryCode(String phone, String cc) {
        String nationalNumber = phone;
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(cc)) {
            int dailCodeSize = Integer.parseInt(Engine.getInstance().getFrontEnd().getMinPhoneNumberLength());
            int altDailCodeSize = Integer.parseInt(Engine.getInstance().getFrontEnd().getMaxPhoneNumberLength());
            // Stripping relies on one fixed national length. When min and max differ, an empty
            // string is returned instead of the input.
            if (dailCodeSize != altDailCodeSize) {
                return "";
            }
            nationalNumber = phone.replaceAll("[-+.^:,]", "");
            // The country code is stripped only when the length matches exactly. With cc "91" and
            // a length of 10, "+91-98765-43210" becomes "919876543210" (12 = 10 + 2) and then
            // "9876543210".
            if ((altDailCodeSize + cc.length()) == nationalNumber.length() && nationalNumber.startsWith(cc)) {
                nationalNumber = nationalNumber.substring(cc.length());
            }
        }
        return nationalNumber;
    }

    public static String resolveContactName(String userName, String userId, String phoneNumber, String senderIdContacts) {
        String name = userId;
        if (!TextUtils.isEmpty(userName)) {
            name = userName;
        }
        // Contacts are looked up only when there is no name or the name is itself a phone number.
        if (TextUtils.isEmpty(name) || isValidPhoneNumber(name)) {
            Context context = WelravoApp.getAppContext();
            ArrayList<ContactIdList> contactIdLists;
            String contact;
            // "0.0" is treated the same as a missing phone number. In that case the first
            // sender-id contact is used.
            if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.equals("0.0")) {
                name = formatPhoneNumberAs(context, phoneNumber, phoneNumber);
            } else if ((contactIdLists = parseSenderIdContacts(senderIdContacts)) != null && contactIdLists.size() > 0) {
                contact = contactIdLists.get(0).getContact();
                name = formatPhoneNumberAs(context, contact, contact);
            }
        }
        return name;
    }

    public static ArrayList<BaseBean> getCallLogBeans(Context context, boolean isCallLogsSyncCompleted) {
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.READ_CALL_LOG"})) {
            logRequiredPermissions(new String[]{"android.permission.READ_CALL_LOG"});
            return null;
        }

        ArrayList<String> contactList = new ArrayList<String>();
        ArrayList<String> contactListCheckForDuplicates = new ArrayList<String>();
        // 86400000 ms is one day, and times 3 gives 259,200,000, which is within int range. Only
        // calls newer than three days are read.
        long ddt = System.currentTimeMillis() - (86400000 * 3);
        int callType = 2; //type 2: outgoing

        // After sync only the cached beans are pruned of invited contacts. Otherwise the cache is
        // rebuilt from outgoing calls.
        if (isCallLogsSyncCompleted) {
            if(baseBeans != null){
                int i = 0;
                // The index advances only when nothing is removed, because remove shifts the next
                // element into slot i.
                while (i < baseBeans.size()) {
                    // This class only ever adds ProfileBean to baseBeans, so the cast holds.
                    ProfileBean pBean = ((ProfileBean) baseBeans.get(i));
                    if (isContactInvited(pBean.nameSuffix + "", context)) {
                        baseBeans.remove(i);
                    } else {
                        i++;
                    }
                }
            }
        }else{
                if (baseBeans == null) {
                    baseBeans = new ArrayList<BaseBean>();
                }

            baseBeans.clear();

            Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.DATE + ">?", new String[]{Long.toString(ddt)}, null);

            int phoneNumberColumn = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int callTypeColumn = cursor.getColumnIndex(CallLog.Calls.TYPE);
            cursor.getColumnIndex(CallLog.Calls.DATE);

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // SIM country ISO, falling back to the network country ISO
            String networkCountryISO = telephonyManager.getSimCountryIso();
            if (networkCountryISO.length() < 1) {
                networkCountryISO = telephonyManager.getNetworkCountryIso();
            }
            // libphonenumber expects upper-case region codes.
            networkCountryISO = networkCountryISO.toUpperCase();

            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                while (cursor.moveToNext()) {
                    String phoneNumber = cursor.getString(phoneNumberColumn);
                    String callCursorType = cursor.getString(callTypeColumn);
                    String phoneE164Number = toE164Number(context, phoneNumber);

                    if (phoneE164Number != null && Integer.parseInt(callCursorType) == callType) {

                        // The rebuilt list therefore never holds more than one bean.
                        if (baseBeans.size() < 1) {
                            //For phone call

                            ProfileBean callLogProfileBean = getProfileBeanForNumber(phoneNumber, context);

                            // Numbers already flagged (any non-zero ivFlag) and the user's own
                            // login id are skipped.
                            if (callLogProfileBean.ivFlag == 1
                                    || Engine.getInstance().getFrontEnd().getLoginId().equals(callLogProfileBean.nameSuffix)
                                    || callLogProfileBean.ivFlag != 0)
                                continue;
                            Phonenumber.PhoneNumber phoneNumberNew = phoneUtil.parse("+" + phoneE164Number, networkCountryISO);
                            phoneUtil.getNumberType(phoneNumberNew).toString();
                            // Only numbers typed MOBILE, or any number whose region is US, are
                            // kept.
                            if (phoneUtil.getNumberType(phoneNumberNew).toString().compareTo("MOBILE") == 0 || "US".equals(phoneUtil.getRegionCodeForNumber(phoneNumberNew))) {
                                // A number is added to baseBeans only on its second qualifying
                                // outgoing call. The first sighting just records it in
                                // contactList.
                                if (!contactList.contains((String) phoneNumber)) {
                                    contactList.add((String) phoneNumber);
                                } else {
                                    // After the first add the number is in
                                    // contactListCheckForDuplicates, so the remaining passes do
                                    // nothing and each number adds at most one bean.
                                    for (int z = 0; z < contactList.size(); z++) {
                                        if (!contactListCheckForDuplicates.contains((String) phoneNumber)) {
                                            boolean isContactInvitedNew = isContactInvited(phoneE164Number, context);
                                            if (!isContactInvitedNew) {
                                                contactListCheckForDuplicates.add((String) phoneNumber);
                                                baseBeans.add(callLogProfileBean);
                                            }

                                        }
                                    }
                                }
                            }

                        } else {
                            // Stop reading the call log once a bean has been collected
                            break;
                        }
                    }

                }
                contactList.clear();
            } catch (NumberParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        // This is the shared static list itself, so later calls change what callers hold. Returns
        // null without READ_CALL_LOG.
        return baseBeans;
    }

    //callType == 2 -> outgoingCall
    //callType == 1 -> incomingCall

    /**
     * Builds the contact entries of a message: the sender, and the receiver where the
     * message type has one and a receiver id is set.
     *
     * @param bean
     * @param isPayloadShortened
     * @return
     */
    public static ArrayList<ContactIdList> getContactIdList(MessageBean bean, boolean isPayloadShortened) {
        ArrayList<ContactIdList> contactIdLists = new ArrayList<>();
        // A null bean yields an empty list. Otherwise the sender entry is always first.
        if (bean != null) {

            //For sender contact id
            String sendContacList = String.valueOf(bean.getFromIVId());
            ContactIdList contactIdListbean = new ContactIdList();
            contactIdListbean.setType("iv");
            contactIdListbean.setContact(sendContacList);
            // In a shortened payload the sender's contact_id is the login id.
            if (isPayloadShortened)
                contactIdListbean.setContact_id(Engine.getInstance().getFrontEnd().getLoginId());
            contactIdLists.add(contactIdListbean);

            // Messages of type notes, fb, tw and vb get no receiver entry
            String msgType = bean.getMessageType();
            // An empty message type also gets no receiver entry.
            if (!TextUtils.isEmpty(msgType) && !msgType.equalsIgnoreCase("notes") && !msgType.equalsIgnoreCase("fb") && !msgType.equalsIgnoreCase("tw") && !msgType.equalsIgnoreCase("vb")) {
                //For receiver contact id
                String recvContacList = bean.getReceiverId();
                String recvType = bean.getReceiverType();
                if (!TextUtils.isEmpty(recvContacList)) {
                    ContactIdList contactIdListRecv = new ContactIdList();
                    contactIdListRecv.setType(recvType);
                    contactIdListRecv.setContact(recvContacList);
                    if (isPayloadShortened) {
                        // A tel receiver with no calledTo keeps its receiver id as contact_id.
                        // Every other shortened receiver gets calledTo converted to E.164.
                        if (recvType.equals("tel") && TextUtils.isEmpty(bean.calledTo)) {
                            contactIdListRecv.setContact_id(recvContacList);
                        } else {
                            contactIdListRecv.setContact_id(toE164Number(WelravoApp.getAppContext(), bean.calledTo));
                        }
                    }
                    contactIdLists.add(contactIdListRecv);
                }
            }



        }
        return contactIdLists;
    }
}
