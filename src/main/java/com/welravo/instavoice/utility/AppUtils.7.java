package com.welravo.instavoice.utility;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;
import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.ImageDetailBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.UserContactsNumbersVoipBean;
import com.welravo.instavoice.beans.VoiceMailInfoBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.respbeans.ImageCmprsnRes;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.service.UrlMapDownloadTask;
import com.welravo.instavoice.constants.MessageStats;
import com.welravo.instavoice.views.ProgressWheel;
import com.welravo.reachme.core.PushCallHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    private static FileLogger logger = new FileLogger();
    public static boolean s_enabled = true;
    public static int INCOMING_CALL_TYPE = 1;
    /**
     * "#" comes first, followed by A to Z, for 27 labels in all.
     */
    public static final String ALPHABET_LABELS[] = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
                "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    public static ArrayList<String> imagesToDownload = new ArrayList<String>();
    public static String KEY_MIXPANEL_VSMS_COUNT_SENT = "IS_MIXPANEL_VSMS_COUNT_SENT";

    /**
	 * Queues the carrier logo for download when needed and keeps the stored
	 * logo path in sync with the local file.
	 * 
	 * @param fileName
	 * @param url
	 * @param urlKey
	 * @param imageUrls
	 */
	public static void checkCarrierLogoFile(String fileName, String url,
			String urlKey, HashMap<String, String> imageUrls) {
        // Without read permission this only logs, and imageUrls is left unchanged.
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE})) {
            logRequiredPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE});
        } else {
            File carrLogoFile = new File(Engine.getInstance().getFrontEnd()
                    .getCarrierLogoDir(), fileName);
            // The branch order matters. A URL different from the saved key is refetched whatever
            // is on disk. The same URL is refetched only if the file is missing. A null URL
            // removes the local logo.
            if ((url != null) && (!url.equals(urlKey))) {
                    /*
                     * The URL is not null, but not equal to saved version. Hence fetch it
                     */
                imageUrls.put(fileName, url);
            } else if ((url != null) && (carrLogoFile != null)
                    && (!carrLogoFile.exists())) {
                    /*
                     * this is redundant check. It is incase we do not have the carrier logo locally.
                     */
                imageUrls.put(fileName, url);
            } else if ((url == null) && (carrLogoFile != null)
                    && (carrLogoFile.exists())) {
                    /* Delete this file as not required */

                if (fileName.endsWith("carrier_logo.jpg")) {
                    // The stored path is cleared before the file is deleted.
                    // "carrier_logo_home.jpg" does not end with "carrier_logo.jpg", so the two
                    // suffix checks never overlap. Any other name clears the other-carrier path.
                    Engine.getInstance().getFrontEnd()
                            .setCarrierLogoPath(null);
                } else if (fileName.endsWith("carrier_logo_home.jpg")) {
                    Engine.getInstance().getFrontEnd()
                            .setCarrierLogoHomePath(null);
                } else {
                    Engine.getInstance().getFrontEnd()
                            .setOtherCarrierLogoPath(null);
                }
                carrLogoFile.delete();
            } else if ((url != null) && (url.equals(urlKey))
                    && (carrLogoFile != null) && (carrLogoFile.exists())) {

                // With the same URL and an existing file, the stored path is filled only if it is
                // empty. Names other than the two logo suffixes are left untouched here.
                if (fileName.endsWith("carrier_logo.jpg")
                        && (TextUtils.isEmpty(Engine.getInstance().getFrontEnd()
                        .getCarrierLogoPath()))) {
                    Engine.getInstance().getFrontEnd()
                            .setCarrierLogoPath(carrLogoFile.getAbsolutePath());
                } else if (fileName.endsWith("carrier_logo_home.jpg")
                        && (TextUtils.isEmpty(Engine.getInstance()
                        .getFrontEnd().getCarrierLogoHomePath()))) {
                    Engine.getInstance().getFrontEnd()
                            .setCarrierLogoHomePath(carrLogoFile.getAbsolutePath());
                }
            }
        }

	}

    public static void registerMixPanelSuperProperties(String eventName, JSONObject json, Context ctx) {
        if(Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("invokeMixPanelUserSuperProperties : ENTRY");
        // A null or empty object registers nothing. eventName and ctx are not read here.
        if (json != null && json.length()!=0) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("invokeMixPanelUserSuperProperties : " + json.toString());
            MixpanelHelper.getMixpanel().registerSuperProperties(json);
        } else {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("invokeMixPanelUserSuperProperties : json object is null or empty");
        }
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("invokeMixPanelUserSuperProperties : EXIT");
    }


    /**
     * Any failure while building or sending the event is caught and only printed.
     */
    public static void trackTestServiceEvent(String screenInitiated, boolean isAuto, String service, String uid, Context ctx, String phoneNo) {
        try {
            JSONObject json = new JSONObject();
            String trigger = (isAuto) ? "Auto" : "Manual";
            json.put("Screen Initiated", screenInitiated);
            json.put("Trigger", trigger);
            json.put("Service Tested", service);
            json.put("Number", uid);
            json.put("Phone number", phoneNo);
            sendMixpanelUserProperties("Test The Service Event", json, ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void createCompressedImage2(String url, boolean bWrite,
            boolean bGenerateName, ImageCmprsnRes imageCmpRes) {
        
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            /*
             * We do not have the required permissions
			 */
            logRequiredPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            String imageName;
            FileInputStream fis = null;
            Bitmap rotatedBitmap = null;
            Bitmap bitmap = null;
            Matrix matrix = null;
            int inSampleSize = 1;
		
		    /*
		     * Pick the name of the compressed image.
		     */

            try {
                if (bGenerateName) {
                    // The generated name is the logged-in contact, an underscore and the current
                    // time in milliseconds, with a .jpg suffix.
                    imageName = Engine.getInstance().getFrontEnd().getLoggedInUserContact() + "_" + System.currentTimeMillis() + ".jpg";
                } else {
                    // This takes the last path segment of url. A url with no separator is used
                    // whole.
                    imageName = url.substring(url.lastIndexOf(File.separator) + 1);
                }
                if (Engine.debugLog) {
                    logger.logDebug("createCompressedImage() : imageName for compressed image " + imageName);
                }
                int rotation = 0;
                fis = new FileInputStream(url);
                BitmapFactory.Options optionsForCompression = new BitmapFactory.Options();
                optionsForCompression.inJustDecodeBounds = true;
                // This first pass reads only the dimensions into outWidth and outHeight, so the
                // sample size can be chosen without loading the full image.
                BitmapFactory.decodeStream(fis, null, optionsForCompression);
                int reqWidth = 800;
                // 800 is the target width passed to calculateInSampleSize. BitmapFactory decodes
                // each side at 1/inSampleSize, so a 3200-pixel-wide photo with inSampleSize 4
                // comes out 800 wide.
                inSampleSize = calculateInSampleSize(optionsForCompression, reqWidth);
                optionsForCompression.inSampleSize = inSampleSize;
                // This must be reset before the real decode, otherwise the decode only fills in
                // the dimensions and returns no pixels.
                optionsForCompression.inJustDecodeBounds = false;
                if (Engine.debugLog) {
                    logger.logDebug("createCompressedImage() : inSampleSize " + inSampleSize + " optWidth " + optionsForCompression.outWidth + " optHeight " + optionsForCompression.outHeight);
                }
                bitmap = decodeBitmapFile(url, optionsForCompression);
                ExifInterface exif = new ExifInterface(url);
                // A missing orientation tag reads as 1, meaning no rotation. Only 6, 3 and 8 map
                // to 90, 180 and 270 degrees; every other value is left unrotated.
                int orientation = exif.getAttributeInt(exif.TAG_ORIENTATION, 1);
                // EXIF orientation to rotation in degrees
                if (orientation == 6)
                {
                    rotation = 90;
                } else if (orientation == 3)
                {
                    rotation = 180;
                } else if (orientation == 8)
                {
                    rotation = 270;
                }

                if (rotation != 0) {
                    try {
                        matrix = new Matrix();
                        matrix.postRotate(rotation);
                        if (bitmap != null) {
                            // The rotated copy replaces the source, which is recycled and nulled
                            // at once so only one full bitmap stays alive.
                            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            bitmap.recycle();
                            bitmap = null;
                        }
                    } catch (OutOfMemoryError ex) {
                        System.gc();
                        // Fall back to the unrotated image
                        if (bitmap != null) {
                            rotatedBitmap = bitmap;
                        }
                    }
                }
                if (Engine.debugLog) {
                    logger.logDebug("createCompressedImage() : compressed image created ");
                }
		
			/*
			 * saving the compressed image
			 */
                if (bWrite) {
                    // The name is recorded before the write, so imageSource is set even if writing
                    // the file fails.
                    imageCmpRes.imageSource = imageName;
                    File compressedFile = new File(getPhotoDir(), imageName);
                    FileOutputStream fos = null;
				
				/*
				 * Writting the compressed image
				 */
                    try {
                        fos = new FileOutputStream(compressedFile);
                        if (rotation != 0)
                            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        else
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
					
                        if (Engine.debugLog) {
                            logger.logDebug("createCompressedImage() : compressed image stored in " + compressedFile.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
						
                        if (fis != null)
                            fis.close();
								if (bitmap != null) {
                            bitmap.recycle();
                        }
						
                        if (rotatedBitmap != null) {
                            rotatedBitmap.recycle();
                        }
                    }
                } else {
                    // Without bWrite, the decoded bitmap is handed to the caller through
                    // imageCmpRes.bitmap and is not recycled here.
                    if(rotation!=0){
                        imageCmpRes.bitmap = rotatedBitmap;
                    } else
                        imageCmpRes.bitmap = bitmap;
                }
            } catch (Exception e) {
                if (Engine.debugLog) {
                    logger.logError("createCompressedImage() : Image compression exception " + e.toString());
                }
                e.printStackTrace();
            }
        }

	}

    /**
     * Shows the permission dialog for the given permissions.
     *
     * @param message          The custom message you want to show in the dialog
     * @param permissions      The required permissions you need
     * @param context          The Activity context
     * @param actionAfterGrant Passed on to the dialog
     */
    public static void ensurePermissions(String message, String[] permissions,
                                         Context context, boolean actionAfterGrant) {
        // The last argument to showPermissionDialog is always null here.
        showPermissionDialog(message, permissions, context, actionAfterGrant,
                null);

    }


    public static void countMessageTypes(ArrayList<MsgsRes> sdkResults) {

        final MessageStats msgStats = Engine.getInstance().contactSyncHelper;
        for (MsgsRes msg : sdkResults) {
            MessageBean msgBean = new MessageBean(msg);
            // Only sent messages ("s") are counted here. Every other flow goes to recordUsage. The
            // counters add to the shared stats and are not reset in this method.
            if (msgBean.messageFlow.equals("s")) {
                // Notes and vb messages have their own counters and dates, and they skip the
                // last-sent date update through continue.
                if ("notes".equals(msgBean.messageType)) {
                    msgStats.notesCount++;
                    msgStats.lastNotesDate = formatDateUtc(msgBean.messageDate);
                    continue;
                }
                if ("vb".equals(msgBean.messageType)) {
                    msgStats.vbCount++;
                    msgStats.lastVbDate = formatDateUtc(msgBean.messageDate);
                    continue;
                }
                if (msgBean.messageContentType.equals("t"))
                    msgStats.textMsgCount++;
                else if (msgBean.messageContentType.equals("a"))
                    msgStats.audioMsgCount++;
                else if (msgBean.messageContentType.equals("i"))
                    msgStats.imageMsgCount++;
                // Sent messages of any other content type update the last-sent date even when none
                // of the t, a or i counters changes.
                msgStats.lastSentMsgDate = formatDateUtc(msgBean.messageDate);
            } else {
                recordUsage(msgBean.messageType, msgBean.messageDate);

            }
        }
    }

    public static void autoDownloadIvMsgs2(ArrayList<MsgsRes> msgResPonceList, Context context) {

        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            /*
             * We do not have the required permissions
			 */
            logRequiredPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            // Nothing is auto-downloaded unless Wi-Fi is connected.
            boolean isWifiConnected = isWifiEnabled2(context);
            if (isWifiConnected) {
                ArrayList<String> imageNames = new ArrayList<String>();
                MessageUtils m = Engine.getInstance().getAppState();
                for (MsgsRes bean : msgResPonceList) {
                    String msgContentType = bean.getMsg_content_type();
                    if ("a".equalsIgnoreCase(msgContentType)) {
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().logInfo(
                                    "autoDownloadIvMsgs() : download image " + bean.msgContent);
                        }

                        String msgAttachment = m.getAttachmentPath(m.getMessageById(bean.msgId));
                        File attachmentFile = null;
                        if (msgAttachment != null) {
                            attachmentFile = new File(msgAttachment);
                        }

                        // Audio is downloaded only when there is no stored attachment path or the
                        // file at that path is missing.
                        if (attachmentFile == null || !attachmentFile.exists())
                            MessageUtils.downloadMedia(bean.msgId,
                                    bean.msgContent, bean.msgFlow, context, true, bean.mediaFormat, false,
                                    bean.type);
                    } else if ("i".equalsIgnoreCase(msgContentType)) {
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().logInfo(
                                    "autoDownloadIvMsgs() : download image " + bean.msgContent);
                        }
                        String imageName = (createImageFromMessage(bean.linkedMsgId,
                                bean.msgId, bean.msgContent, true, context)).imageSource;

                        if (!TextUtils.isEmpty(imageName))
                            imageNames.add(imageName);

                        // An image message can also carry audio, which is downloaded separately
                        // when its URL is non-empty.
                        long preParedMsgId = bean.msgId;
                        String rowData = bean.msgContent;
                        String audioUrl = m.parseMessageJson(rowData).getAudioUrl();
                        if (!TextUtils.isEmpty(audioUrl)) {
                            MessageUtils.downloadMedia(preParedMsgId,
                                    audioUrl, null, context, true, bean.mediaFormat, true,
                                    bean.type);
                        }

                    }
                }

                // All collected image names are sent in one batch, and thumbnails are requested.
                if (imageNames.size() > 0) {
                    startImageDownload3(imageNames, context, true);
                }
            }
        }
    }

    /**
     * This is the same as startImageDownload2 without a progress wheel.
     */
    public static void startImageDownload3(ArrayList<String> imagelIst, Context context,
            boolean isThumpNeeded) {
        startImageDownload2(imagelIst, context, isThumpNeeded, null);
    }

    public static void startImageDownload2(ArrayList<String> imagelIst,
            Context context, boolean isThumpNeeded, ProgressWheel progressWheel) {
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            /*
             * We do not have the required permissions
			 */
            logRequiredPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            UrlMapDownloadTask downLoadTask;
            if (Engine.debugLog) {
                logger.logDebug("startImageDownload() : ENTRY ");
            }
            int imageCont = imagelIst.size();
            if (Engine.debugLog) {
                logger.logDebug("startImageDownload() : total imageCount " + imageCont);
            }
            HashMap<String, String> imageUrls = new HashMap<String, String>();
            // More than 20 entries turns off original-image fetching for this call, so only
            // thumbnails are queued. For example, 21 names from startImageDownload3 give
            // thumbnails only.
            if (imageCont > 20 && isThumpNeeded) {
                isThumpNeeded = false;
            }
            MessageUtils m = Engine.getInstance()
                    .getAppState();
		
		/*
		 * Looping every image name and getting their image URIs from the JSON.
		 */
            for (int i = 0; i < imageCont; i++) {
                // A failure while parsing one entry skips only that entry; the rest of the list is
                // still processed.
                try {
                    if (Engine.debugLog) {
                        logger.logDebug("startImageDownload() : imageCount " + i);
                    }
                    String rowData = imagelIst.get(i);
                    ArrayList<ImageDetailBean> lstImageDetailBeans = m.parseMessageJson(rowData).getImageDetailBean();
                    int iSize = lstImageDetailBeans.size();
                    for (int j = 0; j < iSize; j++) {
                        ImageDetailBean imageDetailBean = lstImageDetailBeans.get(j);
                        // Originals are queued only when the name is a bare file name and the file
                        // is absent from both the external image directory and the photo
                        // directory.
                        if (isThumpNeeded && isPlainFileName(imageDetailBean.originalName)) {
                            File originalImagefile = new File(getExternalImageFile(),
                                    imageDetailBean.originalName);
                            if (Engine.debugLog) {
                                logger.logDebug("startImageDownload() : start download original image " + imageDetailBean.originalName);
                            }
                            if (!originalImagefile.exists()) {
                                originalImagefile = new File(getPhotoDir(),
                                        imageDetailBean.originalName);
                                if (!originalImagefile.exists()) {// This file is not in any of the file directories
                                    imageUrls.put(imageDetailBean.originalName, imageDetailBean.originalUrl);
                                    // imagesToDownload is static and shared across calls, and this
                                    // class only adds to it. The contains check keeps each name
                                    // once, while imageUrls, keyed by name, removes repeats within
                                    // a single call.
                                    if (!imagesToDownload.contains(imageDetailBean.originalName)) {
                                        if (Engine.debugLog) {
                                            logger.logDebug("startImageDownload() : added image to download list " + imageDetailBean.originalName);
                                        }
                                        imagesToDownload.add(imageDetailBean.originalName);
                                    } else {
                                        if (Engine.debugLog) {
                                            logger.logDebug("startImageDownload() : image name already found " + imageDetailBean.originalName);
                                        }
                                    }
                                }
                            }
                        }
                        // Thumbnails are queued whenever they are not yet downloaded, even when
                        // originals were turned off above.
                        if (!imageDetailBean.thumbDownloaded && isPlainFileName(imageDetailBean.thumbName)) {
                            imageUrls.put(imageDetailBean.thumbName, imageDetailBean.thumbUrl);
                        }
                    }
                } catch (Exception e) {
                    if (Engine.debugLog) {
                        logger.logError("startImageDownload() : Exception " + e.toString());
                    }
                    e.printStackTrace();
                }
            }
		
		/*
		 * Created a async task that shall download the images at the lower
		 * priority so that UI is not hampered.
		 */
            if (imageUrls.size() > 0) {
                if (Engine.debugLog) {
                    logger.logDebug("startImageDownload() : calling Asynctask " + imageUrls.size() + " images in total to download");
                }
                if (progressWheel != null)
                    downLoadTask = new UrlMapDownloadTask(4, context, progressWheel);
                else
                    downLoadTask = new UrlMapDownloadTask(4, context);
                downLoadTask.execute(imageUrls);
            }
        }
    }

    /**
     * True only for a non-empty name that is not "." or ".." and has no directory part. "img.jpg"
     * passes, while "sub/img.jpg" and "../img.jpg" do not, so File(dir, name) always resolves
     * directly inside dir.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    public static void parseVoiceMailInfoBeans(List<VoiceMailInfoBean> contactsNumbers) {
        if (Engine.debugLog && contactsNumbers != null) {
            for (VoiceMailInfoBean voiceMailInfoBean : contactsNumbers) {
                Log.e("COMMON", "parseVoiceMailInfoBeans -----> " + voiceMailInfoBean.getPhone() + "  " + voiceMailInfoBean.isCountry_voicemail_support() + "   " + voiceMailInfoBean.getEnabled());
            }
        }
        // A null or empty list returns before any stored flag or voicemail info is touched, so the
        // previous values stay.
        if (contactsNumbers == null || contactsNumbers.size() == 0)
            return;
        String loggedInUserContact = Engine.getInstance().getFrontEnd().getLoggedInUserContact();
        JSONObject json = new JSONObject();
        boolean isVoipEnabled = false;
        ArrayList<UserContactsNumbersVoipBean> arrUserVoipContactNum = new ArrayList<UserContactsNumbersVoipBean>(
                contactsNumbers.size());
        for (VoiceMailInfoBean dataBean : contactsNumbers) {
            JSONObject sample = null;
            try {
                sample = new JSONObject();
                sample.put("phone", dataBean.getPhone());
                sample.put("status", dataBean.getStatus());
                sample.put("avs_cnt", dataBean.getAvs_cnt());
                sample.put("mca_cnt", dataBean.getMca_cnt());
                sample.put("real_avs_cnt", dataBean.getReal_avs_cnt());
                sample.put("real_mca_cnt", dataBean.getReal_mca_cnt());
                sample.put("mca_timestamp", dataBean.getMca_timestamp());
                sample.put("avs_timestamp", dataBean.getAvs_timestamp());
                sample.put("new_msg_cnt", dataBean.getNew_msg_cnt());
                sample.put("old_msg_cnt", dataBean.getOld_msg_cnt());

                sample.put("enabled", dataBean.getEnabled());
                sample.put("carrier_country_code", dataBean.getCarrier_country_code());
                sample.put("network_id", dataBean.getNetwork_id());
                sample.put("vsms_node_id", dataBean.getVsms_node_id());
                if (dataBean.getCarrier_info() != null)
                    sample.put("carrier_info", dataBean.getCarrier_info());
                if (dataBean.getUssd_string() != null)
                    sample.put("ussd_string", dataBean.getUssd_string());
                sample.put("country_voicemail_support", dataBean.isCountry_voicemail_support());
                // The JSON is keyed by phone, so a repeated phone keeps only its last entry, while
                // the bean list below still gets one bean per input.
                json.put(dataBean.getPhone(), sample);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UserContactsNumbersVoipBean contactsNumbersVoipBean = new UserContactsNumbersVoipBean();
            contactsNumbersVoipBean.setCountryVMSport(dataBean
                    .isCountry_voicemail_support());
            String phoneNumber = dataBean.getPhone();

            if (Engine.debugLog) {
                Log.e("COMMON", "Checking Carrier : Phone : " + phoneNumber);
            }

            contactsNumbersVoipBean.setContactNumber(phoneNumber);
            contactsNumbersVoipBean.setVmEnabled(dataBean.getEnabled());
            // The number that equals the logged-in contact is marked primary.
            contactsNumbersVoipBean
                    .setPrimary(phoneNumber
                            .equals(loggedInUserContact));

            // ussd_string is parsed as JSON. "network" gives the carrier, and voip counts only
            // when "voip_enabled" is present and true. If parsing fails, the voip setters are not
            // called for this bean.
            if (!TextUtils.isEmpty(dataBean.getUssd_string())) {
                try {
                    JSONObject aJsonObject = new JSONObject(
                            dataBean.getUssd_string());
                    if (aJsonObject != null && aJsonObject.has("network")) {
                        contactsNumbersVoipBean
                                .setCarrier(aJsonObject
                                        .getString("network"));
                        if (Engine.debugLog) {
                            Log.e("COMMON", "Checking Carrier : SetCarrier : " + contactsNumbersVoipBean
                                    .getCarrier());
                        }
                    } else {
                        if (Engine.debugLog) {
                            Log.e("COMMON", "Checking Carrier : Else SetCarrier : " + contactsNumbersVoipBean
                                    .getCarrier());
                        }
                    }
                    if (aJsonObject != null
                            && aJsonObject.has("voip_enabled")
                            && aJsonObject.getBoolean("voip_enabled")) {
                        contactsNumbersVoipBean.setIs_voip_enabled(true);
                        isVoipEnabled = true;
                        contactsNumbersVoipBean.setVoipStatus(true);
                    } else {
                        contactsNumbersVoipBean
                                .setIs_voip_enabled(false);
                        contactsNumbersVoipBean.setVoipStatus(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            arrUserVoipContactNum.add(contactsNumbersVoipBean);
        }
        // Accordingly
        // update
        // the
        // flag
        // if
        // has
        // voip.
        if (isVoipEnabled) {
            Engine.getInstance().getFrontEnd()
                    .setVoipEnabledFlag(1);
            PushCallHandler.initialize(WelravoApp.getAppContext());
        } else {
            Engine.getInstance().getFrontEnd()
                    .setVoipEnabledFlag(0);
        }
        // The flag is written before the contacts and the voicemail info are saved.
        saveVoipEnabledContacts(arrUserVoipContactNum);
        Engine.getInstance().getFrontEnd()
                .setVoiceMailInfo(json.toString());
    }

    public static void trackVoiceMailActivated(boolean action) {
        JSONObject json = new JSONObject();
        try {
            json.put("VoiceMail Activated", action);
            registerMixPanelSuperProperties(null, json, null);
            // The value is set both as a super property and as a people property.
            MixpanelHelper.getPeople().set("VoiceMail Activated", Boolean.valueOf(action));
            enableFlagIfRelease();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static void trackCustomGreetingSet(boolean isDefault, Context ctx) {
        JSONObject json = new JSONObject();
        try {
            json.put("Custom Greeting Set", isDefault);
            registerMixPanelSuperProperties("VoiceMail Setup", json, ctx);
            enableFlagIfRelease();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
