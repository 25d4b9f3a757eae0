package com.welravo.instavoice.utility;

import android.Manifest.permission;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.VoiceMailInfoBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.network.ListenerHolder;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.respbeans.ImageCmprsnRes;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class containing static APIs that can be used project wide.
 */
public class AppUtils {
    /**
     * 27 labels: "#" at index 0, then A to Z at indexes 1 to 26.
     */
    public static final String[] ALPHABET_LABELS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",};

    private static HashMap<String, String> cacheMap = null;
    public static boolean enabled = true;
    public static String lastValue = "";
    public static long lastTimestamp = 0;
    public static long lastDuration = 0;
    public static int counter2 = 0;
    private static FileLogger logger = new FileLogger();

    static {
        // Runs once when the class loads, so the logger is tagged before any method uses it.
        logger.setTag("common");
    }


    public static Uri captureUri = null;
    public static int INCOMING_CALL_TYPE = 1;
    public static int MODE_TWO = 2;
    public static ArrayList<String> imagesToDownload = new ArrayList<String>();
    public static ArrayList<Long> contactIdList = new ArrayList<Long>();
    public static ArrayList<Long> callIds = new ArrayList<Long>();
    public static long lastMsgId = -1;
    public static ArrayList<String> nameList = new ArrayList<String>();
    private static ArrayList<BaseBean> baseBeans = new ArrayList<BaseBean>();
    public static int invalidIndex = -1;
    public static int DEFAULT_ONE = 1;
    public static int defaultResult = 0;
    public static String TRACKER_DATA_PREF_NAME = "app_tracker_data";
    public static String vsmsCountSentKey = "IS_MIXPANEL_VSMS_COUNT_SENT";


    public static String APP_DIR_NAME = "welravo" + File.separator + "instavoice";
    public static boolean isInitialized = false;
    /**
     * These are separate instances, so compare them with equals, not ==, against Boolean.TRUE or
     * Boolean.FALSE.
     */
    public static Boolean TRUE_VALUE = new Boolean(true);
    public static Boolean FALSE_VALUE = new Boolean(false);
    /**
     * Unlike stripLeadingZeros, the lookahead keeps a final zero: "000" becomes "0" and "007"
     * becomes "7".
     */
    public static String LEADING_ZEROS_REGEX = "^0+(?!$)";
    public static String EMPTY = "";
    public static String cachedValue = "user_temp_picture_crop.jpg";
    public static boolean dialogShowing = false;
    public static long lastSyncTime = 0;
    public static int DEFAULT_SAMPLE_SIZE = 2;
    public static boolean isLoading = false;
    public static int NO_VALUE = -1;
    public static String FIRST_VISIBLE_POSITION_KEY = "fistVisiablePosition";
    /**
     * Three alternatives of five, four or three digit groups, each at least two digits. Groups may
     * be split by one hyphen, space or dot, with an optional leading '+' or '(' and a ')' after
     * the first group. "+91 98 45 67" matches the four-group form.
     */
    static Pattern PHONE_PATTERN = Pattern.compile("([\\+(]?(\\d){2,}[)]?[- \\.]?(\\d){2,}[- \\.]?(\\d){2,}[- \\.]?(\\d){2,}[- \\.]?(\\d){2,})|([\\+(]?(\\d){2,}[)]?[- \\.]?(\\d){2,}[- \\.]?(\\d){2,}[- \\.]?(\\d){2,})|([\\+(]?(\\d){2,}[)]?[- \\.]?(\\d){2,}[- \\.]?(\\d){2,})");

    public static int counter = 0;
    public static int resultCode = 0;
    public static ListenerHolder listener = null;


    /**
     * matches() requires the whole string to fit the pattern; a null argument throws.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        java.util.regex.Matcher m = PHONE_PATTERN.matcher(phoneNumber);
        return m.matches();
    }

    public static int getCountryCode3(String phoneNumber) {
        int cc = -1;
        if (phoneNumber != null) {
            // With an empty region the parser can only read the country code from a leading '+'.
            // Returns -1 for null or unparsable input.
            if (!phoneNumber.startsWith("+"))
                phoneNumber = "+" + phoneNumber;
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber numberProto;
            try {
                numberProto = phoneUtil.parse(phoneNumber, "");
                cc = numberProto.getCountryCode();
            } catch (NumberParseException e) {
                e.printStackTrace();
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        }

        return cc;
    }

    /**
     * Opens the system settings screen of this application.
     */
    public static void openAppSettings(Context context) {
        if (context != null) {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.fromParts("package", context.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    /**
     * Handy API to delete an existing file.
     *
     * @param path - Path of the file to be deleted.
     */
    public static void deleteFile(String path) {

        // Without the write permission nothing is deleted and only the missing permission is
        // logged. A missing file is ignored.
        if (PermissionUtils.hasPermissions(WelravoApp.getAppContext(),
                new String[]{permission.WRITE_EXTERNAL_STORAGE})) {
            File file = new File(path);
            if (file != null && file.exists())
                file.delete();
        } else {
            logRequiredPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE});
        }

    }


    /**
     * Splits "a=1&b=2" into {a=1, b=2}; a repeated key keeps its last value and "a=1=2" keeps only
     * "1". A pair without '=' or a null input throws inside the try, keeping only the pairs parsed
     * before it.
     */
    public static HashMap<String, String> parseQueryString(String queryString) {

        HashMap<String, String> params = new HashMap<String, String>();

        try {
            String[] args = queryString.split("&");

            for (String arg : args) {
                String[] maps = arg.split("=");
                params.put(maps[0], maps[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.debugLog)
                e.printStackTrace();
        }

        // An empty map is turned into null, so callers must null-check rather than test for
        // emptiness.
        if (params.size() <= 0)
            params = null;
        return params;
    }

    /**
     * Synchronized on the AppUtils class, so concurrent calls are serialised.
     */
    public static synchronized void setAndPersist(String key) {
        persistValue(key, true);
    }

    /**
     * Maps a brand colour to the matching application theme.
     */
    public static int getThemeForColor(String color) {
        // Input is upper-cased so lower-case hex matches, and the '#' must be included. Null,
        // empty or unknown colours keep the default theme.
        int theme = R.style.MyTheme;
        if (!TextUtils.isEmpty(color)) {
            switch (color.toUpperCase()) {
                case "#1C3381":
                    theme = R.style.MyTheme_EcoNet;
                    break;
                case "#5AB327":
                    theme = R.style.MyTheme_TnmMalawi;
                    break;
                case "#183883":
                    theme = R.style.MyTheme_AircelIndia;
                    break;
                case "#ED1C24":
                    theme = R.style.MyTheme_AirtelGhana;
                    break;
                case "#EDA272C":
                    theme = R.style.MyTheme_ClaroPeru;
                    break;
                case "#1B1B1B":
                    theme = R.style.MyTheme_EtisilatNigeria;
                    break;
                case "#2B368A":
                    theme = R.style.MyTheme_EconetZimbabwe;
                    break;
                case "#8885D5":
                    theme = R.style.MyTheme_ExpressoGhana;
                    break;
                case "#45B649":
                    theme = R.style.MyMaterialTheme_GloGhana;
                    break;
                case "#FEF200":
                    theme = R.style.MyTheme_IdeaIndia;
                    break;
                case "#FFCF1D":
                    theme = R.style.MyTheme_McelMozambique;
                    break;
                case "#C1D72E":
                    theme = R.style.MyTheme_MoovIvoryCoast;
                    break;
                case "#FDBD0F":
                    theme = R.style.MyTheme_MtnZambia;
                    break;
                case "#C0E83E":
                    theme = R.style.MyTheme_NuevatelBolovia;
                    break;
                case "#008BDA":
                    theme = R.style.MyTheme_TtslIndia;
                    break;
                case "#002E6E":
                    theme = R.style.MyTheme_TigoTanzia;
                    break;
                case "#34479B":
                    theme = R.style.MyTheme_UtlUganda;
                    break;
                case "#99CA3C":
                    theme = R.style.MyTheme_VivaDominicanRepublic;
                    break;
                case "#E60000":
                    theme = R.style.MyTheme_VodafoneGhana;
                    break;
                case "#D00000":
                    theme = R.style.MyTheme_WaridCongo;
                    break;
                case "#8DC63F":
                    theme = R.style.MyTheme_ZongPakistan;
                    break;
                case "#B5DC10":
                    theme = R.style.MyTheme_MoovBenin;
                    break;
                case "#233588":
                    theme = R.style.MyTheme_NatcomHaiti;
                    break;
                case "#FF7200":
                    theme = R.style.MyTheme_OrangeIVCoast;
                    break;
                case "#000000":
                    theme = R.style.MyTheme_OrangeDRC;
                    break;
                case "#EF3B2C":
                    theme = R.style.MyTheme_DigicelHaiti;
                    break;
                case "#0D4FB8":
                    theme = R.style.MyTheme_SmartBurundi;
                    break;
                case "#22B24C":
                    theme = R.style.MyTheme_ZamtelZambia;
                    break;
                case "#1E45A0":
                    theme = R.style.MyTheme_GlobePhiliphines;
                    break;
                case "#002E87":
                    theme = R.style.MyTheme_MobitelSrilanka;
                    break;
                case "#E31F00":
                    theme = R.style.MyTheme_VodacomLesotho;
                    break;
                default:
                    break;
            }
        }
        return theme;
    }


    /**
     * Removes every leading zero, so "000" becomes "". Recursion depth equals the number of
     * leading zeros.
     */
    public static String stripLeadingZeros(String s) {
        if (s != null && s.startsWith("0"))
            return stripLeadingZeros(s.substring(1));
        return s;
    }


    /**
     * Index 0 is "enabled" and index 1 is "country_voicemail_support". If
     * "country_voicemail_support" is missing, index 0 keeps the value already read.
     */
    public static boolean[] getCountrySupportFlags(String country_iso_code) {
        String country_support_info = Engine.getInstance().getConfiguration()
                .getCountrySupportInfo();
        boolean response[] = {false, false};

        if (!TextUtils.isEmpty(country_support_info)) {
            try {
                JSONObject obj = new JSONObject(country_support_info);
                if (obj.has(country_iso_code)) {
                    JSONObject country_obj = obj.getJSONObject(country_iso_code);
                    response[0] = (country_obj.getBoolean("enabled"));
                    response[1] = (country_obj
                            .getBoolean("country_voicemail_support"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return response;

    }

    /**
     * Returns null when the configuration is empty, is not JSON or has no entry for the country.
     * If a required key is missing, the bean is still returned with only the fields set before it.
     * ussd_string is optional.
     */
    public static VoiceMailInfoBean getVoiceMailInfo(String country_iso_code) {
        String country_support_info = Engine.getInstance().getConfiguration()
                .getCountrySupportInfo();
        VoiceMailInfoBean voiceMailInfoBean = null;
        if (!TextUtils.isEmpty(country_support_info)) {
            try {
                JSONObject obj = new JSONObject(country_support_info);
                if (obj.has(country_iso_code)) {
                    JSONObject country_obj = obj.getJSONObject(country_iso_code);
                    voiceMailInfoBean = new VoiceMailInfoBean();
                    voiceMailInfoBean.setEnabled(country_obj.getBoolean("enabled"));
                    voiceMailInfoBean.setAvs_cnt(country_obj.getInt("avs_cnt"));
                    voiceMailInfoBean.setMca_cnt(country_obj.getInt("mca_cnt"));
                    voiceMailInfoBean.setReal_avs_cnt(country_obj.getInt("real_avs_cnt"));
                    voiceMailInfoBean.setReal_mca_cnt(country_obj.getInt("real_mca_cnt"));
                    voiceMailInfoBean.setCarrier_country_code(country_obj.getString("carrier_country_code"));
                    voiceMailInfoBean.setNetwork_id(country_obj.getString("network_id"));
                    voiceMailInfoBean.setVsms_node_id(country_obj.getInt("vsms_node_id"));
                    voiceMailInfoBean.setCountry_voicemail_support(country_obj.getBoolean("country_voicemail_support"));
                    if (country_obj.has("ussd_string"))
                        voiceMailInfoBean.setUssd_string(country_obj.getString("ussd_string"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return voiceMailInfoBean;

    }

    /**
     * Only account names shaped like email addresses are compared, and the match is exact and
     * case-sensitive. Returns false without the accounts permission.
     */
    public static boolean hasAccountEmail(String emailID) {
        boolean hasAccountEmail = false;
        if (PermissionUtils.hasPermissions(WelravoApp.getAppContext(),
                new String[]{permission.GET_ACCOUNTS})) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(WelravoApp.getAppContext()).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    if (account.name.equals(emailID)) {
                        hasAccountEmail = true;
                        break;
                    }
                }
            }
        } else {
            logRequiredPermissions(new String[]{permission.GET_ACCOUNTS});
        }
        return hasAccountEmail;
    }

    /**
     * Returns "Not Selected" when the preference is absent, is not JSON or lacks "network_name".
     */
    public static String getNetworkName(String prefName) {
        String networkName = "Not Selected";
        String spinner_selected = Engine.getInstance().getConfiguration().getPreference(prefName);
        if (Engine.debugLog)
            Log.e("UCLA", "UCLA : : : : " + prefName);
        if (spinner_selected != null) {
            JSONObject object;
            try {
                object = new JSONObject(spinner_selected);
                if (Engine.debugLog)
                    Log.e("UCLA", "UCLA : : : : " + spinner_selected + " : : : : : " + object.getString("network_name"));
                networkName = object.getString("network_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return networkName;
    }

    /**
     * Returns "" when the package is not installed.
     */
    public static String getAppVersionName(String packgeName) {

        String version = "";
        try {
            PackageInfo pinfo = WelravoApp.getAppContext()
                    .getPackageManager().getPackageInfo(packgeName, 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Null and empty strings come back unchanged.
     */
    private static String addPlusPrefix(final String phoneNo) {
        if (!TextUtils.isEmpty(phoneNo)) {
            if (!phoneNo.startsWith("+"))
                return "+" + phoneNo;
        }
        return phoneNo;
    }

    private static Phonenumber.PhoneNumber parsePhoneNumber(String no) {

        Phonenumber.PhoneNumber numberProto = null;
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            no = addPlusPrefix(no);
            final int country_code;
            // The first parse needs the leading '+' because the region is empty. It only yields
            // the country code, whose region is used for the second parse. Any failure returns
            // null.
            Phonenumber.PhoneNumber p = phoneUtil.parse(no, "");
            country_code = p.getCountryCode();
            String regionCodeInt = phoneUtil.getRegionCodeForCountryCode(country_code);
            numberProto = phoneUtil.parse(no, regionCodeInt);

        } catch (NumberParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return numberProto;
    }


    /**
     * Mapping: (0, false) to 0, (0, true) to 1, (1, true) to 0, (1, false) to 1, and 2 or any
     * other value to 2.
     */
    public static int mapSetting(int ucmaSettings, boolean ucmConfig) {

        // The initial 1 is the result for case 0 when ucmConfig is true.
        int setting = 1;
        switch (ucmaSettings) {
            case 0:
                if (!ucmConfig) {
                    setting = 0;
                }
                break;
            case 1:
                if (ucmConfig) {
                    setting = 0;
                } else {
                    setting = 1;
                }
                break;
            case 2:
                setting = 2;
                break;
            default:
                setting = 2;
                break;

        }
        return setting;
    }


    /**
     * Returns a power of two for BitmapFactory.Options.inSampleSize. The options must already
     * carry outWidth and outHeight from a bounds-only decode.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int threshold) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int longEdge = width;
        int inSampleSize = 1;

        if (Engine.debugLog)
            logger.logDebug("calculateInSampleSizeForImage : height "
                    + options.outHeight + " width " + options.outWidth);

        if (options.outHeight > options.outWidth) {
            longEdge = height;
        }

        if (Engine.debugLog)
            logger.logDebug("calculateInSampleSizeForImage : threshold before /2 "
                    + longEdge);

        longEdge = longEdge / 2;

        if (Engine.debugLog)
            logger.logDebug("calculateInSampleSizeForImage : threshold after /2 "
                    + longEdge);

        // Halve the long edge first, then double the sample size until the halved edge divided by
        // it is no more than threshold. For a 4000x3000 image with threshold 500: 2000/1 and
        // 2000/2 exceed 500, 2000/4 = 500 does not, so the result is 4.
        while ((longEdge / inSampleSize) > threshold) {
            if (Engine.debugLog)
                logger.logDebug("calculateInSampleSizeForImage : looping inSampleSize "
                        + inSampleSize);
            inSampleSize *= 2;
        }

        if (Engine.debugLog)
            logger.logDebug("calculateInSampleSizeForImage : final inSampleSize "
                    + inSampleSize);

        return inSampleSize;
    }

    /**
     * Returns the rounded ratio of the shorter side, not a power of two, and 1 when the image
     * already fits. A 4000x3000 image into 1000x1000 gives heightRatio round(3.0) = 3 and
     * widthRatio 4; width is larger, so the result is 3.
     */
    public static int calculateScaleFactor(BitmapFactory.Options options,
                                           int destWidth, int destHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > destHeight || width > destWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height
                    / (float) destHeight);
            final int widthRatio = Math
                    .round((float) width / (float) destWidth);

            // Use the ratio of the shorter side as inSampleSize value.
            if (width > height) {
                inSampleSize = heightRatio;
            } else {
                inSampleSize = widthRatio;
            }
        }

        return inSampleSize;
    }

    /**
     * Loads a local image file into the given view; files above 600 KB are
     * compressed first, smaller ones are decoded as they are.
     *
     * @return -1 when the storage permission is missing, else {@link #defaultResult}
     */
    public static int loadLocalImage(String fileName, ImageView view,
                                     Bitmap bitmap) {
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(),
                new String[]{permission.WRITE_EXTERNAL_STORAGE})) {
            logRequiredPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE});
            return -1;
        }

        boolean checkUri = false;
        FileInputStream fInput1 = null;

        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug(
                    "Local image path " + fileName);
        File file = null;

        try {
            file = new File(fileName);

            if (file.exists()) {
                if (null != bitmap) {
                    // The caller's bitmap is recycled as soon as the file is found, before any
                    // decode succeeds, so the caller must not draw it again.
                    bitmap.recycle();
                }

                long fileSize = file.length();
                ImageCmprsnRes compressedImageResult = new ImageCmprsnRes("");

                // 614400 bytes is 600 × 1024, the 600 KB limit in the method comment.
                if (fileSize <= 614400) {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logDebug(
                                "Local image size " + fileSize
                                        + " is lesser than given size");

                    try {

                        fInput1 = new FileInputStream(fileName);

                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first decode only fills outWidth and outHeight without allocating
                        // pixels. The flag is then cleared so decodeBitmapFile, which takes the
                        // file name, does a full decode at sample size 1.
                        options.inJustDecodeBounds = true;

                        BitmapFactory.decodeStream(fInput1, null, options);
                        options.inSampleSize = 1;
                        options.inJustDecodeBounds = false;

                        compressedImageResult.bitmap = decodeBitmapFile(fileName, options);
                        checkUri = true;
                    } catch (OutOfMemoryError e) {
                        MemoryUtils.releaseMemory();
                    }
                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logDebug(
                                "Local image size " + fileSize
                                        + " is greater than given size");
                    createCompressedImage2(fileName, false, false, compressedImageResult);
                    checkUri = true;

                }

                // checkUri stays false only when the small-file decode ran out of memory. The view
                // then loads the file from its path itself.
                if (checkUri) {
                    view.setImageBitmap(compressedImageResult.bitmap);
                } else {
                    view.setImageURI(Uri.parse(fileName));
                }
            }
        } catch (OutOfMemoryError e) {
            showOutOfMemoryDialog((Activity) null, false);
        } catch (Exception ex) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError(
                        "Exception while loading image " + ex.toString());
            ex.printStackTrace();
        }

        // The same value comes back whether the image was shown, the file was missing, or decoding
        // failed. Only a missing permission returns -1.
        return defaultResult;
    }

    /**
     * Returns the first column of the first row, so the query must return at least one row.
     */
    private static int queryInt(String query, String[] params) {
        Cursor cursor = Engine
                .getInstance()
                .getDatabaseHelper().database.rawQuery(query, params);
        cursor.moveToFirst();
        return cursor.getInt(0);
    }


    /**
     * Free space on external storage in whole megabytes, rounded down, or -1 without the read
     * permission. Block counts are held as long before multiplying: 1,000,000 blocks of 4096 bytes
     * give 4,096,000,000 / 1,048,576 = 3906 MB.
     */
    public static long getAvailableStorageMb() {
        if (PermissionUtils.hasPermissions(WelravoApp.getAppContext(),
                new String[]{permission.READ_EXTERNAL_STORAGE})) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());

            long freeStorage;

            if (android.os.Build.VERSION.SDK_INT < 18) {
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                freeStorage = availableBlocks * blockSize;
            } else {
                long blockSizeLong = stat.getBlockSizeLong();
                long availableBlocksLong = stat.getAvailableBlocksLong();
                freeStorage = availableBlocksLong * blockSizeLong;
            }

            return freeStorage / (1024 * 1024);

        } else {
            logRequiredPermissions(new String[]{permission.READ_EXTERNAL_STORAGE});
            return -1;
        }

    }


    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();


}
