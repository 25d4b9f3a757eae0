package com.welravo.instavoice.utility;
import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.EditText;
import com.welravo.helper.FileLogger;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.json.JSONObject;

/**
 * Static helpers with shared mutable state. LEADING_ZEROS_REGEX and EMPTY have no initial value
 * here, so they must be assigned before verifyNumberLength runs; replaceFirst with a null pattern
 * throws.
 */
public class AppUtils {
    public static boolean enabled = true;
    public static String lastValue = "";
    private static FileLogger logger = new FileLogger();

    public static Uri captureUri = null;

    public static String IS_MIXPANEL_VSMS_COUNT_SENT = "IS_MIXPANEL_VSMS_COUNT_SENT";
    public static Boolean walletSelected;
    public static String LEADING_ZEROS_REGEX;
    public static String EMPTY;
    private static BitmapFactory.Options decodeOptions;

    /**
     * There are 27 labels: "#" at index 0, then A to Z at 1 to 26. The index of a letter is ch -
     * 'A' + 1, so 'C' maps to 3.
     */
    public static final String[] ALPHABET_LABELS = new String[]{
            "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z"};

    /**
     * The two try blocks are independent, so a failure while writing the first property set still
     * lets the people properties be written. The value of send is recorded as "VoiceMail
     * Activated" in both sets.
     */
    public static void setDefaultMixpanelProfile(boolean send, String senderId) {
        JSONObject prop = new JSONObject();

        try {
            prop.put("IV Identified Carrier", "NOT SELECTED");
            prop.put("Carrier Supported", "NOT SELECTED");
            prop.put("VoiceMail Activated", send);
            prop.put("Email Notification Enabled", false);
            prop.put("Custom Greeting Set", false);
            prop.put("Last Missed Call Received On", "NEVER");
            prop.put("Last VoiceMail Received On", "NEVER");
            prop.put("Last Message Sent On", "NEVER");
            prop.put("Last Notes Sent On", "NEVER");
            prop.put("Last Vobolo Sent On", "NEVER");
            prop.put("Secondary Phone Number Count", 0);
            MixpanelHelper.getMixpanel().a(prop);


        } catch (Exception exception) {

            exception.printStackTrace();

        }


        try {
            com.mixpanel.android.mpmetrics.j.c $people = MixpanelHelper.getPeople();
            $people.a("$phone", Engine.getInstance().getFrontEnd().getLoginId());
            $people.a("$email", "");
            $people.a("$name", Engine.getInstance().getFrontEnd().getLoginId());
            $people.a("Free Credits Left", Integer.valueOf(0));
            $people.a("Total Friends Count", Integer.valueOf(0));
            $people.a("Total IV Friends Count", Integer.valueOf(0));
            $people.a("IV Identified Carrier", "NOT SELECTED");
            $people.a("Last Missed Call Received On", "NEVER");
            $people.a("Last VoiceMail Received On", "NEVER");
            $people.a("Last Message Sent On", "NEVER");
            $people.a("Last Notes Sent On", "NEVER");
            $people.a("Last Vobolo Sent On", "NEVER");
            $people.a("Secondary Phone Number Count", 0);
            $people.a("Unread VoiceMail Count", 0);
            $people.a("Unread Missed Call Count", 0);
            $people.a("Unread IV Data message count", 0);
            $people.a("Missed Calls Received Count", 0);
            $people.a("Voice Mail Listened", Integer.valueOf(0));
            $people.a("VoiceMail Activated", send);
            $people.a("VoiceMail Received Count", Integer.valueOf(0));
            $people.a("Voice-to-text requested", Integer.valueOf(0));
            $people.a("Voice-to-text received", Integer.valueOf(0));
            $people.a("Rate App Selection", "NOT SELECTED");
            $people.a("Carrier Supported", "NOT SELECTED");
            $people.a("Device Primary Email Id", senderId);
            $people.a("HLR Supported", false);
            // walletSelected has no initial value, so this sends null until something assigns it.
            $people.a("wallet Selected", walletSelected);

            // "Sign up Date" is written only for new users.
            if (AppConfig.getInstance().isNewUser())
                $people.a("Sign up Date", "NEVER");

            $people.a("In-App Billing Supported", "NO");

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * This reports whether the Wi-Fi radio is switched on, not whether a network is connected.
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wifi.isWifiEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only parsing "+" + isdCode + number to E.164 and the leading-zero check decide the result.
     * min, max and countryIso are not consulted. On failure context is cast to BaseActivity, so
     * any other Context throws ClassCastException.
     */
    public static boolean verifyNumberLength(EditText mobileNubmber, int min, int max, String countryIso,
                            Context context, String isdCode) {
        String number = mobileNubmber.getText().toString();
        boolean isVerified = true;

        if (toE164Number(context, "+" + isdCode + number) == null) {
            BaseActivity baseActivity = (BaseActivity) context;
            baseActivity.showToast(context.getResources().getString(
                    R.string.enter_correct_number), 49, false, 0);
            isVerified = false;
        } else if (number.replaceFirst(LEADING_ZEROS_REGEX, EMPTY).equals("0")) {
            BaseActivity baseActivity = (BaseActivity) context;
            baseActivity.showToast(context.getResources().getString(
                    R.string.enter_correct_number), 49, false, 0);
            isVerified = false;
        }

        return isVerified;
    }

    /**
     * This is true only when both passwords are the "-1" sentinel and errorCode is also -1.
     */
    public static boolean isNotSet(String oldPswd, String newPswd, int errorCode) {
        return (("-1".equals(oldPswd) && "-1".equals(newPswd)) && errorCode == -1);
    }

    /**
     * Null or empty input is returned as is. Otherwise the result is a new array of the
     * permissions not granted, in input order, with duplicates kept.
     */
    public static String[] getMissingPermissions(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return permissions;
        }
        List<String> list = new ArrayList<String>();
        for (String permission : permissions) {
            if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(),
                    new String[]{permission})) {
                list.add(permission);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * The list is presized to the total length, so toArray fills the array it is given. Example:
     * {"a"}, {"b","c"} gives {"a","b","c"}. A null element in arrays throws at .length.
     */
    public static String[] concat(String[]... arrays) {
        int length = 0;

        // Calculate the total size
        for (String[] array : arrays) {
            length += array.length;
        }

        // Add each array to the list
        List<String> list = new ArrayList<String>(length);
        for (String[] array : arrays) {
            list.addAll(Arrays.asList(array));
        }

        // Turn the list into an array
        return list.toArray(new String[length]);
    }

    /**
     * Creates a thumbnail of the image at the given path, stores it in the
     * temp folder and returns it
     *
     * @param path Path of image
     *
     * @return Bitmap
     */
    public static Bitmap createThumbnail(String path) {
        // This stays null when the permission is missing or decoding fails, and it is returned
        // that way.
        Bitmap bitmapThumbnail = null;

        // The thumbnail is written to getTempFileDir(), so write access is checked before any
        // decoding.
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            logRequiredPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            return bitmapThumbnail;
        }
        try {
            // Open input stream to file
            FileInputStream is = null;
            FileOutputStream outStream = null;
            BitmapFactory.Options options = null;
            File fileThumbnail = null;

            try {
                is = new FileInputStream(path);

                // Decode the file
                options = new BitmapFactory.Options();
                // The bounds pass reads only the dimensions and allocates no pixels. It consumes
                // is, so the full decode later reads the file again by path.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                options.inSampleSize = calculateInSampleSize(options, 250);
                options.inJustDecodeBounds = false;

                String fileNameThumbnail = buildThumbnailName(path);
                fileThumbnail = new File(getTempFileDir(),
                        fileNameThumbnail);

                // Any existing thumbnail with the same name is deleted so the new one replaces it
                // instead of mixing with stale bytes.
                if (fileThumbnail.exists()) {
                    try {
                        fileThumbnail.delete();
                        try {
                            fileThumbnail = new File(getTempFileDir(),
                                    fileNameThumbnail);
                        } catch (Exception e) {
                            e.printStackTrace();
                            fileThumbnail = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // inSampleSize 1 means no downscaling. In that case the original bytes are copied
                // unchanged, keeping the source format instead of recompressing.
                if (options.inSampleSize == 1) {
                    bitmapThumbnail = loadBitmapFile(path);

                    // No scaling needed, copy the original image as the thumbnail
                    File fileOriginal = new File(path);
                    FileChannel source = new FileInputStream(fileOriginal).getChannel();
                    FileChannel destination = new FileOutputStream(fileThumbnail).getChannel();
                    if (destination != null && source != null) {
                        // This copies source.size() bytes into the destination, starting at
                        // position 0.
                        destination.transferFrom(source, 0, source.size());
                    }
                    if (source != null) {
                        source.close();
                    }
                    if (destination != null) {
                        destination.close();
                    }
                    if (Engine.debugLog) {
                        logger.logDebug("createThumbnail() : copied original image to thumbnail");
                    }
                } else {
                    bitmapThumbnail = decodeBitmapFile(path, options);
                    if (Engine.debugLog) {
                        logger.logDebug("createThumbnail() : thumbnail image created");
                    }
                    // Write out the thumbnail
                    try {
                        outStream = new FileOutputStream(fileThumbnail);
                        // Scaled thumbnails are always stored as JPEG at quality 90, whatever the
                        // source format.
                        bitmapThumbnail.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                        if (Engine.debugLog) {
                            logger.logDebug("createThumbnail() : thumbnail image stored in " + fileThumbnail.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                if (Engine.debugLog) {
                    logger.logError("createThumbnail() : Thumbnail exception " + e.toString());
                }
                e.printStackTrace();
            } finally {
                // An exception from flush or close here goes to the outer catch, and the bitmap
                // already decoded is still returned.
                if (outStream != null) {
                    outStream.flush();
                    outStream.close();
                }
                if (is != null) {
                    is.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapThumbnail;
    }


    /**
     * Decodes the image at the given path and scales it to the given size
     *
     * @param path Path of image
     *
     * @return Bitmap
     */
    public static Bitmap getScaledBitmap(String path, int width, int height) {
        // This needs READ_EXTERNAL_STORAGE and returns null without it. The output is exactly
        // width x height, so the aspect ratio is not preserved.
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(),
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            logRequiredPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            return null;
        }
        Bitmap bitmap = null;
        File file = new File(path);
        if (file.exists()) {
            // The full-size image is decoded before scaling, so memory use follows the source
            // dimensions.
            bitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
            if (bitmap != null) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        } else
            Engine.getInstance().getFrontEnd().setIvHomeLogo(null);
        return bitmap;
    }


    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight,
                               boolean setBounds) {
        Bitmap bmp = null;

        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(),
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            logRequiredPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            return bmp;
        }
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With setBounds false, inSampleSize keeps its default of 1 and the image decodes at full
        // size.
        if (setBounds) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Calculate inSampleSize
            options.inSampleSize = calculateScaleFactor(options, reqWidth,
                    reqHeight);
        }
        // ARGB_8888 uses 4 bytes per pixel. Example: a 1000x800 result takes 3,200,000 bytes.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeFile(path, options);
        return bmp;
    }

    /**
     * This returns null only for Resources.NotFoundException; other exceptions propagate.
     */
    public static Drawable getDrawable(Context ctx, int id) {
        try {
            return android.support.v7.c.a.b_2.b(ctx, id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Uri getFileUri(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(WelravoApp.getAppContext(), "com.welravo.instavoice.nbv2.provider", file);
        }
        return uri;
    }

    /*
    Parses the number, first with parsePhoneNumber when requested, then against the current country ISO
     */
    private static Phonenumber.PhoneNumber getCanonicalPhoneNumber(Context context, String number, boolean b) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phNumber = null;
        try {
            if (b) {
                phNumber = parsePhoneNumber(number);
                if (phNumber != null) {
                    return phNumber;
                }
            }
            return phoneNumberUtil.parse(number, getCountryIso(context));
        } catch (NumberParseException e1) {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().logInfo("getCanonicalPhoneNumber() : NumberParseException ");
            }
            phNumber = null;
        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().logInfo("getCanonicalPhoneNumber() : Exception from phonenumber validation ");
            }
        }
        return phNumber;
    }

    /**
     * contactId is the E.164 form of phoneNo, or null if it does not parse. When it is null,
     * ivUserId stays 0, the name stays "", and the type becomes "tel".
     */
    public static ProfileBean buildProfileBean(String phoneNo, Context context) {
        ProfileBean contactFavouriteProfileBean = new ProfileBean();

        String phoneLabel = getPhoneLabel(phoneNo, context);
        String contactId = toE164Number(context, phoneNo);
        long ivUserId = 0;
        String displayName = "";
        String formattedNummber = null;
        if (contactId != null) {
            if (Engine.getInstance() == null)
                Engine.getInstance();
            ivUserId = Engine.getInstance().getNetworkState().getIvUserId(contactId);
            String[] iv_contacts;

            // A positive ivUserId selects getIvContactDetails, otherwise getContactDetails. In
            // both, element 0 is the display name and element 1 the profile picture.
            if (ivUserId > 0) {
                iv_contacts = Engine.getInstance().getNetworkState()
                        .getIvContactDetails(ivUserId);
                if (iv_contacts != null) {
                    displayName = iv_contacts[0];
                    contactFavouriteProfileBean.profilePic = iv_contacts[1];
                }
            } else {
                iv_contacts = Engine.getInstance().getNetworkState()
                        .getContactDetails(contactId);
                if (iv_contacts != null) {
                    displayName = iv_contacts[0];
                    contactFavouriteProfileBean.profilePic = iv_contacts[1];
                }

            }
            formattedNummber = Engine.getInstance().getNetworkState().getFormattedNumber(contactId);
        }

        contactFavouriteProfileBean
                .setIvUserId(ivUserId);
        contactFavouriteProfileBean.setDispName(displayName);
        contactFavouriteProfileBean.contactNumber = contactId;
        contactFavouriteProfileBean.formattedNumber = formattedNummber;
        //not blocked

        ProfileContactInfo profileContactInfo = new ProfileContactInfo();
        profileContactInfo.setContactId(contactId);
        // Profiles built here are always marked as not blocked.
        profileContactInfo.setBlocked(false);
        profileContactInfo.setSubType(phoneLabel);
        profileContactInfo.setFormattedNumber(formattedNummber);
        if (ivUserId > 0) {
            // userType 1 pairs with type "iv", and userType 0 pairs with "tel".
            contactFavouriteProfileBean.userType = 1;
            profileContactInfo.setType("iv");
        } else {
            contactFavouriteProfileBean.userType = 0;
            profileContactInfo.setType("tel");
        }
        ArrayList<ProfileContactInfo> list = new ArrayList<ProfileContactInfo>();

        list.add(profileContactInfo);

        contactFavouriteProfileBean.setContactInfo(list);
        return contactFavouriteProfileBean;
    }

    /**
     * Minutes are always shown as 00. Example: 5 gives "00:05" and 42 gives "00:42".
     */
    public static String formatSeconds(int j) {
        return j < 10 ? ("00:0" + j) : ("00:" + j);
    }

    /**
     * The output is UTC with an English locale, so the digits stay ASCII. Example: 0 gives
     * "1970-01-01 00:00:00".
     */
    public static String formatUtcDateTime(long timeInMillis) {
        String iso8601string = null;
        Date date = new Date(timeInMillis);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        iso8601string = format.format(date);
        return iso8601string;
    }

    /**
     * Get current Country ISO code
     *
     * @return string
     */
    public static String getCountryIso(Context context) {
        // Sources are tried in this order: SIM, network, saved selection, then derived from the
        // ISD code. Without READ_PHONE_STATE the result is null.
        String countryISO = null;

        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(),
                new String[]{Manifest.permission.READ_PHONE_STATE})) {
            logRequiredPermissions(new String[]{Manifest.permission.READ_PHONE_STATE});
            return countryISO;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        countryISO = Engine.getInstance().getFrontEnd().getSimCountryIso(tm);

        if (TextUtils.isEmpty(countryISO)) {
            countryISO = tm.getNetworkCountryIso();
        }
        // If no country ISO code is returned then fall back on the previously
        // selected ISO code
        if (TextUtils.isEmpty(countryISO)) {
            countryISO = Engine.getInstance().getFrontEnd().getSelCountryIso();
        }
        // No country selected, then derive it from the country ISD code
        if (countryISO == null) {
            String countryIsd = Engine.getInstance().getFrontEnd().getCountryIsd();
            countryISO = Engine.getInstance().getCountryManager()
                    .getCountryIsoFromIsd(countryIsd);
            Engine.getInstance().getFrontEnd().setSelCountryIso(countryISO);

        }

        // TelephonyManager reports lowercase codes such as "us", which become "US" here.
        if (!TextUtils.isEmpty(countryISO))
            countryISO = countryISO.toUpperCase();
        return countryISO;
    }
}
