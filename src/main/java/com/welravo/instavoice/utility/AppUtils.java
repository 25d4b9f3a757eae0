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
import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsMessage;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.SmsBean;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.reqbean.ImageJsonHelper;
import com.welravo.instavoice.respbeans.LinkMsgResponse;
import java.util.Date;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import com.welravo.instavoice.adapter.ChatListAdapter;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.reqbean.CustomSettings;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import org.json.JSONArray;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Base64;
import com.welravo.instavoice.reqbean.ContactIdList;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.SpannableString;
import android.widget.RemoteViews;
import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.ContactActivity;
import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.InstaVoiceSetupActivity;
import com.welravo.instavoice.beans.NotificationDisplayBean;
import com.welravo.instavoice.contacts.CarrierHelper;
import com.welravo.instavoice.conversation.FrameLayoutPool;
import java.util.List;
import android.annotation.SuppressLint;
import android.telephony.SmsManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.welravo.instavoice.beans.UserContactsNumbersVoipBean;
import com.welravo.instavoice.constants.CountryFlagMap;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.views.ProgressWheel;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import android.graphics.Matrix;
import android.media.ExifInterface;
import com.welravo.instavoice.beans.ImageDetailBean;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.service.UrlMapDownloadTask;
import com.welravo.instavoice.constants.MessageStats;
import com.welravo.reachme.core.PushCallHandler;
import android.content.res.Resources;
import android.support.v4.content.FileProvider;
import java.util.Arrays;
import java.util.Locale;
import android.content.ContentValues;
import android.support.v4.app.RemoteInput;
import android.text.Html;
import com.welravo.instavoice.PopUpImage;
import com.welravo.instavoice.beans.ImageJsonBean;
import com.welravo.instavoice.receiver.WearableReplyReceiver;
import java.util.Random;
import java.util.UUID;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import com.welravo.instavoice.EnableVoicemailActivity;
import com.welravo.instavoice.beans.SupportContactBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.contacts.ChatResult;
import eu.janmuller.android.simplecropimage.CropImage;
import android.content.ActivityNotFoundException;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import android.location.Location;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import com.welravo.instavoice.respbeans.CarrierResp;

/**
 * Class containing static APIs that can be used project wide.
 *
 * Static helpers for image thumbnails, image-message JSON, phone number handling and call-log
 * suggestions. It keeps one shared static cache of call-log beans.
 *
 * Static helpers for analytics properties and notifications. The public static fields are shared
 * mutable state for the whole process.
 *
 * Static helpers. The public static fields are mutable and shared by all callers without
 * synchronization.
 *
 * Static helpers with shared mutable state.
 *
 * Static helpers shared across the app. Most read or write state through
 * Engine.getInstance().getFrontEnd(). Several return false, null or "" and only log when a runtime
 * permission is missing.
 *
 * Static helpers for telephony, storage, theming and analytics. The public static fields are
 * process-wide state shared by every caller.
 */
// Shared helpers for dialogs and permission prompts, image loading and compression,
// link and message building, and phone number and time formatting.
public class AppUtils {
    /**
     * 27 labels: "#" at index 0, then A to Z at indexes 1 to 26.
     *
     * "#" sits at index 0, so letter labels occupy 1-26, e.g. "A" is 1 and "Z" is 26.
     *
     * 27 section labels, with "#" at index 0 followed by A to Z.
     *
     * "#" comes first, followed by A to Z, 27 labels in all.
     *
     * "#" comes first, followed by A to Z, for 27 labels in all.
     *
     * There are 27 labels: "#" at index 0, then A to Z at 1 to 26. The index of a letter is ch -
     * 'A' + 1, so 'C' maps to 3.
     *
   * 27 labels: "#" followed by A to Z.
     *
     * 27 entries with "#" at index 0, followed by A to Z.
     *
 * Section labels for an index: "#" sits at index 0, ahead of "A" through "Z", so there are 27
 * entries.
     */
    public static final String[] ALPHABET_LABELS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",};

    private static HashMap<String, String> cacheMap = null;
    public static boolean enabled = true;
    public static String lastValue = "";
    public static long lastTimestamp = 0;
    public static long lastDuration = 0;
    public static int contactSortMode = 0;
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
    /**
     * While false, the carrier branch of parseCustomSettings does not save the settings.
     */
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
    public static String tempPictureFileName = "user_temp_picture_crop.jpg";
    public static boolean dialogShowing = false;
    public static long lastSyncTime = 0;
    public static int selectedHomeTab = 2;
    public static boolean isLoading = false;
    public static int firstVisiblePosition = -1;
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

    public static int getCountryCode(String phoneNumber) {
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
     * Stores the flag under the key in the app's preferences.
     */
    private static void persistValue(String key, boolean value) {
        WelravoApp.getAppContext().getSharedPreferences(AppConfig.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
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
        FileInputStream fileInput = null;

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

                        fileInput = new FileInputStream(fileName);

                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first decode only fills outWidth and outHeight without allocating
                        // pixels. The flag is then cleared so decodeBitmapFile, which takes the
                        // file name, does a full decode at sample size 1.
                        options.inJustDecodeBounds = true;

                        BitmapFactory.decodeStream(fileInput, null, options);
                        fileInput.close();
                        options.inSampleSize = 1;
                        options.inJustDecodeBounds = false;

                        compressedImageResult.bitmap = decodeBitmapFile(fileName, options);
                        checkUri = true;
                    } catch (OutOfMemoryError e) {
                        MemoryUtils.initCaches();
                    }
                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logDebug(
                                "Local image size " + fileSize
                                        + " is greater than given size");
                    createCompressedImage(fileName, false, false, compressedImageResult);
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
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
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
    public static final String[] ALPHABET = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    public static int currentMode = 1;
    public static ArrayList<Long> selectedMessageIds = new ArrayList<>();
    public static ArrayList<Long> selectedContactIds = new ArrayList<>();
    public static long lastMessageId = -1L;
    private static ArrayList<BaseBean> beanList = new ArrayList<>();
    public static boolean refreshPending;
    static Pattern numberPattern;
    public static int selectedPosition;

    /**
     * The callback methods fire only for dialogs made by buildAlertDialog with a non-null
     * callback; onShown runs from the dialog's show listener.
     *
     * The other four hooks are dismiss, button click, cancel and list item selection. The
     * which argument carries the button or item index.
     */
    public interface DialogCallback {
        void onPositiveClick(DialogInterface dialog, int which);

        void onNegativeClick(DialogInterface dialog, int which);

        void onDismissed(DialogInterface dialog);

        void onShown(DialogInterface dialog);

        void onDismiss2(DialogInterface dialog);

        void onButtonClick(DialogInterface dialog, int which);

        void onCancel(DialogInterface dialog);

        void onItemSelect(DialogInterface dialog, int which);
    }

    public static Dialog showPermissionDialog(final String title, final String[] permissions, final Context context, final boolean canBeCancelled, final DialogInterface.OnDismissListener onDismissListener) {
        final Dialog permiso = new Dialog(context);
        permiso.setCancelable(canBeCancelled);
        permiso.setContentView(R.layout.runtime_permission_dialog);

        String permissiText = context.getString(R.string.multiple_permissions_open_setting_msg);
        SpannableStringBuilder spanned = new SpannableStringBuilder(permissiText);
        StyleSpan bos = new StyleSpan(Typeface.BOLD);
        // Fixed offsets 7 to 16, so the string resource must be at least 16 characters long, or
        // setSpan throws IndexOutOfBoundsException.
        spanned.setSpan(bos, 7, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        TextView description = (TextView) permiso.findViewById(R.id.permiso_desc);
        description.setText(spanned);
        TextView allow = (TextView) permiso.findViewById(R.id.allow);
        allow.setText("OPEN SETTINGS");
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openAppSettings(context);
                // Dismissing here also fires onDismissListener, after settings have been launched.
                permiso.dismiss();
            }
        });
        if (onDismissListener != null) {
            permiso.setOnDismissListener(onDismissListener);
        }

        TextView deny = (TextView) permiso.findViewById(R.id.deny);
        // When the dialog cannot be cancelled, Deny is hidden, so opening settings is the only way
        // out.
        if (canBeCancelled) {
            deny.setVisibility(View.VISIBLE);
            deny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permiso.dismiss();
                }
            });
        } else {
            deny.setVisibility(View.GONE);
        }


        RecyclerView mRecyclerView = (RecyclerView) permiso.findViewById(R.id.permissionList);

        // Only permissions not yet granted are listed, so the rows shrink as the user grants them.
        ArrayList<String> list = PermissionUtils.getPermissionLabels(getMissingPermissions(permissions));
        PermissionAdapter adapter = new PermissionAdapter(list);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        permiso.show();
        return permiso;
    }

    public static AlertDialog showUninstallDialog(
            Activity activity,
            String packageName,
            String onOKText,
            String onCancelText,
            boolean cancelable,
            AppUtils.DialogCallback callback) {
        AlertDialog dialog = null;
        // Returns null for a null activity, for this app's own package, and for packages that are
        // not installed, so callers cannot tell these cases apart.
        if (activity == null || "com.welravo.instavoice.nbv2".equalsIgnoreCase(packageName)) {
            return null;
        }

        if (!AppUtils.isPackageInstalled(activity, packageName)) {
            return dialog;
        }

        View view = activity.getLayoutInflater().inflate(R.layout.layout_dialog_app_uninstall, null);
        AppCompatTextView currVer = (AppCompatTextView) view.findViewById(R.id.compatTextView_inapp_currentVer);
        currVer.setText(activity.getString(R.string.app_name) + " " + String.format(activity.getString(R.string.non_inpp_billing_deprecated_version), getAppVersionName(packageName)));

        // No title or text message; the inflated view carries the content. The one cancelable flag
        // controls both back-press and outside-touch cancelling, and the dialog is shown at once
        // with both buttons allowed.
        dialog = AppUtils.buildAlertDialog(activity,
                null,
                null,
                view,
                onOKText,
                onCancelText,
                cancelable,
                cancelable,
                true,
                false, callback);

        return dialog;
    }


    public static Dialog showChannelsBanner(final Context context, boolean canBeCancelled, DialogInterface.OnDismissListener dismissListener) {
        if (AppConfig.getInstance().isChannelsBannerShown() || context == null) {
            return null;
        }
        final boolean installed = isPackageInstalled(context, "com.welravo.ivchannels");


        final Dialog channelDialog = new Dialog(context, R.style.MyAlertDialogStyle);
        channelDialog.setCancelable(canBeCancelled);
        channelDialog.setContentView(R.layout.layout_dialog_banner_channels);
        channelDialog.setOnDismissListener(dismissListener);
        channelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        AppCompatImageButton dismiss = (AppCompatImageButton) channelDialog.findViewById(R.id.compatImageButton_channels_close);
        AppCompatImageButton install = (AppCompatImageButton) channelDialog.findViewById(R.id.compatImageButton_channels_install);
        AppCompatButton launch = (AppCompatButton) channelDialog.findViewById(R.id.compatButton_channels_open_app);
        dismiss.setColorFilter(ContextCompat.getColor(context, R.color.black), PorterDuff.Mode.SRC_ATOP);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (channelDialog != null) {
                    channelDialog.dismiss();
                }
            }
        });

        if (installed) {
            launch.setVisibility(View.VISIBLE);
            install.setVisibility(View.GONE);
            launch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchApp(context, "com.welravo.ivchannels");
                    if (channelDialog != null) {
                        channelDialog.dismiss();
                    }
                }
            });
        } else {
            install.setVisibility(View.VISIBLE);
            launch.setVisibility(View.GONE);
            install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPlayStore(context, "com.welravo.ivchannels");
                    if (channelDialog != null) {
                        channelDialog.dismiss();
                    }
                }
            });
        }

        try {
            channelDialog.show();
            // The shown flag is set only after show() succeeds. After a BadTokenException the
            // banner can appear on a later call, but the unshown dialog is still returned.
            AppConfig.getInstance().setChannelsBannerShown(true);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        return channelDialog;
    }

    public static AlertDialog buildAlertDialog(Context context, String title, String message, View messageView, String positiveLabel, String negativeLabel, boolean cancellable, boolean cancellable_outside_touch, boolean show, boolean hideSecondButton, final DialogCallback callback) {
        if (context == null) {
            return null;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (messageView != null) {
            builder.setView(messageView);
        }
        // Buttons and the dismiss listener are attached only when a callback is given. Without
        // one, the dialog has no buttons and can only be closed by cancelling.
        if (callback != null) {
            if (!TextUtils.isEmpty(positiveLabel)) {
                builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onPositiveClick(dialog, which);
                        }
                    }
                });
            }
            if (!hideSecondButton && !TextUtils.isEmpty(negativeLabel)) {
                builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onNegativeClick(dialog, which);
                        }
                    }
                });
            }
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (callback != null) {
                        callback.onDismissed(dialog);
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        // Cancel rules are set on the built dialog rather than the builder, so they apply whether
        // or not it is shown here.
        dialog.setCancelable(cancellable);
        dialog.setCanceledOnTouchOutside(cancellable_outside_touch);
        if (callback != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (callback != null) {
                        callback.onShown(dialog);
                    }
                }
            });
        }
        // With show false, the caller gets an unshown dialog and must call show() itself.
        if (show) {
            dialog.show();
        }
        return dialog;
    }


    public static Intent getImageCaptureIntent(File output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Environment.getExternalStorageState();
        Uri imageUri = getFileUri(output);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // EXTRA_OUTPUT asks the camera to write the full image to this URI; "return-data" is
        // passed alongside it.
        intent.putExtra("return-data", true);
        return intent;
    }


    /**
     * At most two attempts. A null result is retried as well as an OutOfMemoryError, and null is
     * returned when both fail.
     */
    public static Bitmap loadBitmapWithRetry(String fileName, int reqWidth, int reqHeight, boolean highQuality) {
        Bitmap imageBitmap = null;
        for (int i = 0; i < 2; i++) {
            try {
                imageBitmap = decodeSampledBitmap(fileName, reqWidth, reqHeight, highQuality);
                if (imageBitmap != null) {
                    break;
                }
            } catch (OutOfMemoryError er) {
                System.out.print("Out Of Memory");
            }

        }
        return imageBitmap;
    }


    public static Bitmap decodeBitmapFile(String pathName, BitmapFactory.Options decodeOptions) {
        int attempt = 0;
        Bitmap imgBitmap = null;

        // Without READ_EXTERNAL_STORAGE, this returns null before any decode is tried.
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            logRequiredPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            return imgBitmap;
        }

        // Two guarded attempts. After an OutOfMemoryError, caches are cleared and the thread waits
        // 100 ms, or a further 1000 ms after a second cache clear when debug logging is on. Any
        // other Throwable is swallowed and the loop tries again.
        while (attempt < 2) {
            try {
                imgBitmap = BitmapFactory.decodeFile(pathName, decodeOptions);
                if (imgBitmap != null) {
                    break;
                }
            } catch (OutOfMemoryError e) {
                MemoryUtils.resetCaches();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }

                if (Engine.debugLog) {
                    MemoryUtils.resetCaches();

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    if (Engine.debugLog) {
                        logger.logDebug("getBitmapFactoryFileTwoVariables :: " + attempt + " time oom " + e);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            attempt++;
        }

        if (imgBitmap == null) {
            // This last decode sits outside any try, so a third OutOfMemoryError reaches the
            // caller; loadBitmapWithRetry catches it, while getDrawableFromFile's own
            // OutOfMemoryError handler turns it into a null result.
            imgBitmap = BitmapFactory.decodeFile(pathName, decodeOptions);
        }

        return imgBitmap;
    }


    // Decodes the file at the given path, scaled to the requested size, into a drawable
    public static Drawable getDrawableFromFile(String pathName, int reqWidth, int reqHeight) {
        Bitmap imgBitmap = null;
        Drawable drawableImg = null;

        // Returns null on missing permission, a missing file, a failed decode or an
        // OutOfMemoryError; a drawable is returned only on success.
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            logRequiredPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            return drawableImg;
        }

        try {
            File f = new File(pathName);
            if (f.exists()) {
                decodeOptions.inJustDecodeBounds = true;
                decodeOptions.inSampleSize = 1;
                BitmapFactory.decodeFile(pathName, decodeOptions);
                decodeOptions.inSampleSize = calculateScaleFactor(decodeOptions, reqWidth, reqHeight);
                decodeOptions.inJustDecodeBounds = false;
                imgBitmap = decodeBitmapFile(pathName, decodeOptions);
                if (imgBitmap != null) {
                    drawableImg = new BitmapDrawable(imgBitmap);
                    return drawableImg;
                }
            } else {
                if (Engine.debugLog) {
                    logger.logError("getBitmapFromFile : file does not exist: " + pathName);
                }
                return drawableImg;
            }
        } catch (OutOfMemoryError e) {
            MemoryUtils.resetCaches();
            System.gc();
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Built as a local, already-downloaded image message, with id 0, flow "s" and state 1, dated
     * now.
     */
    public static MessageBean createMessageBean(String filePath, int recordTime, String annotation, String receiverId, String receiverType, int value) {
        Date d = new Date();
        MessageBean messageBean = new MessageBean();
        messageBean.setDuration(recordTime);
        messageBean.setMediaFormat("");
        messageBean.setMessageLocalPath(filePath);
        messageBean.setMessageContent(filePath);
        messageBean.setAnnotation(annotation);
        messageBean.setMessageContentType("i");
        messageBean.setMessageDate(d.getTime());
        messageBean.setMessageId(0L);
        messageBean.setMessageFlow("s");
        messageBean.setDownloadStatus(true);
        messageBean.setLocal(true);
        // 3 gives "notes" and 4 gives "vb". Any other value gives "iv", unless the receiver is the
        // signed-in user, in which case it is also "notes". In that branch receiverId must not be
        // null.
        if (value == 3) {
            messageBean.setMessageType("notes");
        } else if (value == 4) {
            messageBean.setMessageType("vb");
        } else {
            messageBean.setMessageType("iv");
            if (receiverId.equals(Engine.getInstance().getUserSettings().getUserId())) {
                messageBean.setMessageType("notes");
            }
        }
        messageBean.setMessageState(1);
        messageBean.setReceiverId(receiverId);
        messageBean.setReceiverType(receiverType);

        return messageBean;
    }


    public static ProfileBean loadProfile(String afformattedPhoneNumber, Context context) {
        ProfileBean profileBean = AppUtils.buildProfileBean(afformattedPhoneNumber, context);
        // A profile with no ivUserId is a phone ("tel") contact.
        if (profileBean.ivUserId == 0)
            profileBean.contactType = "tel";

        // The lookup uses the E.164 form, and that converted form is also what becomes the
        // display-name fallback below.
        afformattedPhoneNumber = toE164Number(context, afformattedPhoneNumber);
        ProfileBean tmp = Engine.getInstance().getNetworkState().getProfileByDataValue(afformattedPhoneNumber);

        if ("".equals(profileBean.getDispName())) {
            if (tmp != null && !"".equals(tmp.getDispName())) {
                profileBean.setDispName(tmp.getDispName());
            } else {
                profileBean.setDispName(afformattedPhoneNumber);
            }
        }

        if (tmp != null) {
            profileBean.setDisplayFormattedNumber(tmp.getDisplayFormattedNumber());
            profileBean.setPicLoaclPath(tmp.getPicLoaclPath());
        }

        return profileBean;
    }


    public static SmsBean parseSmsBundle(Bundle bundle) {

        // Without READ_SMS this returns null rather than an empty bean, so callers must handle
        // both cases.
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_SMS})) {
            logRequiredPermissions(new String[]{Manifest.permission.READ_SMS});
            return null;
        }

        String senderNum = null;
        String message = null;
        StringBuilder message_builder = new StringBuilder();
        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");

            // A long SMS arrives as several PDUs. Their bodies are joined in arrival order, and
            // the sender is taken from the last PDU. A null bundle yields a bean with an empty
            // body and a null sender.
            for (Object pdu : pdus) {
                SmsMessage messageBody = SmsMessage.createFromPdu((byte[]) pdu);
                message = messageBody.getMessageBody().toString();

                message_builder.append(message);
                senderNum = messageBody.getOriginatingAddress();
            }
        }
        SmsBean smsBean = new SmsBean();
        smsBean.body = message_builder.toString();
        smsBean.address = senderNum;
        return smsBean;
    }


    public static ImageJsonHelper createCompressedImageWithThumbnail(String fileName, boolean mobiApp) {
        String compressedImgName = null;
        String fullCompressedimgPath = null;
        String assetImgName = null;
        if (Engine.debugLog) {
            logger.logDebug("creating compressed image");
        }

        ImageCmprsnRes res = new ImageCmprsnRes("");
        // mobiApp only changes the third flag passed to createCompressedImage; the other two are
        // always true.
        if (mobiApp) {
            createCompressedImage(fileName, true, true, res);
        } else {
            createCompressedImage(fileName, true, false, res);
        }

        boolean fileCreated = false;
        boolean fileSize = false;

        if (res != null) {
            compressedImgName = res.imageSource;
            fullCompressedimgPath = AppUtils.getPhotoDir() + "/" + compressedImgName;
            File actualCmprsFile = new File(fullCompressedimgPath);
            fileCreated = actualCmprsFile.exists();

            if (fileCreated) {
                fileSize = actualCmprsFile.length() > 0;
            }

            if (fileCreated && fileSize) {
                if (Engine.debugLog) {
                    logger.logDebug("creating thumbnail image");
                }
                assetImgName = createThumbnailFile(fullCompressedimgPath);
                if (assetImgName != null) {
                    String fullimgPath = AppUtils.getTempFileDir() + "/" + assetImgName;
                    actualCmprsFile = new File(fullimgPath);
                    fileCreated = actualCmprsFile.exists();

                    if (fileCreated) {
                        fileSize = actualCmprsFile.length() > 0;
                    }

                    if (fileCreated && fileSize) {
                        if (Engine.debugLog) {
                            logger.logDebug("show the thumbnail image");
                        }
                    }
                }
            }
        }


        ImageJsonHelper imgjson;
        imgjson = new ImageJsonHelper();
        imgjson.setCmprsdImgPath(fullCompressedimgPath);
        imgjson.setCompressedImageName(compressedImgName);
        imgjson.setRecordedfilepath(fileName);
        imgjson.setThumbImageName(assetImgName);
        // When a thumbnail name comes back, both flags are overwritten by the thumbnail file's
        // checks, so validity then describes the thumbnail in the temp dir. Otherwise it
        // describes the compressed file in the photo dir.
        imgjson.setValidImage(fileCreated && fileSize);
        return imgjson;
    }

    public static long getLinkedMsgId(long msgId) {
        long linkedMsgId = msgId;
        Cursor c = null;
        try {
            final String whereClause = "MESSAGE_ID =? ";
            final String whereArgs[] = {String.valueOf(linkedMsgId)};
            c = Engine.getInstance().getDatabase().query(TableName.MessageTable, null, whereClause, whereArgs, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // Reads the column at index 37 of the row. The query asks for all columns, so the
                // table's column order decides which value this is.
                long ivLinkedMessageId = c.getLong(37);
                // A stored 0 keeps the input id. The input id is also returned when no row matches
                // or the query throws, so the result is never a fresh 0 from a non-zero input.
                if (ivLinkedMessageId != 0L) {
                    linkedMsgId = ivLinkedMessageId;
                }

                if (Engine.debugLog) {
                    logger.logDebug("checkLinkMsg() : Linked Msg Id is " + linkedMsgId);
                }
            }
        } catch (Exception e) {
            if (Engine.debugLog) {
                logger.logError("checkLinkMsg() : Exception " + e.toString());
            }

            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }

        if (Engine.debugLog) {
            logger.logDebug("checkLinkMsg() : Final Linked Msg Id " + linkedMsgId);
        }

        return linkedMsgId;
    }


    public static LinkMsgResponse buildLinkMsgResponse(long linkedMsgId, long newMsgId, String recordedfilepath, boolean isGroupMessage, Context context) {
        String videoMsgJson = "";
        boolean isLinked = false;

        if (Engine.debugLog) {
            logger.logDebug("checkLinkedMsg() : Linked Msg Id " + linkedMsgId + " new Msg Id " + newMsgId);
        }
        // A 0 linked id means no link exists. The JSON is built for the new message and isLinked
        // stays false.
        if (linkedMsgId == 0) {
            if (Engine.debugLog) {
                logger.logDebug("checkLinkedMsg() : Linked Msg Id is 0");
            }

            videoMsgJson = buildImageJson(recordedfilepath, newMsgId, isGroupMessage, context);
        } else {
            if (Engine.debugLog) {
                logger.logDebug("checkLinkedMsg() : Linked Msg Id is not 0");
            }

            // Follows the link chain one step only. A message already linked to this id is not
            // followed further.
            long oldLinkedMsgId = getLinkedMsgId(linkedMsgId);

            if (oldLinkedMsgId != 0)
                linkedMsgId = oldLinkedMsgId;
            videoMsgJson = buildImageJson(recordedfilepath, linkedMsgId, isGroupMessage, context);
            isLinked = true;
        }

        LinkMsgResponse linkMsgResponse = new LinkMsgResponse(videoMsgJson, isLinked);
        return linkMsgResponse;
    }


    public static String formatDuration(int duration) {
        // Minutes are not wrapped into hours. Example: 125 gives "2:05", and 3725 gives "62:05".
        int min = duration / 60;
        int sec = duration % 60;

        String formated = String.format("%d:%02d", min, sec);
        return formated;
    }


    public static String formatTime(int hour, int minute, int seconds) {
        String timeSet = "";
        // Converts 24-hour input to 12-hour. 0 becomes 12 AM, 12 stays 12 PM, and 13 becomes 1 PM.
        // Example: (13, 5, 9) gives "01:05:09 PM", and (0, 30, 0) gives "12:30:00 AM".
        if (hour > 12) {
            hour -= 12;
            timeSet = "PM";
        } else if (hour == 0) {
            hour += 12;
            timeSet = "AM";
        } else if (hour == 12)
            timeSet = "PM";
        else
            timeSet = "AM";


        String hourI = "0" + hour;
        String minuteI = "0" + minute;
        String secondsI = "0" + seconds;

        if (hour >= 10) {
            hourI = String.valueOf(hour);
        }
        if (minute >= 10) {
            minuteI = String.valueOf(minute);
        }
        if (seconds >= 10) {
            secondsI = String.valueOf(seconds);
        }

        String aTime = new StringBuilder().append(hourI).append(':').append(minuteI).append(':').append(secondsI)
                .append(" ").append(timeSet).toString();
        return aTime;
    }


    public static String getMessageType(long receiverId, String displayFormattedNumber) {
        String recMsgType = "tel";
        // A positive receiver id gives "iv". Otherwise, an email-shaped display value gives "e",
        // and anything else gives "tel".
        if (receiverId > 0)
            recMsgType = "iv";
        else {
            String email = displayFormattedNumber;
            boolean flag = isValidEmail(email);
            if (flag) {
                recMsgType = "e";
            }
        }

        return recMsgType;
    }

    public static String formatDate(final Context aContext, long activeDate) {
        // A negative time gives null. 0 is accepted and formats the epoch.
        if (aContext == null || activeDate < 0) {
            return null;
        }
        return formatDateTime(aContext, new Date(activeDate));
    }


    public static String formatPhoneNumber(Context context, String phone) {
        // Uses the national format; leading pluses are removed, and numbers come from storage, so
        // leading zeros are kept in the recovery path.
        return formatPhoneNumberWithFormat(context, phone, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }

    public static String formatPhoneNumber(Context aContext, String phone, String format) {
        return formatPhoneNumberAs(aContext, phone, format);
    }

    public static String formatPhoneNumberAs(Context aContext, String phone, String format) {
        return formatPhoneNumber(aContext, phone, format, true);
    }

    private static String formatPhoneNumberWithFormat(Context context, String phone, PhoneNumberUtil.PhoneNumberFormat phoneNumberFormat) {

        return formatPhoneNumberInternal(context, phone, phoneNumberFormat, true, true);
    }

    private static String formatPhoneNumberInternal(Context context, String phone, PhoneNumberUtil.PhoneNumberFormat phoneNumberFormat, boolean aRemovePlus, boolean aStoredNumber) {

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber = getCanonicalPhoneNumber(context, phone, aStoredNumber);

        // An unparseable number, or one that is neither valid nor possible, falls through
        // unchanged to the plus handling.
        if (phoneNumber != null) {
            if (phoneNumberUtil.isValidNumber(phoneNumber)) {
                phone = phoneNumberUtil.format(phoneNumber, phoneNumberFormat);

            } else if (phoneNumberUtil.isPossibleNumber(phoneNumber)) {
                // Recovery logic: strip all non-digits; numbers not taken from storage lose their leading 0s first
                if (aStoredNumber) {
                    phone = phone.replaceAll("\\D+", "");
                } else {
                    phone = stripLeadingZeros(phone);
                    phone = phone.replaceAll("\\D+", "");
                }
            }
        }

        // This drops the first character whenever a '+' appears anywhere, e.g. "+44 20" becomes
        // "44 20". Without removal, the plus is added instead.
        if (aRemovePlus) {
            if (phone != null && phone.contains("+")) {
                phone = phone.substring(1, phone.length());
            }
        } else {
            phone = addPlusPrefix(phone);
        }

        return phone;
    }

    public static String formatPhoneNumber(final Context context, final String number, final String countryCode, boolean internationalNeedForSim) {
        String formatedNumber = "";
        // An empty or null number returns just the prefixed country code.
        if (TextUtils.isEmpty(number)) {
            formatedNumber = addPlusPrefix(countryCode);
        } else {
            String internationalNumber = addPlusPrefix(number);
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("getInternationalFormatNumberIfPossible : " + internationalNumber);
            try {
                PhoneNumberUtil util = PhoneNumberUtil.getInstance();
                // The number is parsed with an empty default region, so libphonenumber only
                // accepts a string that carries its own country calling code. Anything else throws
                // and falls to the catch path below.
                Phonenumber.PhoneNumber numProto = util.parse(internationalNumber, "");
                int countryCodeNum = numProto.getCountryCode();
                // For calling codes shared by several regions, this yields the code's main region.
                // A valid number belonging to another region under the same code fails the check
                // and takes the fallback path instead.
                String regionCodeFromGoogleLib = util.getRegionCodeForCountryCode(countryCodeNum);
                boolean isValidFormat = util.isValidNumberForRegion(numProto, regionCodeFromGoogleLib);
                if (isValidFormat) {
                    // The number is re-parsed against the detected region before formatting in
                    // INTERNATIONAL style.
                    numProto = util.parse(internationalNumber, regionCodeFromGoogleLib);
                    formatedNumber = util.format(numProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    if (formatedNumber != null) {
                        return formatedNumber;
                    } else {
                        formatedNumber = formatPhoneNumberInternal(context, number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL, false, internationalNeedForSim);
                        if (formatedNumber != null) {
                            return addPlusPrefix(formatedNumber);
                        }
                    }

                } else {
                    formatedNumber = formatPhoneNumberInternal(context, number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL, false, internationalNeedForSim);
                    if (formatedNumber != null) {
                        return addPlusPrefix(formatedNumber);
                    }

                }
                // Reached only when every formatter gave null. The prefixed but unformatted input
                // is returned as is.
                formatedNumber = internationalNumber;
            } catch (NumberParseException e) {
                e.printStackTrace();
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logError("NumberParseException : " + internationalNumber + " " + e.toString());

                // The fallback formatter is given the raw number, not the prefixed one.
                formatedNumber = formatPhoneNumberInternal(context, number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL, false, internationalNeedForSim);
                if (formatedNumber != null) {
                    return addPlusPrefix(formatedNumber);
                }
                formatedNumber = internationalNumber;
            }
        }
        return formatedNumber;
    }

    public static String formatDateTime(Context context, Date date) {
        String dateTimeString = null;
        try {
            if (context != null && date != null) {
                dateTimeString = "";
                String dateFormat, timeFormat;
                String dateInString = "";
                String timeInString = "";
                SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formatterDate.setTimeZone(TimeZone.getTimeZone("UTC"));

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                // The user's system date pattern is used when set. Otherwise the locale's medium
                // date format is used.
                final String dateFormatStr = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
                java.text.DateFormat formatterLocal = TextUtils.isEmpty(dateFormatStr) ? android.text.format.DateFormat.getMediumDateFormat(context) : new SimpleDateFormat(dateFormatStr);
                formatterLocal.setTimeZone(TimeZone.getDefault());
                java.text.DateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
                // Both branches render in the device's default time zone. The 24-hour branch gives
                // for example "14:05:09"; the other passes hour 0-23, minute and second to
                // formatTime.
                if (android.text.format.DateFormat.is24HourFormat(context)) {
                    timeInString = formatterTime.format(date);
                    dateInString = formatterLocal.format(date);
                    dateTimeString = dateInString + " " + timeInString;
                } else {
                    dateInString = formatterLocal.format(date);
                    timeInString = formatTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                    dateFormat = dateInString;
                    timeFormat = timeInString;
                    dateTimeString = dateFormat + " " + timeFormat;
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            // Returning from finally swallows any exception. The result is null when context or
            // date is null, and "" if formatting fails part-way.
            return dateTimeString;
        }
    }

    public static String getDeviceMacAddress(WifiManager wifiManager) {
        String itemAddress = null;
        // Returns null when there is no connection info or no address.
        String connectionMacAddress = wifiManager.getConnectionInfo() != null ? wifiManager.getConnectionInfo().getMacAddress() : null;
        if (connectionMacAddress == null) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("getDeviceMacAddress() : Mac address is null");
        } else {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("getDeviceMacAddress() : Mac Address is : " + connectionMacAddress);
            itemAddress = connectionMacAddress;
        }
        return itemAddress;
    }

    /**
     * Codes come from ChatListAdapter.getMessageType. Any code outside 1-5 keeps the
     * message's own content type.
     */
    public static String getMessageTypeName(MessageBean msg) {
        int msgType = ChatListAdapter.getMessageType(msg);
        String msgTypeName = msg.messageContentType;
        switch (msgType) {
            case 1:
                if (msg.isIvUser) {
                    msgTypeName = "location";
                } else {
                    msgTypeName = "text";
                }
                break;
            case 2:
                msgTypeName = "image";
                break;
            case 3:
                msgTypeName = "audio";
                break;
            case 4:
                msgTypeName = "missed call";
                break;
            case 5:
                msgTypeName = "voicemail";
                break;
        }

        return msgTypeName;
    }

    /**
     * A positive IV user id always wins. Otherwise only the first contact info entry is checked,
     * and any type other than e, tel or g gives "". A null profile also gives "".
     */
    public static String getProfileType(ProfileBean profileBean) {
        String type = "";
        if (profileBean != null) {
            long ivId = profileBean.getIvUserId();
            if (ivId > 0) {
                type = "iv";
            } else if (profileBean.getContactInfo() != null && profileBean.getContactInfo().size() > 0) {
                ProfileContactInfo contactInfo = (ProfileContactInfo) profileBean.getContactInfo().get(0);
                if (contactInfo != null) {
                    if ("e".equalsIgnoreCase(contactInfo.getType())) {
                        type = "e";
                    } else if ("tel".equalsIgnoreCase(contactInfo.getType())) {
                        type = "tel";
                    } else if ("g".equalsIgnoreCase(contactInfo.getType())) {
                        type = "g";
                    }
                }
            }
        }
        return type;
    }

    /**
     * This is meant to be paired with getProfileType's result. For "iv" it returns the id as a
     * decimal string even when it is 0. e, tel and g all read the first contact entry's id, and
     * anything else gives "".
     */
    public static String getProfileContactId(ProfileBean profileBean, String contactType) {
        String contactId = "";
        if (profileBean != null) {
            if ("iv".equalsIgnoreCase(contactType)) {
                contactId = String.valueOf(profileBean.getIvUserId());
            } else if (profileBean.getContactInfo() != null && profileBean.getContactInfo().size() > 0) {
                ProfileContactInfo contactInfo = (ProfileContactInfo) profileBean.getContactInfo().get(0);
                if (contactInfo != null) {
                    if ("e".equalsIgnoreCase(contactType)) {
                        contactId = contactInfo.getContactId();
                    } else if ("tel".equalsIgnoreCase(contactType)) {
                        contactId = contactInfo.getContactId();
                    } else if ("g".equalsIgnoreCase(contactType)) {
                        contactId = contactInfo.getContactId();
                    }
                }
            }
        }
        return contactId;
    }

    public static String buildCustomSettingsJson(UserSettingsBean userSettingsBean) {
        String customSettings = null;
        String prevSetting = Engine.getInstance().getFrontEnd().getCustomSettings();


        ArrayList CustomSettingsList = new ArrayList();


        try {

            // The previously stored settings are merged, not replaced. A null store starts from an
            // empty array, and a stored value that is not a JSON array throws JSONException, so
            // the method returns null and nothing is written back.
            JSONArray jsonArray = new JSONArray(prevSetting != null ? prevSetting : "[]");

            Log.e(AppUtils.class.getSimpleName(), "--------------------------- " + jsonArray);

            int index = -1;
            boolean isPresent = false;

            Log.e(AppUtils.class.getSimpleName(), "--------------------------- " + jsonArray);

            //set recording time

            if (!TextUtils.isEmpty(userSettingsBean.getRecordTime())) {
                CustomSettings settings = new CustomSettings();
                settings.setRecording_time(userSettingsBean.getRecordTime());
                CustomSettingsList.add(settings);

                // Each setting lives in its own single-key object, for example
                // [{"recording_time":"30"},{"vb_enable":true}]. Only the first object holding the
                // key is replaced, in place, so array order is kept. Any later duplicates stay
                // untouched. getJSONObject throws if an element is not an object.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("recording_time")) {
                        index = i;
                        isPresent = true;
                        break;
                    }
                }

                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("recording_time", userSettingsBean.getRecordTime()));
                } else {
                    jsonArray.put(new JSONObject().put("recording_time", userSettingsBean.getRecordTime()));
                }
            }

            // Reset before every key. A stale index from the previous key would overwrite that
            // key's slot instead of appending.
            isPresent = false;
            index = -1;

            if (!TextUtils.isEmpty(userSettingsBean.getDefaultRecordMode())) {

                CustomSettings settings = new CustomSettings();
                settings.setDefault_record_mode(userSettingsBean.getDefaultRecordMode());
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("default_record_mode")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }

                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("default_record_mode", userSettingsBean.getDefaultRecordMode()));
                } else {
                    jsonArray.put(new JSONObject().put("default_record_mode", userSettingsBean.getDefaultRecordMode()));
                }
            }


            isPresent = false;
            index = -1;
            if (!TextUtils.isEmpty(userSettingsBean.getDefaultVoiceMode())) {

                CustomSettings settings = new CustomSettings();
                settings.setDefault_voice_mode(userSettingsBean.getDefaultVoiceMode());
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("default_voice_mode")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }

                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("default_voice_mode", userSettingsBean.getDefaultVoiceMode()));
                } else {
                    jsonArray.put(new JSONObject().put("default_voice_mode", userSettingsBean.getDefaultVoiceMode()));
                }
            }


            isPresent = false;
            index = -1;
            if (!TextUtils.isEmpty(userSettingsBean.getStoreLocation())) {

                CustomSettings settings = new CustomSettings();
                settings.setStorage_location(userSettingsBean.getStoreLocation());
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("storage_location")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }
                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("storage_location", userSettingsBean.getStoreLocation()));
                } else {
                    jsonArray.put(new JSONObject().put("storage_location", userSettingsBean.getStoreLocation()));
                }
            }

            isPresent = false;
            index = -1;
            if (userSettingsBean.isShowFBFriend()) {
                CustomSettings settings = new CustomSettings();
                settings.setShow_fb_frnd(true);
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("show_fb_frnd")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }
                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("show_fb_frnd", true));
                } else {
                    jsonArray.put(new JSONObject().put("show_fb_frnd", true));
                }
            } else {
                CustomSettings settings = new CustomSettings();
                settings.setShow_fb_frnd(false);
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("show_fb_frnd")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }
                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("show_fb_frnd", false));
                } else {
                    jsonArray.put(new JSONObject().put("show_fb_frnd", false));
                }
            }

            isPresent = false;
            index = -1;
            if (userSettingsBean.isShowTWFriend()) {

                CustomSettings settings = new CustomSettings();
                settings.setShow_tw_frnd(true);
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("show_tw_frnd")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }
                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("show_tw_frnd", true));
                } else {
                    jsonArray.put(new JSONObject().put("show_tw_frnd", true));
                }
            } else {
                CustomSettings settings = new CustomSettings();
                settings.setShow_tw_frnd(false);
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("show_tw_frnd")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }
                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("show_tw_frnd", false));
                } else {
                    jsonArray.put(new JSONObject().put("show_tw_frnd", false));
                }
            }

            isPresent = false;
            index = -1;
            if (userSettingsBean.isVb_enable()) {

                CustomSettings settings = new CustomSettings();
                settings.setVb_enable(true);
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("vb_enable")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }
                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("vb_enable", true));
                } else {
                    jsonArray.put(new JSONObject().put("vb_enable", true));
                }
            } else {

                CustomSettings settings = new CustomSettings();
                settings.setVb_enable(false);
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("vb_enable")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }
                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("vb_enable", false));
                } else {
                    jsonArray.put(new JSONObject().put("vb_enable", false));
                }
            }

            isPresent = false;
            index = -1;
            if (userSettingsBean.isShare_location()) {

                CustomSettings settings = new CustomSettings();
                settings.setShare_location(true);
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("share_location")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }
                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("share_location", true));
                } else {
                    jsonArray.put(new JSONObject().put("share_location", true));
                }
            } else {

                CustomSettings settings = new CustomSettings();
                settings.setShare_location(false);
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("share_location")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }
                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("share_location", false));
                } else {
                    jsonArray.put(new JSONObject().put("share_location", false));
                }
            }

            isPresent = false;
            index = -1;
            if (!TextUtils.isEmpty(userSettingsBean.getCarrier())) {
                CustomSettings settings = new CustomSettings();
                settings.setCarrier(userSettingsBean.getCarrier());
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) { // check if carrier already set earlier
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("carrier")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }

                if (isPresent) { // update carrier if already set
                    jsonArray.put(index, new JSONObject().put("carrier", userSettingsBean.getCarrier()));
                } else { // add carrier if not already set
                    jsonArray.put(new JSONObject().put("carrier", userSettingsBean.getCarrier()));
                }
            }

            // store previous custom settings
            Engine.getInstance().getFrontEnd().setCustomSettings(jsonArray.toString());
            customSettings = jsonArray.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return customSettings;
    }

    public static String createThumbnailFile(String srcImgPath) {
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
     * The conversation type of one of a contact's entries: "iv" for an app user, "e" for an
     * e-mail address, "tel" for a phone number.
     */
    public static String stripCountryCode(long ivUserId, String contactId) {
        return ivUserId > 0 ? "iv" : isValidEmail(contactId) ? "e" : "tel";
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

                            ProfileBean callLogProfileBean = buildProfileBean(phoneNumber, context);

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
                        if (recvType.equals("tel") && TextUtils.isEmpty(bean.callToNum)) {
                            contactIdListRecv.setContact_id(recvContacList);
                        } else {
                            contactIdListRecv.setContact_id(toE164Number(WelravoApp.getAppContext(), bean.callToNum));
                        }
                    }
                    contactIdLists.add(contactIdListRecv);
                }
            }



        }
        return contactIdLists;
    }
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

            MixpanelHelper.getPeople().set("IV Identified Carrier", mapped);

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
            MixpanelHelper.getPeople().set("$phone", "+"+phoneNumber);
            MixpanelHelper.getPeople().set("Country code", countryCode);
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

            jsonObject = setSuperProperties(Engine.getInstance().getFrontEnd().isVoiceVerif() != 0, customGreetingSet, context, superProps, jsonObject);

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
                MixpanelHelper.getPeople().set("$phone",phoneNumber);
                MixpanelHelper.getPeople().set("Country code", countryCode);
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
                MixpanelHelper.getPeople().set("IV Identified Carrier", carrier);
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
                MixpanelHelper.getMixpanel().alias(iv_id,(String)null);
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
                setDefaultMixpanelProfile(areResults, email);
            }

            // The sign-up date is stamped from the current time, formatted as UTC.
            if ("Sign up".equals(eventName)) {
                MixpanelHelper.getPeople().set("Sign up Date", formatUtcDateTime(System.currentTimeMillis()));
            }
            if ("Secondary Number Added".equals(eventName)) {
                MixpanelHelper.getPeople().set("Secondary Phone Number Count", Integer.valueOf(nonPrimaryCount));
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
            android.app.AlertDialog.Builder alertDialog = ((BaseActivity)activity).getDialogBuilder();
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
        i.putExtra("country_code", Engine.getInstance().getFrontEnd().getCountryCode());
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

    /**
     * Shows one wearable notification per message, and only when at least one wearable node is
     * connected. All the work happens on a new thread, so this returns at once.
     */
    private static void sendWearableNotifications(final Context paramContext, final ArrayList<MessageBean> messageBeans,
            final Bitmap bmp, final NotificationManagerCompat notificationMgr) {
        final GoogleApiClient client = new GoogleApiClient.Builder(paramContext).addApi(Wearable.API).build();
        new Thread(new Runnable() {
            public void run() {
                try {
                // blockingConnect and await both block, which is why this runs on its own thread
                // rather than the caller's.
                client.blockingConnect(100, TimeUnit.MILLISECONDS);
                NodeApi.GetConnectedNodesResult result = (NodeApi.GetConnectedNodesResult) Wearable.NodeApi
                        .getConnectedNodes(client).await();
                int size = result.getNodes().size();

                if (size > 0) {
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logDebug("Wearable is connected. Count : " + size);
                    }
                    HashMap olderReceivedMsgs = new HashMap();
                    StringBuffer idsStr = new StringBuffer();

                    // The caller's list is reversed in place and stays reversed after this runs;
                    // notifications are shown in that reversed order.
                    Collections.reverse(messageBeans);
                    Iterator iterator = messageBeans.iterator();
                    while (iterator.hasNext()) {
                        MessageBean localMessageBean = (MessageBean) iterator.next();
                        if (!TextUtils.isEmpty(idsStr)) {
                            idsStr.append(",");
                        }
                        // Builds a comma-separated list of quoted ids, so ids a and b give
                        // "a","b".
                        idsStr.append("\"" + localMessageBean.receiverId + "\"");
                    }
                    olderReceivedMsgs = fetchOlderMessages(idsStr, paramContext);
                    iterator = messageBeans.iterator();
                    while (iterator.hasNext()) {
                        MessageBean localMessageBean = (MessageBean) iterator.next();
                        String str = "";
                        // A receiver with no older messages gets an empty string.
                        if (olderReceivedMsgs.containsKey(localMessageBean.receiverId)) {
                            str = (String) olderReceivedMsgs.get(localMessageBean.receiverId);
                        }
                        showWearableNotification(localMessageBean, paramContext, bmp, notificationMgr, str);
                    }
                } else {
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logDebug("Wearable is not connected");
                    }
                }
                } finally {
                    client.disconnect();
                }
            }
        }).start();
    }

    public static void trackVoicemailActivation(Context context, boolean isPrimaryNumber, boolean isSimPresent, String screenName,
            boolean isReenable, String phoneNumber, boolean hlrSupported) {
        JSONObject localJSONObject = new JSONObject();
        // A JSONException drops the whole event without any log.
        try {
            localJSONObject.put("Screen Initiated", screenName);
            localJSONObject.put("Primary Number", isPrimaryNumber);
            localJSONObject.put("SIM Present", isSimPresent);
            localJSONObject.put("Reenable", isReenable);
            localJSONObject.put("Phone number", phoneNumber);
            localJSONObject.put("HLR Supported", hlrSupported);
            sendMixpanelUserProperties("Voicemail activation", localJSONObject, context);
            // HLR support is recorded on the user profile only for the primary number.
            if (isPrimaryNumber) {
                MixpanelHelper.getPeople().set("HLR Supported", Boolean.valueOf(hlrSupported));
            }
        } catch (JSONException jsonException) {
        }
    }

    public static void applyPhoneInputFilter(EditText editText) {
        InputFilter inputFilter = new InputFilter() {
            public CharSequence filter(CharSequence paramCharSequence, int paramInt1, int paramInt2, Spanned paramSpanned,
                    int paramInt3, int paramInt4) {
                // Both patterns match exactly one character, so only a single typed character is
                // tested. A letter, space or listed symbol is dropped, while digits, other
                // characters and multi-character pastes pass unchanged.
                if ((!paramCharSequence.equals("")) && (!paramCharSequence.toString().matches("[0-9]"))
                        && (paramCharSequence.toString().matches("[ abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ+()!@#$%^&*<>?;,./|~-]"))) {
                    paramCharSequence = "";
                }
                return paramCharSequence;
            }
        };

        // This replaces any filters already on the field, including a length limit.
        editText.setFilters(new InputFilter[] { inputFilter });
    }

    public static void releaseImage(ImageView imageView) {
        if ((imageView != null) && (imageView.getDrawable() != null)) {
            imageView.getDrawable().setCallback(null);
        }
    }

    @SuppressLint({ "NewApi" })
    public static void clearBackground(TextView textView) {
        if (textView != null) {
            try {
                textView.setBackgroundDrawable(null);
                textView.setBackgroundResource(0);
                // setBackground exists only from API 16, so older devices rely on the two calls
                // above.
                if (Build.VERSION.SDK_INT >= 16) {
                    textView.setBackground(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setProgressVisible(ProgressWheel progressWheel, boolean visible) {
        setProgressVisible(progressWheel, visible, true);
    }

    public static void setProgressVisible(ProgressWheel progressWheel, boolean visible, boolean progressText) {
        // Showing a wheel that is already spinning changes nothing. The text is reset only when
        // the wheel was not spinning and progressText is true.
        if (progressWheel != null) {
            if (visible) {
                progressWheel.setVisibility(View.VISIBLE);
                if (!progressWheel.spinning) {
                    if (progressText) {
                        progressWheel.setText("Loading...");
                        progressWheel.reset();
                    }
                    progressWheel.startSpinning();
                }
            } else {
                if (progressWheel.spinning) {
                    progressWheel.stopSpinning();
                }
                progressWheel.setVisibility(View.GONE);
            }
        }
    }

    public static void updateGreetingFiles(File nameFile, File welcomeFile, Context context) {
        ensureFilesExist(nameFile, welcomeFile, context);
    }

    /**
     * From Android N a screen can be paused while it is still seen (multi-window), so playback
     * is stopped when the window loses focus rather than on every pause.
     */
    public static boolean shouldStopOnFocusLoss() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static void ensureFilesExist(File paramFile1, File paramFile2, Context context) {
        // Only the missing case is reported; when both files exist, nothing is tracked.
        if ((paramFile1 == null) || (!paramFile1.exists()) || (paramFile2 == null) || (!paramFile2.exists())) {
            trackCustomGreetingSet(false, context);
        }
    }

    /**
     * Copies until end of stream in 1024-byte chunks. Neither stream is closed or flushed here.
     */
    public static void copyStream(InputStream paramInputStream, OutputStream paramOutputStream) throws IOException {
        byte[] arrayOfByte = new byte[1024];
        while (true) {
            int i = paramInputStream.read(arrayOfByte);
            if (i == -1) {
                return;
            }
            paramOutputStream.write(arrayOfByte, 0, i);
        }
    }

    public static void trackMessageLongPress(Boolean paramBoolean, MessageBean service, String screenName, Context context) {
        try {
            JSONObject localJSONObject = new JSONObject();
            String actionName;
            // A null flag counts as false and is reported as Delete.
            if ((paramBoolean != null) && (paramBoolean.booleanValue())) {
                actionName = "WithDraw";
            } else {
                actionName = "Delete";
            }
            localJSONObject.put("Screen", screenName);
            localJSONObject.put("Action", actionName);
            localJSONObject.put("Message type", AppUtils.getMessageTypeName(service));
            AppUtils.sendMixpanelUserProperties("Message Long Press Event", localJSONObject, context);
        } catch (Exception paramException) {
            paramException.printStackTrace();
        }
    }

    public static void sendMessageRequest(Boolean blockBackApiCall, Boolean test, String phoneNumber, Context paramContext) {
        UiEvent localService = new UiEvent();
        localService.filePath = localService.mediaPath = phoneNumber;
        localService.deleteName = blockBackApiCall;
        localService.deleteGreeting = test;
        Engine.getInstance().addEngineEvent(1, 140, localService);
        // Both flags are unboxed here, so a null value throws a NullPointerException after the
        // event has already been queued.
        if ((!test) && (!blockBackApiCall)) {
            trackCustomGreetingSet(true, paramContext);
        }
    }

    /**
     * Without SEND_SMS permission this only logs the missing permission. No sent or delivery
     * intents are passed, so the outcome is not reported back.
     */
    public static void sendValidationSms(String phoneNumber, int paramInt) {
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[] { "android.permission.SEND_SMS" })) {
            logRequiredPermissions(new String[] { "android.permission.SEND_SMS" });
        } else {
            SmsManager manager = SmsManager.getDefault();
            // An empty or null number sends nothing. Spaces are removed first, so "98 76 54" is
            // sent as "987654".
            if (!TextUtils.isEmpty(phoneNumber)) {
                if (phoneNumber.contains(" ")) {
                    phoneNumber = phoneNumber.replace(" ", "");
                }
                manager.sendTextMessage(phoneNumber, null, getValidationSmsText(paramInt), null, null);
            }
        }
    }

    /**
     * Only "vsms" and "mc" are counted; other types are ignored and a null type throws. The
     * counters are plain increments with no locking.
     */
    public static void recordUsage(String type, long timeStamp) {

        if (type.equals("vsms")) {
            Engine.getInstance().contactSyncHelper.voiceMailReceivedCount++;
            Engine.getInstance().contactSyncHelper.lastVoiceMailReceivedTime = formatUtcDateTime(timeStamp);
        } else if (type.equals("mc")) {
            Engine.getInstance().contactSyncHelper.missedCallsReceivedCount++;
            Engine.getInstance().contactSyncHelper.lastMissedCallReceivedTime = formatUtcDateTime(timeStamp);
        }

    }

    public static void setImageForName(String countryCode, ImageView imageView) {
        int resId;
        if (countryCode == null) {
            imageView.setImageResource(0);
        }
        // An unknown code clears the image by setting resource 0.
        Integer id = (Integer) CountryFlagMap.flagsByCode.get(countryCode);
        if (id != null) {
            resId = id.intValue();
            imageView.setImageResource(resId);
        } else {
            imageView.setImageResource(0);
        }

    }

    public static void parseCustomSettings(String paramString, UserSettingsBean userSettingsBean) {
        if (Engine.debugLog) {
            Log.e("Common", ":-- " + paramString);
        }
        boolean flag = false;
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logInfo("parseCustomSettings : Entry : " + paramString);
        }

        // Entries are applied in order and later ones override earlier ones. Any exception stops
        // the loop, but the defaults block below still runs if an empty entry was seen before the
        // failure.
        if ((!TextUtils.isEmpty(paramString)) && (userSettingsBean != null)) {
            try {
                JSONArray localJSONArray = new JSONArray(paramString);
                // The raw string is stored before any entry is parsed, so it is kept even when a
                // later entry throws.
                Engine.getInstance().getFrontEnd().setCustomSettings(paramString);
                if (Engine.debugLog) {
                    Log.e("parseCustomSettings", "------------------------" + paramString);
                }
                for (int i = 0;; i++) {
                    if (i >= localJSONArray.length()) {
                        break;
                    }
                    JSONObject localJSONObject = localJSONArray.getJSONObject(i);
                    if ((localJSONObject == null) || (localJSONObject.length() == 0)) {
                        // an empty entry makes the defaults below apply
                        flag = true;
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().logError("parseCustomSettings : JSON object is null ");
                        }
                        continue;
                    }

                    // Unknown properties are ignored so entries carrying extra fields still map
                    // onto CustomSettings.
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    CustomSettings customSettings = mapper.readValue(localJSONObject.toString(), CustomSettings.class);

                    if (!TextUtils.isEmpty(customSettings.getDefault_record_mode())) {
                        userSettingsBean.setDefaultRecordMode(customSettings.getDefault_record_mode());
                    }
                    if (!TextUtils.isEmpty(customSettings.getDefault_voice_mode())) {
                        userSettingsBean.setDefaultVoiceMode(customSettings.getDefault_voice_mode());
                    }
                    // recording_time wins over MAX_RECORD_TIME. A MAX_RECORD_TIME of "30" gives
                    // "30 sec", "60" gives "1 Min", and any other non-empty value, such as "90",
                    // gives "2 Min".
                    if ((!TextUtils.isEmpty(customSettings.getRecording_time()))
                            || (!TextUtils.isEmpty(customSettings.getMAX_RECORD_TIME()))) {
                        if (!TextUtils.isEmpty(customSettings.getRecording_time())) {
                            userSettingsBean.setRecordTime(customSettings.getRecording_time());
                        } else {
                            if (!TextUtils.isEmpty(customSettings.getMAX_RECORD_TIME())) {
                                if (customSettings.getMAX_RECORD_TIME().equalsIgnoreCase("30")) {
                                    userSettingsBean.setRecordTime("30 sec");
                                } else if (customSettings.getMAX_RECORD_TIME().equalsIgnoreCase("60")) {
                                    userSettingsBean.setRecordTime("1 Min");
                                } else {
                                    userSettingsBean.setRecordTime("2 Min");
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(customSettings.getStorage_location())) {
                        userSettingsBean.setStoreLocation(customSettings.getStorage_location());
                    }
                    if (customSettings.getShow_fb_frnd() != null) {
                        if (customSettings.getShow_fb_frnd()) {
                            userSettingsBean.setShowFBFriend(true);
                        } else {
                            userSettingsBean.setShowFBFriend(false);
                        }
                    }
                    if (customSettings.getShow_tw_frnd() != null) {
                        if (customSettings.getShow_tw_frnd()) {
                            userSettingsBean.setShowTWFriend(true);
                        } else {
                            userSettingsBean.setShowTWFriend(false);
                        }
                    }
                    // Either flag being true enables it. If at least one is present and none is
                    // true, it is set to false; when both are absent, the bean and the front end
                    // are left alone.
                    if (customSettings.getVb_enable() != null || customSettings.getVB_ENABLE() != null) {
                        if (customSettings.getVb_enable() != null && customSettings.getVb_enable()) {
                            userSettingsBean.setVb_enable(true);
                        } else if (customSettings.getVB_ENABLE() != null && customSettings.getVB_ENABLE()) {
                            userSettingsBean.setVb_enable(true);
                        } else {
                            userSettingsBean.setVb_enable(false);
                        }
                        Engine.getInstance().getFrontEnd().setVbEnabled(Boolean.valueOf(userSettingsBean.isVb_enable()));
                    }

                    if (customSettings.getShare_location() != null) {

                        if (customSettings.getShare_location()) {
                            userSettingsBean.setShare_location(true);
                        } else {
                            userSettingsBean.setShare_location(false);
                        }
                        Engine.getInstance().getFrontEnd().setShareLocation(userSettingsBean.isShare_location());
                    }

                    if (!TextUtils.isEmpty(customSettings.getCarrier())) {
                        List<VoiceMailInfoBean> voiceMailInfoBeans = userSettingsBean.getVoiceMailInfoBeans();
                        // With no voicemail info, the carrier string is stored as received,
                        // without filtering.
                        if (voiceMailInfoBeans == null || voiceMailInfoBeans.size() <= 0) {
                            userSettingsBean.setCarrier(customSettings.getCarrier());
                            Engine.getInstance().getFrontEnd().setCarrier(customSettings.getCarrier());
                        } else {

                            String carrier = customSettings.getCarrier();
                            JSONObject filterObj;

                            if (carrier == null) {
                                filterObj = new JSONObject();
                            } else {
                                filterObj = filterPhoneEntries(voiceMailInfoBeans, carrier);
                            }

                            JSONObject jsonVoiceMailObj = new JSONObject();
                            Iterator<VoiceMailInfoBean> iterator = voiceMailInfoBeans.iterator();
                            while (iterator.hasNext()) {
                                VoiceMailInfoBean voiceMailBean = iterator.next();

                                JSONObject newObj = new JSONObject();
                                String previousCarrierValue = Engine.getInstance().getFrontEnd().getCarrierForNumber(voiceMailBean.getPhone());

                                if (previousCarrierValue != null) {
                                    // throws if the stored value is not valid JSON
                                    new JSONObject(previousCarrierValue);
                                }

                                JSONObject currentObj = null;
                                if (carrier != null && filterObj.has(voiceMailBean.getPhone())) {
                                    currentObj = new JSONObject(filterObj.getString(voiceMailBean.getPhone()));
                                }

                                String countryCode = "-1";
                                String networkId = "-1";
                                int vsmsNodeId = -1;

                                // A matching filtered entry wins over the bean. country_cd is
                                // preferred to country_code, and any field the entry lacks stays
                                // at -1 rather than falling back to the bean.
                                if (currentObj != null) {
                                    if (currentObj.has("country_cd")) {
                                        countryCode = currentObj.getString("country_cd");
                                    } else if (currentObj.has("country_code")) {
                                        countryCode = currentObj.getString("country_code");
                                    }

                                    if (currentObj.has("network_id")) {
                                        networkId = currentObj.getString("network_id");
                                    }

                                    if (currentObj.has("vsms_id")) {
                                        vsmsNodeId = currentObj.getInt("vsms_id");
                                    }

                                } else {
                                    countryCode = voiceMailBean.getCarrier_country_code();
                                    networkId = voiceMailBean.getNetwork_id();
                                    vsmsNodeId = voiceMailBean.getVsms_node_id();
                                }


                                Iterator<String> currentObjIter = null;

                                if (currentObj != null) {
                                    currentObjIter = currentObj.keys();
                                }

                                // Every key of the filtered entry is copied, and only country_cd,
                                // vsms_id and network_id are replaced by the resolved values. A
                                // "country_code" key is carried over unchanged, and network_id
                                // appears only if the entry already had it.
                                if (currentObjIter != null) {
                                    while (currentObjIter.hasNext()) {
                                        String key = currentObjIter.next();

                                        if (key.equals("country_cd")) {
                                            newObj.put("country_cd", countryCode);
                                        } else if (key.equals("vsms_id")) {
                                            newObj.put("vsms_id", vsmsNodeId);
                                        } else if (key.equals("network_id")) {
                                            newObj.put("network_id", networkId);
                                        } else {
                                            newObj.put(key, currentObj.get(key));
                                        }
                                    }
                                }

                                // When the filtered carrier data has no entry for this phone,
                                // newObj stays empty. The carrier JSON saved below then holds {}
                                // for that phone, and the bean's own values reach only the
                                // voicemail JSON.
                                filterObj.put(voiceMailBean.getPhone(), newObj);

                                JSONObject voiceMailObj = new JSONObject();

                                voiceMailObj.put("phone", voiceMailBean.getPhone());
                                voiceMailObj.put("status", voiceMailBean.getStatus());
                                voiceMailObj.put("avs_cnt", voiceMailBean.getAvs_cnt());
                                voiceMailObj.put("mca_cnt", voiceMailBean.getMca_cnt());
                                voiceMailObj.put("real_avs_cnt", voiceMailBean.getReal_avs_cnt());
                                voiceMailObj.put("real_mca_cnt", voiceMailBean.getReal_mca_cnt());
                                voiceMailObj.put("mca_timestamp", voiceMailBean.getMca_timestamp());
                                voiceMailObj.put("avs_timestamp", voiceMailBean.getAvs_timestamp());
                                voiceMailObj.put("new_msg_cnt", voiceMailBean.getNew_msg_cnt());
                                voiceMailObj.put("old_msg_cnt", voiceMailBean.getOld_msg_cnt());
                                voiceMailObj.put("enabled", voiceMailBean.getEnabled());
                                voiceMailObj.put("carrier_country_code", countryCode);
                                voiceMailObj.put("network_id", networkId);
                                voiceMailObj.put("vsms_node_id", vsmsNodeId);
                                voiceMailObj.put("ussd_string", voiceMailBean.getUssd_string());
                                if (voiceMailBean.getCarrier_info() != null) {
                                    voiceMailObj.put("carrier_info", voiceMailBean.getCarrier_info());
                                }

                                voiceMailObj.put("country_voicemail_support", voiceMailBean.isCountry_voicemail_support());

                                // Entries are keyed by phone, so two beans with the same phone
                                // leave only the last one.
                                jsonVoiceMailObj.put(voiceMailBean.getPhone(), voiceMailObj);
                            }

                            userSettingsBean.setCarrier(filterObj.toString());
                            userSettingsBean.setVoiceMailsInfoString(jsonVoiceMailObj.toString());
                            Engine.getInstance().getFrontEnd().setCarrier(filterObj.toString());
                            Engine.getInstance().getFrontEnd().setVoiceMailInfo(jsonVoiceMailObj.toString());

                            // Saving here depends on isInitialized; until then the values live
                            // only in the bean and the front end.
                            if (isInitialized) {
                                Engine.getInstance().getNotificationManager().saveUserSettings(userSettingsBean);
                            }

                        }

                        // This parses the raw carrier setting, not the filtered copy. If it is not
                        // a JSON object, the exception ends processing of all remaining array
                        // entries.
                        JSONObject carrierObj = new JSONObject(customSettings.getCarrier());

                        ArrayList<UserContactsNumbersVoipBean> list = parseVoipContacts();

                        // The whole list is saved below, including contacts left unchanged because
                        // their number is not a key in the carrier object.
                        for (UserContactsNumbersVoipBean obj : list) {

                            String phone_number = obj.getContactNumber();
                            if (Engine.debugLog) {
                                Log.e("Common", "-------:-> " + phone_number);
                            }
                            if (carrierObj.has(phone_number)) {
                                JSONObject voip_enabled_Obj = carrierObj.getJSONObject(phone_number);
                                if (voip_enabled_Obj.has("vp_enbld")) {
                                    if (Engine.debugLog) {
                                        Log.e("Common", "Has voip_enabled Value-------:-> " + voip_enabled_Obj.getBoolean("vp_enbld"));
                                    }
                                    obj.setIs_voip_enabled(voip_enabled_Obj.getBoolean("vp_enbld"));
                                }
                                if (voip_enabled_Obj.has("voip_status")) {
                                    if (Engine.debugLog) {
                                        Log.e("Common", "Has voip_status Value-------:-> " + voip_enabled_Obj.getBoolean("voip_status"));
                                    }
                                    obj.setVoipStatus(voip_enabled_Obj.getBoolean("voip_status"));
                                }
                            }
                        }

                        saveVoipEnabledContacts(list);
                    }
                }
            } catch (Exception paramAnonymousJSONObject) {
                WelravoApp.getAppHelper().logException("parseCustomSettings : Response Exception is : " + paramAnonymousJSONObject);
                paramAnonymousJSONObject.printStackTrace();
            }

            // Defaults are filled and the settings saved only when an empty entry appeared.
            // Otherwise the carrier branch is the only place in this method that saves.
            if (flag) {
                if (TextUtils.isEmpty(userSettingsBean.getDefaultRecordMode())) {
                    userSettingsBean.setDefaultRecordMode("Release to send");
                }
                if (TextUtils.isEmpty(userSettingsBean.getDefaultVoiceMode())) {
                    userSettingsBean.setDefaultVoiceMode("Speaker");
                }
                if (TextUtils.isEmpty(userSettingsBean.getRecordTime())) {
                    userSettingsBean.setRecordTime("2 Min");
                }
                if (TextUtils.isEmpty(userSettingsBean.getStoreLocation())) {
                    userSettingsBean.setStoreLocation("Device Cache");
                }

                Engine.getInstance().getFrontEnd().setVbEnabled(Engine.getInstance().getFrontEnd().isVbEnabled());
                Engine.getInstance().getFrontEnd().setShareLocation(userSettingsBean.isShare_location());

                if (TextUtils.isEmpty(userSettingsBean.getCarrier()) && Engine.getInstance().getFrontEnd().getCarrier() != null) {
                    userSettingsBean.setCarrier(Engine.getInstance().getFrontEnd().getCarrier());
                }
                Engine.getInstance().getNotificationManager().saveUserSettings(userSettingsBean);
            }
        }
    }

    public static void checkAccountsPermission(String numberKey, String numberValue, Context context) {
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[] { "android.permission.GET_ACCOUNTS" })) {
            logRequiredPermissions(new String[] { "android.permission.GET_ACCOUNTS" });
        }
    }

    public static void trackVoicemailSetup(String screenName, String enableStr, Boolean customNtfChecked, boolean secondryNtfChecked, boolean userTemporarlyUnavailable,
            boolean emailNotificationEnabled, String phoneNumber, Boolean isVoipEnabled, Boolean enableCheckBox, Context context, Boolean testService) {

        String networkId = new CarrierHelper().getNetworkName(context, phoneNumber);

        boolean isSIMPresent;
        int simStatus = TelephonyManager.SIM_STATE_UNKNOWN;
        // Without READ_PHONE_STATE the state stays unknown and the SIM is reported absent. States
        // such as PIN required or network locked count as present.
        if (PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[] { "android.permission.READ_PHONE_STATE" })) {
            simStatus = ((TelephonyManager) context.getSystemService("phone")).getSimState();
        }
        if (simStatus == TelephonyManager.SIM_STATE_UNKNOWN || simStatus == TelephonyManager.SIM_STATE_ABSENT) {
            isSIMPresent = false;
        } else {
            isSIMPresent = true;
        }

        enableStr.equals("Enable");

        try {
            JSONObject object = new JSONObject();
            String carrierSupportedString = "NOT SELECTED";

            // Carrier Supported is "true" or "false", or "NOT SELECTED" when the box state is
            // null.
            if (customNtfChecked != null) {
                carrierSupportedString = customNtfChecked.toString();
            }

            if (TextUtils.isEmpty(networkId)) {
                if (Engine.getInstance().getFrontEnd().isCarrierNotListed()) {
                    networkId = "Carrier Not in List";
                } else {
                    networkId = "NOT SELECTED";
                }
            }

            object.put("IV Identified Carrier", networkId);
            object.put("Carrier Supported", carrierSupportedString);
            object.put("Email Notification Enabled", emailNotificationEnabled);
            object.put("Custom Greeting Set", userTemporarlyUnavailable);

            registerMixPanelSuperProperties("VoiceMail Setup", object, context);

            MixpanelAPI.People people = MixpanelHelper.getPeople();
            people.set("IV Identified Carrier", networkId);
            people.set("Carrier Supported", carrierSupportedString);
        } catch (Exception e) {

            if (Engine.debugLog) {
                logger.logError("Exception while setting super properties " + e.toString());
            }
            e.printStackTrace();
        }
        // This block runs even if the one above failed. A null phoneNumber throws here and the
        // event is not sent. A null testService leaves out the "Test the Service" key, since put
        // with a null value removes the mapping.
        try {
            JSONObject object = new JSONObject();
            object.put("Screen Initiated", screenName);
            object.put("VoiceMail Setup Option", enableStr);
            object.put("SIM Present", isSIMPresent);

            // Without a value, the Enable key is left out.
            if (enableCheckBox != null) {
                object.put("Enable", enableCheckBox.booleanValue());
            }

            object.put("Primary Number", phoneNumber.equals(Engine.getInstance().getFrontEnd().getPrimaryNumber()));
            object.put("Test the Service", testService);
            sendMixpanelUserProperties("VoiceMail Setup", object, context);

        } catch (Exception e) {

            if (Engine.debugLog) {
                logger.logError("Exception while setting super properties " + e.toString());
            }
            e.printStackTrace();
        }
        // Runs after both tracking blocks, whatever they threw.
        enableFlagIfRelease();

    }
    public static boolean s_enabled = true;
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


    public static void createCompressedImage(String url, boolean bWrite,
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
                fis.close();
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
                    msgStats.lastNotesDate = formatUtcDateTime(msgBean.messageDate);
                    continue;
                }
                if ("vb".equals(msgBean.messageType)) {
                    msgStats.vbCount++;
                    msgStats.lastVbDate = formatUtcDateTime(msgBean.messageDate);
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
                msgStats.lastMessageSentTime = formatUtcDateTime(msgBean.messageDate);
            } else {
                recordUsage(msgBean.messageType, msgBean.messageDate);

            }
        }
    }

    public static void autoDownloadIvMsgs(ArrayList<MsgsRes> msgResPonceList, Context context) {

        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            /*
             * We do not have the required permissions
			 */
            logRequiredPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            // Nothing is auto-downloaded unless Wi-Fi is connected.
            boolean isWifiConnected = isWifiNetworkConnected(context);
            if (isWifiConnected) {
                ArrayList<String> imageNames = new ArrayList<String>();
                MessageUtils m = Engine.getInstance().getAppState();
                for (MsgsRes bean : msgResPonceList) {
                    String msgContentType = bean.getMsg_content_type();
                    if ("a".equalsIgnoreCase(msgContentType)) {
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().logInfo(
                                    "autoDownloadIvMsgs() : download image " + bean.msg_content);
                        }

                        String msgAttachment = m.resolveLocalPath(m.getMessageById(bean.msg_id));
                        File attachmentFile = null;
                        if (msgAttachment != null) {
                            attachmentFile = new File(msgAttachment);
                        }

                        // Audio is downloaded only when there is no stored attachment path or the
                        // file at that path is missing.
                        if (attachmentFile == null || !attachmentFile.exists())
                            MessageUtils.startAudioDownload(bean.msg_id,
                                    bean.msg_content, bean.msg_flow, context, true, bean.media_format, false,
                                    bean.type);
                    } else if ("i".equalsIgnoreCase(msgContentType)) {
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().logInfo(
                                    "autoDownloadIvMsgs() : download image " + bean.msg_content);
                        }
                        String imageName = (createImageFromMessage(bean.linked_msg_id,
                                bean.msg_id, bean.msg_content, true, context)).imageSource;

                        if (!TextUtils.isEmpty(imageName))
                            imageNames.add(imageName);

                        // An image message can also carry audio, which is downloaded separately
                        // when its URL is non-empty.
                        long preParedMsgId = bean.msg_id;
                        String rowData = imageName;
                        String audioUrl = m.parseImageJson(rowData).getAudioUrl();
                        if (!TextUtils.isEmpty(audioUrl)) {
                            MessageUtils.startAudioDownload(preParedMsgId,
                                    audioUrl, null, context, true, bean.media_format, true,
                                    bean.type);
                        }

                    }
                }

                // All collected image names are sent in one batch, and thumbnails are requested.
                if (imageNames.size() > 0) {
                    startImageDownload(imageNames, context, true);
                }
            }
        }
    }

    /**
     * Gives each image of a received image message the names of its local files (buildImageJson,
     * through buildLinkMsgResponse: a forwarded image, linkedMsgId above 0, is named after the
     * message it links to, so both share the files), stores the named JSON as the message content
     * and returns it in imageSource for startImageDownload. imageSource stays null when the
     * content is not image JSON.
     */
    public static ImageCmprsnRes createImageFromMessage(long linkedMsgId, long msgId, String content,
            boolean updateMessage, Context context) {
        ImageCmprsnRes res = new ImageCmprsnRes(buildLinkMsgResponse(linkedMsgId, msgId, content, true, context).message);
        if (updateMessage && res.imageSource != null) {
            ContentValues values = new ContentValues();
            values.put("MSG_CONTENT", res.imageSource);
            Engine.getInstance().getDatabase().update(TableName.MessageTable, values,
                    "MESSAGE_ID = ?", new String[]{String.valueOf(msgId)});
        }
        return res;
    }

    /**
     * This is the same as the four-argument startImageDownload without a progress wheel.
     */
    public static void startImageDownload(ArrayList<String> imagelIst, Context context,
            boolean isThumpNeeded) {
        startImageDownload(imagelIst, context, isThumpNeeded, null);
    }

    public static void startImageDownload(ArrayList<String> imagelIst,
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
            // thumbnails are queued. For example, 21 names from startImageDownload give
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
                    ArrayList<ImageDetailBean> lstImageDetailBeans = m.parseImageJson(rowData).getImageDetailBean();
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

    public static void saveVoicemailInfo(List<VoiceMailInfoBean> contactsNumbers) {
        parseVoiceMailInfoBeans(contactsNumbers);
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

    public static String IS_MIXPANEL_VSMS_COUNT_SENT = "IS_MIXPANEL_VSMS_COUNT_SENT";
    public static Boolean walletSelected;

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
            MixpanelHelper.getMixpanel().registerSuperPropertiesOnce(prop);


        } catch (Exception exception) {

            exception.printStackTrace();

        }


        try {
            MixpanelAPI.People $people = MixpanelHelper.getPeople();
            $people.set("$phone", Engine.getInstance().getFrontEnd().getLoginId());
            $people.set("$email", "");
            $people.set("$name", Engine.getInstance().getFrontEnd().getLoginId());
            $people.set("Free Credits Left", Integer.valueOf(0));
            $people.set("Total Friends Count", Integer.valueOf(0));
            $people.set("Total IV Friends Count", Integer.valueOf(0));
            $people.set("IV Identified Carrier", "NOT SELECTED");
            $people.set("Last Missed Call Received On", "NEVER");
            $people.set("Last VoiceMail Received On", "NEVER");
            $people.set("Last Message Sent On", "NEVER");
            $people.set("Last Notes Sent On", "NEVER");
            $people.set("Last Vobolo Sent On", "NEVER");
            $people.set("Secondary Phone Number Count", 0);
            $people.set("Unread VoiceMail Count", 0);
            $people.set("Unread Missed Call Count", 0);
            $people.set("Unread IV Data message count", 0);
            $people.set("Missed Calls Received Count", 0);
            $people.set("Voice Mail Listened", Integer.valueOf(0));
            $people.set("VoiceMail Activated", send);
            $people.set("VoiceMail Received Count", Integer.valueOf(0));
            $people.set("Voice-to-text requested", Integer.valueOf(0));
            $people.set("Voice-to-text received", Integer.valueOf(0));
            $people.set("Rate App Selection", "NOT SELECTED");
            $people.set("Carrier Supported", "NOT SELECTED");
            $people.set("Device Primary Email Id", senderId);
            $people.set("HLR Supported", false);
            // walletSelected has no initial value, so this sends null until something assigns it.
            $people.set("wallet Selected", walletSelected);

            // "Sign up Date" is written only for new users.
            if (AppConfig.getInstance().isNewUser())
                $people.set("Sign up Date", "NEVER");

            $people.set("In-App Billing Supported", "NO");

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
     * True only when the active network is a connected Wi-Fi network.
     */
    public static boolean isWifiNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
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
    public static String[] concatArrays(String[]... arrays) {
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
            return android.support.v7.content.res.AppCompatResources.getDrawable(ctx, id);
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
            ivUserId = Engine.getInstance().getNetworkState().getIvUserIdByDataValue(contactId);
            String[] iv_contacts;

            // A positive ivUserId selects getIvContactDetails, otherwise getContactDetails. In
            // both, element 0 is the display name and element 1 the profile picture.
            if (ivUserId > 0) {
                iv_contacts = Engine.getInstance().getNetworkState()
                        .getProfileNameAndPic(ivUserId);
                if (iv_contacts != null) {
                    displayName = iv_contacts[0];
                    contactFavouriteProfileBean.picLocalPath = iv_contacts[1];
                }
            } else {
                iv_contacts = Engine.getInstance().getNetworkState()
                        .getNamePicAndNumber(contactId);
                if (iv_contacts != null) {
                    displayName = iv_contacts[0];
                    contactFavouriteProfileBean.picLocalPath = iv_contacts[1];
                }

            }
            formattedNummber = Engine.getInstance().getNetworkState().getDisplayNameAndNumber(contactId);
        }

        contactFavouriteProfileBean
                .setIvUserId(ivUserId);
        contactFavouriteProfileBean.setDispName(displayName);
        contactFavouriteProfileBean.phoneNumber = contactId;
        contactFavouriteProfileBean.displayFormattedNumber = formattedNummber;
        //not blocked

        ProfileContactInfo profileContactInfo = new ProfileContactInfo();
        profileContactInfo.setContactId(contactId);
        // Profiles built here are always marked as not blocked.
        profileContactInfo.setBlocked(false);
        profileContactInfo.setSubType(phoneLabel);
        profileContactInfo.setFormattedNumber(formattedNummber);
        if (ivUserId > 0) {
            // ivFlag 1 pairs with type "iv", and ivFlag 0 pairs with "tel".
            contactFavouriteProfileBean.ivFlag = 1;
            profileContactInfo.setType("iv");
        } else {
            contactFavouriteProfileBean.ivFlag = 0;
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
                    .getIsoForIsdCode(countryIsd);
            Engine.getInstance().getFrontEnd().setSelCountryIso(countryISO);

        }

        // TelephonyManager reports lowercase codes such as "us", which become "US" here.
        if (!TextUtils.isEmpty(countryISO))
            countryISO = countryISO.toUpperCase();
        return countryISO;
    }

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
                    String startTagName = mb.messageContentType;
                    // Sent messages are labelled with the localized "you" string. Received ones
                    // use the profile display name, or the raw receiver id when no profile or name
                    // exists.
                    if ("s".equalsIgnoreCase(mb.messageFlow)) {
                        sb.append("<b>").append(context.getResources().getString(R.string.group_display_name_you)).append(" : </b>");
                    } else {
                        ProfileBean profileBean = engine.getNetworkState().getProfileByType(mb.receiverType, mb.receiverId);
                        if (profileBean == null || profileBean.dispName == null) {
                            sb.append("<b>").append(mb.receiverId).append(" : </b>");
                        } else {
                            sb.append("<b>").append(profileBean.dispName).append(" : </b>");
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
                    } else if (engine.getAppState().isLocationSubtype(mb.annotation)) {
                        sb.append(context.getString(R.string.wear_location));
                    } else if ("mc".equals(mb.messageType)) {
                        if ("ring".equals(mb.annotation)) {
                            sb.append(context.getString(R.string.ring_mc_lbl));
                        } else {
                            sb.append(context.getString(R.string.wear_missed_call));
                        }
                    } else {
                        sb.append(mb.messageContent);
                    }
                    sb.append("<br><br>");
                    messageList.put(mb.receiverId, sb.toString());
                }
            }
        } catch (Exception ex) {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().error("Exception in fetchOlderMessagesFromDB : " + ex.toString());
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
        JSONObject superProperties = new JSONObject();
        boolean isPrimaryUser = FALSE_VALUE.booleanValue();
        if (userPrimaryNumber.equals(AppConfig.getInstance().getLoginId())) {
            isPrimaryUser = TRUE_VALUE.booleanValue();
        }
        // Any exception stops the remaining steps, and it is only printed.
        try {
            superProperties.put("VoiceMail Activated", true);
            registerMixPanelSuperProperties("Self Missed Call Event", superProperties, null);
            MixpanelHelper.getPeople().set("VoiceMail Activated", Boolean.valueOf(true));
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
            ImageJsonBean imageBean = Engine.getInstance().getAppState().parseImageJson(msgBean.messageContent);
            ringLabel = context.getString(R.string.receive_photo);
            if (!TextUtils.isEmpty(msgBean.annotation)) {
                ringLabel = new StringBuilder().append(ringLabel).append(": ").append(msgBean.annotation).toString();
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
            playIntent.putExtra("BADGE_COUNT", msgBean.count);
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
            ringLabel = msgBean.messageContent;
            if ("ring".equals(msgBean.annotation)) {
                playIconId = R.drawable.ring_receiver_icon_home;
                ringLabel = context.getString(R.string.ring_mc_lbl);
            } else if ("mc".equals(msgBean.messageType)) {
                playIconId = R.drawable.wearable_content_missedcall;
                ringLabel = context.getString(R.string.missed_call);
            } else if (Engine.getInstance().getAppState().isLocationSubtype(msgBean.annotation)) {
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
            ProfileBean profileBean = Engine.getInstance().getNetworkState().getProfileByType(msgBean.receiverType, msgBean.receiverId);
            if (profileBean == null || profileBean.dispName == null) {
                contentTitle = msgBean.receiverId;
            } else {
                contentTitle = profileBean.dispName;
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
                WelravoApp.getAppHelper().error("Exception in setNotificationForWearable " + ex.toString());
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
            wearableExtender.addAction(new NotificationCompat.Action.Builder(R.drawable.call, callAction, createCallIntent(normalizePhoneNumber(msgBean.fromPhoneNumberNew), context)).build());
        }
        wearableExtender.addAction(replyAction);
        // Text messages without a ring, missed-call or location annotation get no content icon.
        if (playIconId != 0) {
            wearableExtender.setContentIcon(playIconId).setContentIconGravity(8388611);
        }
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().debug("Wearable notification Id " + notificationId + " content title " + contentTitle);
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
            WelravoApp.getAppHelper().debug("invokeMixPanelUserProperties : ENTRY");
        }
        try {
            if (jsonObject != null) {
                jsonObject.put("time", System.currentTimeMillis());
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().debug("invokeMixPanelUserProperties : " + jsonObject.toString());
                }
                MixpanelHelper.getMixpanel().track(eventName, jsonObject);
            } else {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().debug("invokeMixPanelUserProperties : json object is null");
                }
                return;
            }
        } catch (Exception ex) {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().error("invokeMixPanelUserProperties : Exception " + ex.toString());
            }
            ex.printStackTrace();
        }
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().debug("invokeMixPanelUserProperties : EXIT");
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
                        evt.contactNumber = voicemail_id;
                        Engine.getInstance().addEngineEvent(1, 121, evt);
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
            WelravoApp.getAppHelper().info("getScreenWidthDimen() : Screen Width : " + screenSize);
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
            WelravoApp.getAppHelper().debug("getNewUUID : Entered");
        }
        String uuid = new StringBuilder().append(Engine.getInstance().getFrontEnd().getIvUserDeviceId()).append("-").append(UUID.randomUUID().getMostSignificantBits()).append("-").append(System.currentTimeMillis()).toString();
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().info("getNewUUID() uuid is " + uuid);
        }
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().debug("getNewUUID : Exited");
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

    public static String formatPhoneNumberE164(Context context, String phone) {
        return formatPhoneNumberInternal(context, phone, PhoneNumberUtil.PhoneNumberFormat.E164, true, false);
    }
  public static int currentState;
  public static int currentCount;

  /**
   * Removes the account with username "InstaVoice" of type "com.welravo.sync", if present.
   *
   * @param context
   */
  public  static void removeInstaVoiceAccount(String userName, Context context) {

    // Without GET_ACCOUNTS, checked against the application context, nothing is removed and the
    // missing permission is only logged.
    if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.GET_ACCOUNTS})) {

      logRequiredPermissions(new String[]{Manifest.permission.GET_ACCOUNTS});

    } else {
      if (AppUtils.hasInstaVoiceAccount("InstaVoice", context)) {
        Account account = new Account("InstaVoice", "com.welravo.sync");
        AccountManager accountManager = (AccountManager) context.getSystemService(
                Context.ACCOUNT_SERVICE);
        // With no callback or handler, removal runs asynchronously and its result is not awaited.
        accountManager.removeAccount(account, null, null);
      }
    }
  }

  /**
   * False when READ_EXTERNAL_STORAGE is missing, the file is null, or it does not exist.
   */
  private static boolean canReadFile(File file) {
    boolean isAvailable = false;
    if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {

      logRequiredPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});

    } else {
      isAvailable = file != null && file.exists();;
    }
    return  isAvailable;
  }
  /**
   * True only when the flag is explicitly false; a null flag counts as not disabled.
   */
  public static Boolean isSyncDisabled() {
    Boolean val = Engine.getInstance().getFrontEnd().getContactSyncPermissionFlag();
    return val != null && !val;
  }


  public static String getValidationSmsText(int validationCode) {
    return "This is InstaVoice quick validation SMS. 4 digit code will be sent in a different SMS which can be used if required.";

  }
  /**
   * Builds the thumbnail name from the last path segment. Images under
   * "welravo/instavoice/InstaVoice Images" whose name has "_" and does not contain the login id get
   * "_th" before the last underscore, so "12_34.jpg" becomes "12_th_34.jpg". All others get it
   * before the last dot, so "photo.jpg" becomes "photo_th.jpg"; such a name must contain a dot or
   * substring throws.
   */
  public static String buildThumbnailName(String imagePath)
  {
    String result;
    // With no separator in the path, lastIndexOf gives -1, so the whole path is taken as the name.
    String imageName = imagePath.substring(imagePath.lastIndexOf(File.separator) + 1);

    if (Engine.debugLog) {
      logger.logDebug("createThumbnail() : imageName for thumbnail "+imageName);
    }

    int i = 0;
    String myCachedImagesPath = "welravo" + File.separator + "instavoice" + File.separator + "InstaVoice Images";
    if(imagePath.contains(myCachedImagesPath) && imageName.contains("_") && !imageName.contains(Engine.getInstance().getFrontEnd().getLoginId())) {
      i = imageName.lastIndexOf("_");
      result = imageName.substring(0, i ) + "_th" + "_" + imageName.substring(i + 1, imageName.length());

    } else {
      i = imageName.lastIndexOf(".");
      result = imageName.substring(0, i ) + "_th" + "." + imageName.substring(i + 1, imageName.length());
    }
    return result;
  }

  public static void removeJsonEntry(long msgId)
  {
    boolean isJsonEdited = false;
    String msgIdString = String.valueOf(msgId);
    AppConfig appConfig = Engine.getInstance().getFrontEnd();
    // Reading, editing and writing back the withdraw/delete JSON all happen under the config lock.
    // Two callers holding this lock cannot overwrite each other's removal.
    synchronized (appConfig.getLockObject()) {

      String deletedMessages = appConfig.getWithdrawDeleteMsgs();

      if (!TextUtils.isEmpty(deletedMessages)) {
        try {
          JSONObject jsonObject = new JSONObject(deletedMessages);
          if (jsonObject.has(msgIdString)) {
            isJsonEdited = true;
            jsonObject.remove(msgIdString);
          }

          // The stored value is rewritten only when the id was present. Malformed JSON is printed
          // and left as stored.
          if (isJsonEdited) {
            appConfig.setWithdrawDeleteMsgs(jsonObject.toString());
          }

        } catch (JSONException ex) {
          ex.printStackTrace();
        }

      }
    }
  }


  /**
   * Returns false for a null context, a missing ConnectivityManager, no connected active network,
   * or any exception. The network toast message value is reset to 0 only on success.
   */
  public static boolean isNetworkAvailable(Context context) {

    try {
      if (context == null) {
        if (Engine.debugLog) {
          WelravoApp.getAppHelper().logError("isNetworkAvailable() : null context");
        }
        return false;
      } else {
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
          if (connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isConnected()) {

            AppConfig.getInstance().setNetworkToastMsg(0);
            return true;
          } else {
            if (Engine.debugLog) {
              WelravoApp.getAppHelper().logError("isNetworkAvailable() : null connManager.getActiveNetworkInfo() or not connected");
            }
            return false;
          }
        } else {
          if (Engine.debugLog) {
            WelravoApp.getAppHelper().logError("isNetworkAvailable() : null connManager");
          }
          return false;
        }
      }
    } catch (Exception ex) {
      if (Engine.debugLog) {
        WelravoApp.getAppHelper().logError("isNetworkAvailable() : Exception");
      }
      ex.printStackTrace();
      return false;
    }
  }

  /**
   * It uses #isPossibleNumber() of PhoneNumberUtil. It is faster than full
   * validation using isValidNumber but less strict. It just check for the
   * length compatibility for the regions.
   */
  public static boolean isPossiblePhoneNumber(Context context, String contactNumber) {

    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

    Phonenumber.PhoneNumber phoneNumberProto =
            AppUtils.getCanonicalPhoneNumber(context, contactNumber, true);
    // A number that cannot be turned into a canonical PhoneNumber counts as not possible.
    if (phoneNumberProto != null) {
      return (phoneUtil.isPossibleNumber(phoneNumberProto));
    }

    return false;
  }


  /**
   *
   * @param userName
   * @param context
   * @return true if an account is found with username "InstaVoice" of type "com.welravo.sync".
   */
  public  static boolean hasInstaVoiceAccount(String userName, Context context) {
    boolean hasAccount = false;

    // Returns false without GET_ACCOUNTS, after logging the missing permission.
    if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.GET_ACCOUNTS})) {

      logRequiredPermissions(new String[]{Manifest.permission.GET_ACCOUNTS});

    } else {

      AccountManager accountManager = AccountManager.get(context);
      String type = "com.welravo.sync";
      Account[] accounts = accountManager.getAccountsByType(type);
      String usrname = "InstaVoice";
      for (int j = 0; j < accounts.length; j++) {
        Account account = accounts[j];
        // The name must equal "InstaVoice" exactly, case included.
        if (account.name.equals(usrname)) {
          return true;
        }
      }
    }
    return hasAccount;

  }

  /**
   * Once a length is stored it is returned as is, so countryCode only matters on the first call,
   * when the length is looked up and stored. The stored string must be numeric or Integer.valueOf
   * throws.
   */
  public static int loadStoredInt(Context context, String countryCode) {

    int numberLen = 0;
    String phoneLen = Engine.getInstance().getFrontEnd().getPhoneLen();

    if (!TextUtils.isEmpty(phoneLen)) {
      numberLen = Integer.valueOf(phoneLen);
    } else {
      numberLen = Engine.getInstance().getCountryManager().getPhoneNumberLength(countryCode);
      Engine.getInstance().getFrontEnd().setPhoneLen(String.valueOf(numberLen));
    }
    return numberLen;
  }

  public static Intent createImagePickIntent() {
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.setType("image/*");
    return intent;
  }


  /**
   * Only the exact, case-sensitive tokens "M", "F" and "O" map to labels. Anything else, including
   * null, gives "".
   */
  public static String getGenderLabel(String genderToken, Context context) {

    String strGenderLbl = "";
    if (!TextUtils.isEmpty(genderToken) && genderToken.equals("M")) {
      strGenderLbl = context.getResources().getString(R.string.male);
    } else if (!TextUtils.isEmpty(genderToken) && genderToken.equals("F")) {
      strGenderLbl = context.getResources().getString(R.string.female);
    } else if (!TextUtils.isEmpty(genderToken) && genderToken.equals("O")) {
      strGenderLbl = context.getResources().getString(R.string.other);
    }
    return strGenderLbl;
  }


  public static void requestUserById(long userId) {
    ArrayList<Long> userIds = new ArrayList<Long>();
    userIds.add(userId);
    UiEvent uiEvent = new UiEvent();
    uiEvent.messageIds = userIds;
    uiEvent.idString = MessageUtils.joinIds(userIds);
    Engine.getInstance().addEngineEvent(1, 16, uiEvent);
  }

  public static boolean isHeadsetConnected(Context context) {

    boolean isHeadsetConnected = false;
    if (Engine.debugLog) {
      WelravoApp.getAppHelper().logDebug("isHeadsetConnected : Entered");
    }

    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    if (audioManager.isWiredHeadsetOn()) {

      if (Engine.debugLog) {
        WelravoApp.getAppHelper().logDebug("isHeadsetConnected : Exited");
      }
      isHeadsetConnected = true;
    }

    return isHeadsetConnected;
  }

  /**
   * The pattern must match the whole string, so leading or trailing spaces fail. Null input
   * throws.
   */
  public static boolean isValidEmail(String email)
  {
    return Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }

  /**
   * Returns PendingInetent for tel: URI.
   *
   * @param contactNumber - Callee number.
   * @return PendingIntent
   */
  private static PendingIntent createCallIntent(String contactNumber, Context context) {

    Intent intent = new Intent(Intent.ACTION_CALL);
    // Uri.encode keeps characters such as "#" or inner spaces as part of the number instead of
    // letting them be read as URI syntax.
    intent.setData(Uri.parse("tel:" + Uri.encode(contactNumber.trim())));
    // Starting an activity from a non-activity context requires a new task.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 134217728);
    return pIntent;
  }

  public static Intent createCropIntent(Context context, String filePath) {
    Intent intent = new Intent(context, CropImage.class);
    intent.putExtra("image-path", filePath);
    intent.putExtra("scale", true);

    // aspectX and aspectY of 1 request a square crop.
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);

    return intent;
  }

  /**
   * <p>To get external SdCard directory.</p>
   *
   * @return null if external storage is not mounted, otherwise return File object.
   */
  public static File getExternalImageFile() {

    File externalFile = null;
    if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {

      logRequiredPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});

    } else {
      String state = Environment.getExternalStorageState();
      boolean externalStorageAvailable = state.equals(Environment.MEDIA_MOUNTED);
      if (externalStorageAvailable) {
        externalFile = com.welravo.instavoice.contacts.Engine.getInstance().getFrontEnd().getImagesRootDir();
      }
    }
    return externalFile;
  }


  /**
   * Returns null for null or empty input and a list otherwise. Every element needs "type" and
   * "contact"; a bad element ends parsing there and the entries read before it are returned.
   */
  public static ArrayList<ContactIdList> parseSenderIdContacts(String input) {

    ArrayList<ContactIdList> listSenderIdContact = null;
    if (!TextUtils.isEmpty(input)) {
      listSenderIdContact = new ArrayList<>();

      try {
        JSONArray contactIdJsonArry = new JSONArray(input);

        for (int ctr = 0; ctr < contactIdJsonArry.length(); ctr++) {
          JSONObject jsonObj = contactIdJsonArry.getJSONObject(ctr);
          ContactIdList contactIdList = new ContactIdList();
          String type = jsonObj.getString("type");
          String contact = jsonObj.getString("contact");
          contactIdList.setType(type);
          contactIdList.setContact(contact);
          listSenderIdContact.add(contactIdList);
        }
      } catch (JSONException ex) {
        WelravoApp.getAppHelper().logError("parseSenderIdContactList() : " + "Exception : " + ex);
      }
    }
    return listSenderIdContact;
  }


  public static boolean isBluetoothHeadsetConnected(Context context) {

    boolean isBluetoothHeadsetConnected = false;
    if (Engine.debugLog) {
      WelravoApp.getAppHelper().logDebug("isBluetoothHeadsetConnected : Entered");
    }

    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    if (audioManager.isBluetoothA2dpOn()) {
      if (Engine.debugLog) {
        WelravoApp.getAppHelper().logDebug("isBluetoothHeadsetConnected : Exited");
      }
      isBluetoothHeadsetConnected = true;
    }

    return isBluetoothHeadsetConnected;
  }

  /**
   * <p>To get Directory.</p>
   *
   * @return File object.
   */
  public static File getTempFileDir() {

    return com.welravo.instavoice.contacts.Engine.getInstance().getFrontEnd().getThumbDir();
  }

  /**
   * Returns null without READ_CONTACTS, "" when no row matches, otherwise the TYPE column of the
   * first match as a string. NUMBER is compared exactly, so the same number stored with other
   * formatting does not match.
   */
  private static String getPhoneLabel(String contactNumber, Context context) {

    String[] phoneLabelProjection = new String[]{ContactsContract.CommonDataKinds.Phone
            .TYPE};

    Cursor c = null;

    String phoneLabel = null;

    if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_CONTACTS})) {

      logRequiredPermissions(new String[]{Manifest.permission.READ_CONTACTS});

    } else {

    try {

      c = context.getContentResolver().query(
              ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
              phoneLabelProjection,
              ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
              new String[]{contactNumber}, null);

      if (c != null && c.moveToNext()) {
        phoneLabel = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
      } else {
        phoneLabel = "";
      }

    } finally {

      // The cursor is closed even when the query or the read throws.
      if (c != null) {
        c.close();
      }
    }
  }
    return phoneLabel;

  }

  /**
   * Parses the support list. Each entry needs "iv_user_id", "phone" and "profile_pic_uri", plus a
   * category pair under either the "support_catg" keys or the "feedback_catg" keys. Empty input
   * returns null. A parse failure part way through returns the entries read before it, not null.
   */
  public static ArrayList<SupportContactBean> parseSupportContacts(String input) {

    ArrayList<SupportContactBean> listSupportContacts = null;
    if (!TextUtils.isEmpty(input)) {
      listSupportContacts = new ArrayList<>();

      try {
        JSONArray supportContactsJsonArry = new JSONArray(input);

        for (int ctr = 0; ctr < supportContactsJsonArry.length(); ctr++) {
          JSONObject jsonObj = supportContactsJsonArry.getJSONObject(ctr);
          String contactType = "ivuser", phone, userId = null,
                  supportCategory = null, supportCategoryId = null,photo_url = null;

          // If either "support_catg" key is missing, both values are re-read from the
          // "feedback_catg" keys, so a support category is never paired with a feedback id. If the
          // feedback keys are missing too, the exception reaches the outer catch.
          try {
            supportCategory = jsonObj.getString("support_catg");
            supportCategoryId = jsonObj.getString("support_catg_id");
          } catch (Exception ex) {
            supportCategoryId = jsonObj.getString("feedback_catg_id");
            supportCategory = jsonObj.getString("feedback_catg");
          }

          userId = jsonObj.getString("iv_user_id");
          phone = jsonObj.getString("phone");
          photo_url = jsonObj.getString("profile_pic_uri");

          // A null category, category id or user id makes the whole call return null and discards
          // entries already collected. A parse failure, by contrast, keeps them.
          if (supportCategory == null || supportCategoryId == null || userId == null) {
            return null;
          }

          SupportContactBean supportContact = new SupportContactBean();
          supportContact.setSupportCategory(supportCategory);
          supportContact.setContactType(contactType);
          supportContact.setPhone(phone);
          supportContact.setContactId(userId);
          supportContact.setSupportCatID(supportCategoryId);
          supportContact.setPhoto_url(photo_url);

          listSupportContacts.add(supportContact);
        }
      } catch (Exception ex) {
        if (com.welravo.instavoice.contacts.Engine.debugLog) {
          WelravoApp.getAppHelper().logError("parseIvSupportedIdList() : " + "Exception : " + ex);
        }
        ex.printStackTrace();
      }
    }
    return listSupportContacts;
  }

  /**
   * When a profile result exists but holds no UserBean, the method returns at once and skips
   * credits, the rate-app value and the flush. When there is no profile result at all, only the
   * profile fields are skipped.
   */
  public static void sendUserProfileToMixpanel(Context context, String userId) {
    // Setting the user id property

    MixpanelAPI.People mixpanelPeople = MixpanelHelper.getPeople();

    mixpanelPeople.set("IV_Id", userId);

    ChatResult chatResult =com.welravo.instavoice.contacts.Engine.getInstance()
        .getNotificationManager().getUserProfileResult();

    if (chatResult != null) {

      UserBean userBean = (UserBean) chatResult.resultObject;
      if (userBean == null) {
        return;
      }

      int age = 0;

      // Age is the difference of the year fields only, ignoring month and day. It stays 0 when the
      // stored birth date is 0.
      if (userBean.getDate_of_birth() != 0) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(userBean.getDate_of_birth());
        int year = cal.get(Calendar.YEAR);
        Calendar calNow = Calendar.getInstance();
        int yearNow = calNow.get(Calendar.YEAR);
        age = yearNow - year;
      }
      // Setting the user name property for Mix
      mixpanelPeople.set("$name", userBean.getScreen_name());

      // Setting the user email property for Mix
      mixpanelPeople.set("$email", userBean.getEmail());
      // Setting age property for Mix

      mixpanelPeople.set("Age", age);
      mixpanelPeople.set("Gender", userBean.getGender());

    }

    mixpanelPeople.set("Free Credits Left", getCallLimit());

    // The default is sent together with setRateAppSelected, and only while hasRateAppSelection
    // reports false.
    if (!Engine.getInstance().getFrontEnd().hasRateAppSelection()) {

      mixpanelPeople.set("Rate App Selection", "NOT SELECTED");
      Engine.getInstance().getFrontEnd().setRateAppSelected();
    }
    MixpanelHelper.getMixpanel().flush();
  }


  /**
   * The service is matched by its fully qualified class name as a string, so renaming or moving
   * ContactsSyncService makes this return false. Newer Android versions limit getRunningServices
   * to the caller's own services, which still include this one.
   */
  public static boolean isContactsSyncRunning(Context context) {

    boolean isContactsSyncServiceRunning = false;
    if (Engine.debugLog) {
      WelravoApp.getAppHelper().logDebug("isContactsSyncServiceRunning : Entered");
    }

    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    for
    (ActivityManager.
            RunningServiceInfo runningServiceInfo : am.getRunningServices(Integer.MAX_VALUE)) {

      if ("com.welravo.instavoice.service.ContactsSyncService".equals(runningServiceInfo.service.getClassName
              ())) {

        if (Engine.debugLog) {
          WelravoApp.getAppHelper().logDebug("isContactsSyncServiceRunning : already running");
        }
        isContactsSyncServiceRunning = true;
        return isContactsSyncServiceRunning;
      }
    }

    if (Engine.debugLog) {
      WelravoApp.getAppHelper().logDebug("isContactsSyncServiceRunning : Exited");
    }
    return isContactsSyncServiceRunning;
  }


  /**
   * Building the intent already sets the voicemail screen status to 1, whether or not the activity
   * is ever started.
   */
  public static Intent createVoicemailActivityIntent(Context context) {

    Intent intent = new Intent(context, EnableVoicemailActivity.class);
    AppConfig config = Engine.getInstance().getFrontEnd();
    config.setVoicemailScreenStatus(1);

    intent.putExtra("country_code", config.getCountryCode());
    intent.putExtra("ph_number", config.getLoginId());
    return intent;
  }

  /**
   * <p>To get Directory.</p>
   *
   * @return File object.
   */
  public static File getPhotoDir() {
    return com.welravo.instavoice.contacts.Engine.getInstance().getFrontEnd().getSentImagesDir();
  }


  /**
   * Returns "" for null or empty input, otherwise the first character upper-cased. A leading "+"
   * is skipped when more follows, so "+15" gives "1". "+" alone stays "+", and "bob" gives "B".
   */
  public static String getInitialLetter(String contactName) {
    String EMPTY_STR = "";
    String initialLetter = EMPTY_STR;
    if (contactName == null || contactName.length() == 0) {
      return EMPTY_STR;
    } else {
      initialLetter = String.valueOf(contactName).substring(0, 1);
      if (initialLetter.equals("+") && contactName.length() >= 2) {
        initialLetter = (String) contactName.subSequence(1, 2);
      }

      if(!TextUtils.isDigitsOnly(initialLetter)) {
        initialLetter = initialLetter.toUpperCase();
      }

    }
    return initialLetter;
  }

  /**
   * Posts under a fixed notification id, so a later call replaces an earlier one instead of
   * stacking. The custom RemoteViews layout is built only on API 14 and 15. Elsewhere contentView
   * stays null and the builder's own title and text apply.
   */
  @SuppressWarnings("deprecation")
  public static void showSelfCallNotification(Context context, String userId) {

    int OS_VERSION = Build.VERSION.SDK_INT;
    int icon = R.drawable.icon_small_notification_lower;
    RemoteViews contentView = null;
    String title = context.getResources().getString(R.string.self_call_notif_title);
    // The ticker text is read from the same string resource as the title.
    String subtitle = context.getResources().getString(R.string.self_call_notif_title);
    String text = context.getResources().getString(R.string.self_call_notification_msg, userId);


    if (OS_VERSION == Build.VERSION_CODES.ICE_CREAM_SANDWICH || OS_VERSION == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
      contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
      contentView.setCharSequence(R.id.notification_header, "setText", title);
      contentView.setCharSequence(R.id.notification_body, "setText", text);
      contentView.setCharSequence(R.id.notification_time, "setText", "");
    }

    PendingIntent pendingIntent = null;
    // Until the engine is initialized the tap intent names no target. Otherwise it opens
    // HomeActivity with "selectedTab" set to 2.
    if ((com.welravo.instavoice.contacts.Engine.getInstance() == null)
            || !com.welravo.instavoice.contacts.Engine.getInstance().initFlagN) {
      Intent intent = new Intent();
      pendingIntent = PendingIntent.getActivity(context, 0, intent,
              PendingIntent.FLAG_UPDATE_CURRENT);
    } else {
      Intent intent = new Intent();
      intent.putExtra("selectedTab", 2);
      intent.setClass(context, HomeActivity.class);
      pendingIntent = PendingIntent.getActivity(context, 0, intent,
              PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Every level from 14 up takes this icon, so the "lower" icon is kept only below 14.
    if (OS_VERSION > 13) {
      icon = R.drawable.icon_small_notification;
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            .setContent(contentView).setSmallIcon(icon).setContentTitle(title).setTicker(subtitle)
            .setLargeIcon(null).setContentText(text)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(text)
                    .setBigContentTitle(title));
    builder.setContentIntent(pendingIntent);
    builder.setLights(4, 1000, 2000);
    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
    Notification notification = builder.build();
    // Flags, sound and defaults are assigned on the built Notification, after build().
    // DEFAULT_SOUND is left out of defaults so the resource sound set here is not replaced by the
    // system sound.
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    String audioPath = ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
            + context.getPackageName() + "/2131165185";
    notification.sound = Uri.parse(audioPath);
    notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
    notificationManager.notify(555, notification);

    ChatResult chatResult = new ChatResult();
    chatResult.resultCode = 100;
    Engine.getInstance().sendNotificationToUi(158, chatResult);

  }

  private static boolean isContactInvited(String contactId, Context context) {

    SharedPreferences settings = null;

    settings = Engine.getInstance().getFrontEnd().getPreferences();

    if (settings.contains("contacts_invited")) {

      String str = settings.getString("contacts_invited", null);
      if (str.contains(contactId)) {
        return true;
      } else {
        return false;
      }
    }
    return false;
  }

  /*
   Returns 9 if the number fails the length check, -1 if no network name is found,
   0 if the carrier cannot be described, otherwise 1.
  */
  public static int getContactStatus(Context context, String contactNumber) {

    int contactStatus = 1;

    boolean[] constraints = AppUtils.getCountrySupportFlags(contactNumber);

    if (!constraints[1]) {
      contactStatus = 9;
    } else {

      CarrierHelper carrierHelper = new CarrierHelper();
      String name = carrierHelper.getNetworkName(context, contactNumber);

      if (TextUtils.isEmpty(name)) {
        contactStatus = -1;
      } else {

        // The carrier is described from the number returned by getSupportedFlagNumber, not from
        // the raw contactNumber.
        String supportedFlagNumber = Engine.getInstance().getContactEngine().getSupportedFlagNumber(contactNumber);

        name = carrierHelper.describeCarrier(supportedFlagNumber);

        if (TextUtils.isEmpty(name)) {
          contactStatus = 0;
        }
      }
    }

    return contactStatus;
  }

  /**
   * Returns the avatar background color, derived from the contact id.
   *
   * @param contactId
   * @return
   */
  public static int getAvatarColor(String contactId) {
    int code = 0;
    if (contactId != null) {
      int length = contactId.length();
      for (int j = 0; j < length; j++) {
        code += contactId.charAt(j);
      }
    }

    int avatarColor = 0;

    switch (code % 5) {
      case 0:
        avatarColor = R.color.conversation;
        break;
      case 1:
        avatarColor = R.color.friends;
        break;
      case 2:
        avatarColor = R.color.myvobolo;
        break;
      case 3:
        avatarColor = R.color.notes;
        break;
      case 4:
        avatarColor = R.color.settings;
        break;
      default:
        break;
    }

    return avatarColor;
  }

  /**
   * <p>To get Directory.</p>
   *
   * @return File object.
   */
  public static File getRecordingDir() {

    return com.welravo.instavoice.contacts.Engine.getInstance().getFrontEnd().getAudioDir();
  }

  /**
   * Retrieves AndroidId.
   *
   * @param context
   * @return
   */
  public static String getAndroidId(Context context) {

    String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure
            .ANDROID_ID);
    if (androidID == null) {

      if (Engine.debugLog) {
        WelravoApp.getAppHelper().logInfo("getAndroidDeviceID() : AndroidID is Found Null");
      }
      return null;
    } else {
      if (Engine.debugLog) {
        WelravoApp.getAppHelper().logInfo("getAndroidDeviceID() : AndroidID is : " + androidID);
      }
    }
    return androidID;
  }

  public static final String getImageFileName() {
    return AppUtils.generateUuid() + ".jpg";
  }
    public static String appTrackerDataKey = "app_tracker_data";
    public static String mixpanelVsmsCountSentKey = "IS_MIXPANEL_VSMS_COUNT_SENT";
    public static boolean statusFlag = false;
    public static String currentValue;
    public static int currentIndex;


    public static void storeSimInfo(Context context) {

        if(!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.READ_PHONE_STATE"})) {
            logRequiredPermissions(new String[]{"android.permission.READ_PHONE_STATE"});
            return;
        }

        Engine engine = Engine.getInstance();

        // Runs only while no country code is stored, so a code already set is never overwritten by
        // the SIM's country.
        if (TextUtils.isEmpty(engine.getFrontEnd().getCountryCode())) {
            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String simCountryIso = engine.getFrontEnd().getSimCountryIso(telManager);
            // With no SIM country ISO nothing is written, and the country code stays empty for the
            // next call.
            if (!TextUtils.isEmpty(simCountryIso)) {
                engine.getFrontEnd().setSimCountryIso(simCountryIso);

                CountryHelper countryManager = engine.getCountryManager();
                String isd = countryManager.getIsdCodeForIso(simCountryIso);
                String code = countryManager
                        .getCountryCodeForIso(simCountryIso);
                engine.getFrontEnd().setCountryIsd(isd);
                engine.getFrontEnd().setCountryCode(code);

                // Maximum length comes from a stored value keyed by the ISD code, while the
                // minimum comes from the country helper; both are kept as strings.
                int maxLen = loadStoredInt(context, isd);
                int minLen = countryManager
                        .getMinPhoneNumberLength(simCountryIso);
                engine.getFrontEnd().setMinPhoneLen(Integer.toString(minLen));
                engine.getFrontEnd().setPhoneLen(Integer.toString(maxLen));
            }
        }
    }


    /**
     * Matching ignores case because the value is upper-cased; an empty or unknown color gives the
     * default theme. Android applies setTheme only to views inflated afterwards, so call this
     * before setContentView.
     */
    public static void applyThemeColor(Context context, String colorName) {
        if (!TextUtils.isEmpty(colorName)) {
            switch (colorName.toUpperCase()) {
                case "#EDA272C":
                    context.setTheme(R.style.IVTheme_ClaroPeru);
                    break;
                case "#1C3381":
                    context.setTheme(R.style.IVTheme_EcoNet);
                    break;
                case "#1B1B1B":
                    context.setTheme(R.style.IVTheme_EtisilatNigeria);
                    break;
                case "#2B368A":
                    context.setTheme(R.style.IVTheme_EconetZimbabwe);
                    break;
                case "#ED1C24":
                    context.setTheme(R.style.IVTheme_AirtelGhana);
                    break;
                case "#8885D5":
                    context.setTheme(R.style.IVTheme_ExpressoGhana);
                    break;
                case "#34479B":
                    context.setTheme(R.style.IVTheme_UtlUganda);
                    break;
                case "#45B649":
                    context.setTheme(R.style.IVTheme_GloGhana);
                    break;
                case "#FEF200":
                    context.setTheme(R.style.IVTheme_IdeaIndia);
                    break;
                case "#183883":
                    context.setTheme(R.style.IVTheme_AircelIndia);
                    break;
                case "#E60000":
                    context.setTheme(R.style.IVTheme_VodafoneGhana);
                    break;
                case "#FFCF1D":
                    context.setTheme(R.style.IVTheme_McelMoazmbique);
                    break;
                case "#002E6E":
                    context.setTheme(R.style.IVTheme_TigoTanzia);
                    break;
                case "#5AB327":
                    context.setTheme(R.style.IVTheme_TnmMalawi);
                    break;
                case "#C1D72E":
                    context.setTheme(R.style.IVTheme_MoovIvoryCoast);
                    break;
                case "#C0E83E":
                    context.setTheme(R.style.IVTheme_NuevatelBolovia);
                    break;
                case "#008BDA":
                    context.setTheme(R.style.IVTheme_TtslIndia);
                    break;
                case "#8DC63F":
                    context.setTheme(R.style.IVTheme_ZongPakistan);
                    break;
                case "#FDBD0F":
                    context.setTheme(R.style.IVTheme_MtnZambia);
                    break;
                case "#D00000":
                    context.setTheme(R.style.IVTheme_WaridCongo);
                    break;
                case "#B5DC10":
                    context.setTheme(R.style.IVTheme_MoovBenin);
                    break;
                case "#233588":
                    context.setTheme(R.style.IVTheme_NatcomHaiti);
                    break;
                case "#FF7200":
                    context.setTheme(R.style.IVTheme_OrangeIvcoast);
                    break;
                case "#000000":
                    context.setTheme(R.style.IVTheme_OrangeDRC);
                    break;
                case "#EF3B2C":
                    context.setTheme(R.style.IVTheme_DigicelHaiti);
                    break;
                case "#0D4FB8":
                    context.setTheme(R.style.IVTheme_SmartBurundi);
                    break;
                case "#22B24C":
                    context.setTheme(R.style.IVTheme_ZamtelZambia);
                    break;
                case "#99CA3C":
                    context.setTheme(R.style.IVTheme_VivaDominicanRepublic);
                    break;
                case "#1E45A0":
                    context.setTheme(R.style.IVTheme_GlobePhiliphines);
                    break;
                case "#002E87":
                    context.setTheme(R.style.IVTheme_MobitelSrilanka);
                    break;
                case "#E31F00":
                    context.setTheme(R.style.IVTheme_VodacomLesotho);
                    break;
                default:
                    context.setTheme(R.style.IVTheme);
                    break;
            }
        } else {
            context.setTheme(R.style.IVTheme);
        }
    }

    /**
     * Without the read storage permission this returns false and deletes nothing.
     */
    public static boolean contactImageExists(String fileName) {

        boolean result = false;
        if(!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
            logRequiredPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
            return result;
        }

        File file = new File(getStorageFolder(fileName), fileName);
        result = fileExists(file.getPath());
        return result;

    }

    /**
     * A trimmed all-digit number gets a leading "+", e.g. " 15550100 " gives "+15550100"; a number
     * that already starts with "+" is only trimmed. Null or empty input gives "".
     */
    public static String normalizePhoneNumber(String phone) {
        String normalizedPhone = "";

        if (TextUtils.isEmpty(phone)) {
            return normalizedPhone;
        }

        normalizedPhone = phone.trim();
        if (TextUtils.isDigitsOnly(normalizedPhone)) {
            normalizedPhone = "+" + normalizedPhone;
        }

        return normalizedPhone;
    }


    /**
     * Returns null without the accounts permission, and an empty list when there are no accounts
     * of type "com.google".
     */
    public static ArrayList<String> getGoogleAccountNames(Context context) {

        if(!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.GET_ACCOUNTS"})) {
            logRequiredPermissions(new String[]{"android.permission.GET_ACCOUNTS"});
            return null;
        }

        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccounts();
        ArrayList<String> gmailAccounts = new ArrayList<String>();
        for (Account accountInfo : accounts) {
            String name = accountInfo.name;
            String type = accountInfo.type;
            if (accountInfo.type.equals("com.google")) {
                gmailAccounts.add(accountInfo.name);
            }
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("getAllGoogleAccountList() : accountInfo: " + name + ":" + type);
        }
        return gmailAccounts;
    }


    public static boolean isExternalStorageMounted() {
        if(!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
            logRequiredPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
            return false;
        }

        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A null context or an unknown package gives false.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        boolean installed = false;
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getApplicationInfo(packagename, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return installed;

    }

    /**
     * Returns "" unless the input contains the front end's numberMarker. Otherwise every non-digit
     * is removed, e.g. "+1 (555) 010" gives "1555010".
     */
    public static String extractDigits(String in) {
        String out = "";
        if (!TextUtils.isEmpty(in)
                && in.contains(Engine.getInstance().getFrontEnd().numberMarker)) {
            in = in.trim();
            out = in.replaceAll("\\D+", "");
        }
        if (!TextUtils.isDigitsOnly(out)) {
            out = "";
        }

        return out;
    }

    public static void initMixPanelPushNotification() {
        try {
            if (Engine.debugLog)
                logger.logDebug("initMixPanelPushNotification :: ENTRY ");

            String distinctId = Engine.getInstance().getFrontEnd().getIvUserIdStr();
            MixpanelAPI.People peopleInstance = MixpanelHelper.getPeople();
            // The distinct id is applied only when getDistinctId() gives null or an empty string and a real
            // user id ("-1" means unset) is known, so an existing value is never replaced.
            if (peopleInstance.getDistinctId() == null || peopleInstance.getDistinctId().equals(""))
                if (!distinctId.equals("-1")) {
                    if (Engine.debugLog)
                        logger.logDebug("Setting MixPanel People distinct_id with " + distinctId);
                    peopleInstance.identify(distinctId);
                }
            peopleInstance.initPushHandling("YOUR_GCM_SENDER_ID");
            if (Engine.debugLog)
                logger.logDebug("initMixPanelPushNotification :: EXIT ");
        } catch (Exception e) {
            if (Engine.debugLog)
                logger.logError("Exception in initMixPanelPushNotification " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Tries the market: scheme first and falls back to the web store page when openUrl lets
     * ActivityNotFoundException through, for example when no store app is installed.
     */
    public static void openPlayStore(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }

        try {
            openUrl(context, "market://details?id=" + packageName, null, false);
        } catch (ActivityNotFoundException e) {
            openUrl(context, "http://play.google.com/store/apps/details?id=" + packageName, null, false);
        }
    }

    public static boolean isSimReady(Context context) {
        boolean simReady = false;
        if(!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.READ_PHONE_STATE"})) {
            logRequiredPermissions(new String[]{"android.permission.READ_PHONE_STATE"});
            return simReady;
        }

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than absent or unknown counts as ready, including PIN-locked and
        // network-locked states.
        if (manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT
                && manager.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN) {
            simReady = true;
        }
        return simReady;
    }

    public static File getNameGreetingFile() {
        return new File(Engine.getInstance().getFrontEnd().getSentDir()
                .getAbsolutePath()
                + File.separator
                + "name_audio_greetings.wav");
    }

    public static String getLine1Number(Context context) {
        String phone = null;
        if(!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.READ_PHONE_STATE"})) {
            logRequiredPermissions(new String[]{"android.permission.READ_PHONE_STATE"});
            return  phone;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phone = !TextUtils.isEmpty(telephonyManager.getLine1Number()) ? telephonyManager.getLine1Number() : "";
        return phone;
    }


    /**
     * Returns true only when the package has a launch intent and startActivity was called.
     */
    public static boolean launchApp(Context context, String packageName) {

        boolean result = false;
        if (context == null || TextUtils.isEmpty(packageName)) {
            return result;
        }

        Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launcherIntent != null) {
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(launcherIntent);
            result = true;
        }
        return result;
    }

    // Names the screens and models use for the calls of this class.
    public static String formatNumber(Context context, String number, String countryCode, boolean internationalNeedForSim) { return formatPhoneNumber(context, number, countryCode, internationalNeedForSim); }
    public static String formatNumber(String number) { return formatPhoneNumber(WelravoApp.getAppContext(), number); }
    public static String localizeNumber(Context context, String number) { return formatPhoneNumber(context, number); }
    public static String formatLocalNumber(Context context, String number) { return formatPhoneNumber(context, number); }
    public static String getFormattedNumber(Context context, String phone, String format) { return formatPhoneNumberAs(context, phone, format); }
    public static String generateGuid() { return generateUuid(); }
    public static String getUniqueId() { return generateUuid(); }
    public static long getLocalMsgId(long msgId) { return getLinkedMsgId(msgId); }
    public static void downloadImages(ArrayList<String> images, Context context, boolean isThumpNeeded) { startImageDownload(images, context, isThumpNeeded); }
    public static int extractCountryCode(String phoneNumber) { return getCountryCode(phoneNumber); }
    public static File getExternalThumbnailFile() { return getTempFileDir(); }
    public static boolean isFileAvailable(String path) { return fileExists(path); }
    public static void requestPermissions(String[] permissions) { logRequiredPermissions(permissions); }
    public static void showPermissionSettingsDialog(String message, String[] permissions, Context context, boolean actionAfterGrant) { ensurePermissions(message, permissions, context, actionAfterGrant); }

    /** The screen a flow was opened from, and the step of the registration flow. */
    public static int screenFlag;
    public static int navigationState;

    /** The number without its leading "+" and country calling code, when it starts with them. */
    public static String removeIsdCode(String number, String isdCode) {
        if (number != null && !TextUtils.isEmpty(isdCode)) {
            String digits = number.startsWith("+") ? number.substring(1) : number;
            if (digits.startsWith(isdCode))
                return digits.substring(isdCode.length());
        }
        return number;
    }

    public static String getCarrierName(String number) {
        return new CarrierHelper().getNetworkName(WelravoApp.getAppContext(), number);
    }

    /** The number of the SIM, or null when it is not readable. */
    public static String getDevicePhoneNumber(Context context) {
        if (!PermissionUtils.hasPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE})) {
            logRequiredPermissions(new String[]{Manifest.permission.READ_PHONE_STATE});
            return null;
        }
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
    }

    /** The id of the device contact that has this number, or null. */
    public static String getContactIdByNumber(Context context, String number) {
        String contactId = null;
        if (TextUtils.isEmpty(number) || !PermissionUtils.hasPermissions(context, new String[]{Manifest.permission.READ_CONTACTS}))
            return null;
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                contactId = cursor.getString(0);
            cursor.close();
        }
        return contactId;
    }

    public static void releaseView(TextView textView) {
        if (textView != null) {
            for (Drawable drawable : textView.getCompoundDrawables()) {
                if (drawable != null)
                    drawable.setCallback(null);
            }
        }
    }

    /**
     * True when a file is at the path.
     */
    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean fileExistsAt(String fname) {
        File file = new File(fname);
        return fileExists(file.getPath());
    }


    public static File getWelcomeGreetingFile() {
        return new File(Engine.getInstance().getFrontEnd().getSentDir()
                .getAbsolutePath()
                + File.separator
                + "welcome_audio_greetings.wav");
    }

    /**
     * Returns null without the write permission. Uses external storage when mounted, otherwise the
     * app's internal cache directory, and creates the folder if missing.
     */
    public static File getAudioDirectory(Context context) {
        File file = null;
        if(!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            logRequiredPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            return  file;
        }

        // This check also needs the read storage permission; without it the cache directory is
        // used even when external storage is present.
        if (AppUtils.isExternalStorageMounted()) {
            file = new File(Environment.getExternalStorageDirectory(), AppUtils.APP_DIR_NAME);
        } else {
            file = new File(context.getCacheDir(), AppUtils.APP_DIR_NAME);
        }

        if (!file.exists()) {
            file.mkdirs();
        }

        // remove .nomedia so the folder's media can be indexed
        File noMediaFile = new File(file, ".nomedia");

        if (noMediaFile.exists()) {
            noMediaFile.delete();
        }
        return file;
    }

    /**
     * Null is returned unchanged.
     */
    public static String trimString(String s) {
        String t = s;
        if (s != null) {
            t = s.trim();
        }
        return t;
    }

    /**
     * Only a missing handler for the uninstall screen is caught; other exceptions reach the
     * caller.
     */
    public static void uninstallPackage(Context ctx, String pkg) {
        try {
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
            uninstallIntent.setData(Uri.parse("package:" + pkg));
            ctx.startActivity(uninstallIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Names starting with "fb" (case-sensitive) go to the fb contact image folder; all others go
     * to the iv folder.
     */
    public static String getStorageFolder(String fileName) {
        if (fileName == null) {
            return null;
        } else if (fileName.startsWith("fb")) {
            return String.valueOf(Engine.getInstance().getFrontEnd().getContactImagesFbDir());
        } else {
            return String.valueOf(Engine.getInstance().getFrontEnd().getContactImagesIvDir());
        }
    }

    public static void recordBillingUnsupported() {
        MixpanelAPI.People peopleInstance = MixpanelHelper.getPeople();
        peopleInstance.set("In-App Billing Supported","NO");
    }

    public static void saveSimOperators(Context context) {
        if(!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.READ_PHONE_STATE"})) {
            logRequiredPermissions(new String[]{"android.permission.READ_PHONE_STATE"});
            return;
        }

        ArrayList<String> operatorList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager manager = SubscriptionManager.from(context);
            List<SubscriptionInfo> subscriptionInfos = manager.getActiveSubscriptionInfoList();
            // From API 22 each active subscription is read, so dual-SIM devices report every
            // operator; entries with MCC or MNC of 0 are skipped.
            if(subscriptionInfos != null && subscriptionInfos.size() > 0) {

                for(SubscriptionInfo info : subscriptionInfos) {
                    if(info.getMcc() > 0 && info.getMnc() > 0) {
                        // MCC and MNC are joined as plain integers, e.g. MCC 310 and MNC 260 give
                        // "310260".
                        operatorList.add(String.format("%s%s", info.getMcc(), info.getMnc()));
                    }
                }
            }
        } else {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = manager.getSimOperator();
            if(!TextUtils.isEmpty(operator))
                operatorList.add(operator);
        }

        // The stored list is replaced only when something was found, so an empty read keeps the
        // previous list.
        if(operatorList != null && operatorList.size() > 0) {
            Engine.getInstance().getFrontEnd().setSimMccMncList(operatorList);
        }
    }

    /**
     * Keeps the part after the last separator and swaps its extension for ".jpg", e.g.
     * "/a/b/photo.png" gives "photo.jpg". A name with no separator gives null.
     */
    public static String toJpgFileName(String name) {
        String out = null;
        if (name != null) {
            int idx = name.lastIndexOf(File.separator);
            if (idx >= 0) {
                out = name.substring(idx + 1);
                out = out.substring(0, out.lastIndexOf(".")) + ".jpg";
            }
        }
        return out;
    }

    public static void trackFriendCounts() {
        String sql = "SELECT COUNT(*) FROM ContactTable where CONTACT_DATA_TYPE != 'g'";
        Cursor c = Engine.getInstance().getDatabase().rawQuery(sql, null);
        MixpanelAPI.People peopleInstance = MixpanelHelper.getPeople();
        // "Total Friends Count" is skipped when the query returns no cursor, but the IV friends
        // count is always sent.
        if (c != null) {
            int count = 0;
            // COUNT(*) yields a single row; the loop just keeps the last value read.
            while(c.moveToNext()) {
                count = c.getInt(0);
            }
            c.close();
            peopleInstance.set("Total Friends Count", count);
        }
        peopleInstance.set("Total IV Friends Count", Engine.getInstance().getFrontEnd()
                .parseCommaSet(Engine.getInstance().getFrontEnd().getIdentifiedIvUsers()).size());
    }

    public static void sendUpgradeEvent(Context context) {
        String ivUserIdStr = Engine.getInstance().getFrontEnd().getIvUserIdStr();
        // "-1" means no user id yet; without it nothing is identified or tracked.
        if (!ivUserIdStr.equals("-1")) {
            MixpanelAPI mixpanel = MixpanelHelper.getMixpanel();
            mixpanel.identify(ivUserIdStr);
            JSONObject superProps = new JSONObject();
            JSONObject prop = mixpanel.getSuperProperties();
            superProps = upgradePhoneNumberProps(prop, superProps, ivUserIdStr);
            superProps = upgradeVoicemailSuperProps(prop, superProps, context);
            initMixPanelPushNotification();
            // Here the user profile is sent and the flag set only when at least one upgrade super
            // property was produced, whereas sign-in always sends the profile.
            if (superProps.length() > 0) {
                sendUserProfileToMixpanel(context, ivUserIdStr);
                registerMixPanelSuperProperties("Upgrade", superProps, context);
                enableFlagIfRelease();
            }
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("Super properties sent during Upgrade " + superProps);
        }
    }

    /**
     * Returns 0 when no quota JSON is stored, the JSON does not parse, or it has no integer
     * "limit".
     */
    public static int getCallLimit() {
        String jsonQuotaStr = Engine.getInstance().getFrontEnd().getJsonQuotaStr();
        int limit = 0;
        if (!TextUtils.isEmpty(jsonQuotaStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonQuotaStr);
                limit = jsonObject.getInt("limit");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return limit;
    }


    /**
     * Null input gives null; a name without a separator falls back to getImageFileName();
     * otherwise the key is "iv" plus the .jpg file name, e.g. "ivphoto.jpg".
     */
    public static final String toIvKey(String fname) {
        String key = null;
        if (fname != null) {
            String fileName = toJpgFileName(fname);
            if(fileName == null)
                key = getImageFileName();
            else
                key = "iv" + fileName;
        }
        return key;
    }

    public static void sendSignInEvent(Context context) {
        String ivUserIdStr = Engine.getInstance().getFrontEnd().getIvUserIdStr();
        if (!ivUserIdStr.equals("-1")) {
            MixpanelHelper.getMixpanel().identify(ivUserIdStr);
            JSONObject superProps = new JSONObject();
            superProps = addPhoneSuperProps(context, superProps, ivUserIdStr);
            superProps = addVoicemailSuperProps(context, superProps);
            initMixPanelPushNotification();
            sendUserProfileToMixpanel(context, ivUserIdStr);
            // The profile is sent above regardless; super properties are registered and the flag
            // set only when there is something to register.
            if (superProps.length() > 0) {
                registerMixPanelSuperProperties("Sign in", superProps, context);
                enableFlagIfRelease();
            }
        }
    }

    /**
     * Same rules as toIvKey but with the "gr" prefix, e.g. "/x/photo.png" gives "grphoto.jpg".
     */
    public static final String toGrKey(String fname) {
        String key = null;
        if (fname != null) {
            String fileName = toJpgFileName(fname);
            if(fileName == null)
                key = getImageFileName();
            else
                key = "gr" + fileName;
        }
        return key;
    }

    /**
     * Sets dialogShowing only in non-debug builds; debug builds leave it unchanged.
     */
    public static void enableFlagIfRelease() {
        if (!AppConfig.debugFlag)
            dialogShowing = true;
    }

    public static void trackMessageEvents(Context context) {
        String lastVMDate = "NEVER", lastMCDate = "NEVER", lastMSDate = "NEVER", lastNTDate = "NEVER", lastVBDate = "NEVER";

        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject prop = MixpanelHelper.getMixpanel().getSuperProperties();
            if (prop != null) {
                if (prop.has("Last VoiceMail Received On")) {
                    lastVMDate = prop.getString("Last VoiceMail Received On");
                }
                if (prop.has("Last Missed Call Received On")) {
                    lastMCDate = prop.getString("Last Missed Call Received On");
                }
                if (prop.has("Last Message Sent On")) {
                    lastMSDate = prop.getString("Last Message Sent On");
                }
                if (prop.has("Last Notes Sent On")) {
                    lastNTDate = prop.getString("Last Notes Sent On");
                }
                if (prop.has("Last Vobolo Sent On")) {
                    lastVBDate = prop.getString("Last Vobolo Sent On");
                }
            }

            MessageStats messageStats = Engine.getInstance().contactSyncHelper;
            MixpanelAPI.People peopleInstance = MixpanelHelper.getPeople();

            // Precedence for each date is: "NEVER" by default, then the value already held in the
            // super properties read above, then any non-empty value from local MessageStats, which
            // wins.
            if (!TextUtils.isEmpty(messageStats.lastVoiceMailReceivedTime))
                lastVMDate = messageStats.lastVoiceMailReceivedTime;
            if (!TextUtils.isEmpty(messageStats.lastMissedCallReceivedTime))
                lastMCDate = messageStats.lastMissedCallReceivedTime;
            if (!TextUtils.isEmpty(messageStats.lastMessageSentTime))
                lastMSDate = messageStats.lastMessageSentTime;
            if (!TextUtils.isEmpty(messageStats.lastNotesDate)) //NT FOR NOTES
                lastNTDate = messageStats.lastNotesDate;
            if (!TextUtils.isEmpty(messageStats.lastVbDate))
                lastVBDate = messageStats.lastVbDate;

            jsonObject.put("Last VoiceMail Received On", lastVMDate);
            jsonObject.put("Last Missed Call Received On", lastMCDate);
            jsonObject.put("Last Message Sent On", lastMSDate);
            jsonObject.put("Last Notes Sent On", lastNTDate);
            jsonObject.put("Last Vobolo Sent On", lastVBDate);
            // This flag is only ever set to true here and is never reset to false, so once any
            // voicemail or missed call has been counted the property stays on.
            if (messageStats.voiceMailReceivedCount > 0 || messageStats.missedCallsReceivedCount > 0) {
                jsonObject.put("VoiceMail Activated", true);
                peopleInstance.set("VoiceMail Activated", true);
            }

            // This holds the count returned by countNonPrimaryContacts(), reported as the
            // secondary phone number count.
            int emailCount = countNonPrimaryContacts();
            jsonObject.put("Secondary Phone Number Count", emailCount);

            // Speaker mode is reported as true only when getSpeakerMode() returns 0.
            boolean speakerMode = Engine.getInstance().getFrontEnd().getSpeakerMode() == 0;
            jsonObject.put("Speaker Mode Status", speakerMode);

            if (jsonObject != null && jsonObject.length() > 0) {

                HashMap<String, Object> activatedMap = new HashMap<>();
                activatedMap.put("VoiceMail Received Count", messageStats.voiceMailReceivedCount);
                activatedMap.put("Missed Calls Received Count", messageStats.missedCallsReceivedCount);
                peopleInstance.setMap(activatedMap);
                peopleInstance.set("Voice Mail Listened", messageStats.vsmsReadCount);
                peopleInstance.set("Last VoiceMail Received On", lastVMDate);
                peopleInstance.set("Last Missed Call Received On", lastMCDate);
                peopleInstance.set("Last Message Sent On", lastMSDate);
                peopleInstance.set("Last Notes Sent On", lastNTDate);
                peopleInstance.set("Last Vobolo Sent On", lastVBDate);
                peopleInstance.set("Speaker Mode Status", speakerMode);
                peopleInstance.set("Secondary Phone Number Count", emailCount);

                int noOfUnreadVmsg = queryInt("SELECT count(*) FROM MessageTable WHERE MSG_TYPE= ?" +
                                " and MSG_FLOW=? and MSG_READ_CNT=?"
                        , QueryConstants.UNREAD_VOICEMAIL_ARGS);
                peopleInstance.set("Unread VoiceMail Count", noOfUnreadVmsg);


                int noOfUnreadmissed = queryInt("SELECT count(*) FROM MessageTable WHERE MSG_TYPE= ? and MSG_SUBTYPE=?" +
                                " and MSG_FLOW=? and MSG_READ_CNT=?"
                        , QueryConstants.UNREAD_MISSED_CALL_ARGS);
                peopleInstance.set("Unread Missed Call Count", noOfUnreadmissed);

                int noOfUnreadivdata = queryInt("SELECT count(*) FROM MessageTable WHERE MSG_TYPE= ?" +
                        " and MSG_FLOW=? and MSG_READ_CNT=?"
                        , QueryConstants.UNREAD_IV_DATA_ARGS);
                peopleInstance.set("Unread IV Data message count", noOfUnreadivdata);


                registerMixPanelSuperProperties("Message", jsonObject, context);
            }
        } catch (Exception e) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("Exception in setOtherMixPanelEventsForMessage Super Props " + e.toString());
            e.printStackTrace();
        }
    }
    public static boolean isEnabled = true;
    public static String currentText = "";
    public static Uri pendingUri = null;
    public static ArrayList<String> pendingItems = new ArrayList<>();
    public static String appDirName = "welravo" + File.separator + "instavoice";
    public static Boolean primaryFlag;
    public static Boolean secondaryFlag;
    public static String savedText;
    public static boolean isActive;

    public static void trackOtherMessageEvents(Context context) {
        AppUtils.trackMessageEvents(context);
        JSONObject eventProperties = new JSONObject();
        try {
            MessageStats messageStats = Engine.getInstance().contactSyncHelper;
            eventProperties.put("Hands Free Mode", messageStats.handsFreeMode);
            eventProperties.put("Voice Mail Listened", messageStats.vsmsReadCount);
            eventProperties.put("Voice Message Sent Count", messageStats.audioMsgCount);
            eventProperties.put("Text Message Sent Count", messageStats.textMsgCount);
            eventProperties.put("Image Message Sent Count", messageStats.imageMsgCount);
            eventProperties.put("Notes Sent Count", messageStats.notesCount);
            eventProperties.put("Vobolo Sent Count", messageStats.vbCount);
            eventProperties.put("Speaker Toggle Count", messageStats.speakerToggleCount + messageStats.speakerClickCount);
            eventProperties.put("Search Count", messageStats.searchClickCount);
            eventProperties.put("User Profile Click", messageStats.userProfileClickCount);
            eventProperties.put("Screen Visited Sequence", messageStats.screenVisitedSequence);
            eventProperties.put("VoiceMail Received Count", messageStats.voiceMailReceivedCount);
            eventProperties.put("VoiceMail Received Count", messageStats.voiceMailReceivedCount);
            eventProperties.put("Missed Calls Received Count", messageStats.missedCallsReceivedCount);

            eventProperties.put("Voicemail Transcription requested", messageStats.transcriptionRequestCount);
            eventProperties.put("Voicemail Transcription received", messageStats.transcriptionCount + messageStats.voiceToTextCount);

            if (messageStats.sessionStartTime > 0) {
                // Elapsed milliseconds are cut to whole seconds, so 90500 ms becomes 90.
                eventProperties.put("Session Time", formatDuration((System.currentTimeMillis() - messageStats.sessionStartTime) / (1000)));
            }


            if (eventProperties != null && eventProperties.length() > 0) {
                sendMixpanelUserProperties("Message", eventProperties, context);
            }
            // The counters are cleared only after a send without exceptions; if anything above
            // throws, reset is skipped and the counts carry into the next call.
            messageStats.reset();

        } catch (Exception e) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("Exception in setOtherMixPanelEventsForMessage Event Props " + e.toString());
            e.printStackTrace();
        }
    }


    public static void createNoMediaFile(String filePath) {
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext()
                , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            logRequiredPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            // The .nomedia file makes the media scanner skip this directory. Without storage
            // permission, only the missing permission is logged and nothing is created.
            File file = new File(filePath, ".nomedia");
            try {
                if (!file.exists())
                    file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the stored Samsung-device flag, computing and storing it
     * from the device manufacturer when it is not stored yet.
     *
     * @return True if samsung otherwise false
     */
    public static boolean isSamsungDevice() {
        boolean isSamsung = false;

        try {
            String samsungSessionValue = Engine.getInstance().getFrontEnd().getIsSamsung();
            // The flag is stored as the text "true" or "false". Boolean.valueOf turns any other
            // stored text into false.
            if (samsungSessionValue == null) {
                isSamsung = Build.MANUFACTURER.toLowerCase().equals("samsung");
                Engine.getInstance().getFrontEnd().setIsSamsung(String.valueOf(isSamsung));
            } else {
                isSamsung = Boolean.valueOf(samsungSessionValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSamsung = false;
        }

        return isSamsung;
    }

    public static CarrierResp getPrimaryCarrier() {
        ArrayList<String> simMccmncList = Engine.getInstance().getFrontEnd().getSimMccMncList();
        String mcc_mnc = null;
        CarrierResp carrierResp = null;
        if (simMccmncList != null && simMccmncList.size() > 0)
            mcc_mnc = simMccmncList.get(0);
        if (mcc_mnc != null)
            carrierResp = Engine.getInstance().getDirectoryManager().getCarrierForMccMnc(mcc_mnc);
        return carrierResp;
    }


    public static CarrierResp createUnlistedCarrier(final Context context) {
        // Each call returns a new object. Network name comes from resources, id fields are -1, and
        // the USSD string and lists are null.
        CarrierResp carrierResp = new CarrierResp();
        carrierResp.setNetwork_name(context.getResources().getString(R.string.carrier_not_listed));
        carrierResp.setCountry_code("-1");
        carrierResp.setVsms_node_id(-1);
        carrierResp.setNetwork_id("-1");
        carrierResp.setUssd_string(null);
        carrierResp.setMccmnc_list(null);
        carrierResp.setCarrier_info(null);
        return carrierResp;

    }


    public static String getPhoneTypeLabel(String phoneType) {
        String l = "";
        // A null or empty type gives "", and any unrecognised code gives "Other".
        if (!TextUtils.isEmpty(phoneType)) {
            if (phoneType.equalsIgnoreCase("1"))
                l = "Home";
            else if (phoneType.equalsIgnoreCase("3"))
                l = "Work";
            else if (phoneType.equalsIgnoreCase("2"))
                l = "Mobile";
            else if (phoneType.equalsIgnoreCase("17"))
                l = "Work Mobile";
            else if (phoneType.equalsIgnoreCase("12"))
                l = "Main";
            else
                l = "Other";
        }
        return l;
    }


    public static int countNonPrimaryContacts() {
        int contactCount = 0;
        try {
            JSONArray userContacts = new JSONArray(
                    Engine.getInstance().getFrontEnd().getUserContacts());
            for (int i = 0; i < userContacts.length(); i++) {
                JSONObject contact = userContacts.getJSONObject(i);
                // Contacts without "is_primary" are not counted. A parse error returns the count
                // reached so far.
                if (contact.has("is_primary")) {
                    Boolean contactPrimary = contact.getBoolean("is_primary");
                    if (!contactPrimary)
                        contactCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactCount;
    }


    public static void trackRateAppSelection(String ratingSelection) {
        MixpanelHelper.getPeople().set("Rate App Selection", ratingSelection);
    }


    /**
     * Settings.Global is only touched on API 17 and above, as guarded in the expression below.
     */
    @SuppressLint("NewApi")
    public static boolean isAirplaneModeOn(Context context) {

        // Below API 17 the airplane setting is read from Settings.System, and from 17 on from
        // Settings.Global. A missing setting defaults to 0, which means off.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0 : Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }


    public static ArrayList<UserContactsNumbersVoipBean> parseVoipContacts() {

        ArrayList<UserContactsNumbersVoipBean> userContactsNumberVoipBeanList = new ArrayList<UserContactsNumbersVoipBean>();
        try {
            String strVoipEnableNumberJsonMap = Engine.getInstance().getFrontEnd().getVoipEnableNumberList();
            JSONObject selectionObject = new JSONObject(strVoipEnableNumberJsonMap);
            Iterator<String> keyIterator = selectionObject.keys();

            // A required key (is_voip_enabled, isVmEnabled, contactNumber, isCountryVMSport)
            // missing from any entry throws JSONException. That ends the loop, and the beans
            // parsed before it are returned.
            while (keyIterator.hasNext()) {
                UserContactsNumbersVoipBean userContactsNumbersVoipBean = new UserContactsNumbersVoipBean();
                String key = keyIterator.next();
                JSONObject impContactObj = selectionObject.getJSONObject(key);
                userContactsNumbersVoipBean.setIs_voip_enabled(impContactObj.getBoolean("is_voip_enabled"));
                userContactsNumbersVoipBean.setVmEnabled(impContactObj.getBoolean("isVmEnabled"));
                userContactsNumbersVoipBean.setContactNumber(impContactObj.getString("contactNumber"));
                userContactsNumbersVoipBean.setCountryVMSport(impContactObj.getBoolean("isCountryVMSport"));

                if (impContactObj.has("voip_status"))
                    userContactsNumbersVoipBean.setVoipStatus(impContactObj.getBoolean("voip_status"));

                // Optional keys fall back to false for primary and "" for carrier; the other
                // optional fields are left unset.
                if (impContactObj.has("isPrimary"))
                    userContactsNumbersVoipBean.setPrimary(impContactObj.getBoolean("isPrimary"));
                else
                    userContactsNumbersVoipBean.setPrimary(false);

                if (impContactObj.has("carrier"))
                    userContactsNumbersVoipBean.setCarrier(impContactObj.getString("carrier"));
                else
                    userContactsNumbersVoipBean.setCarrier("");

                if (impContactObj.has("vsms_node_id"))
                    userContactsNumbersVoipBean.setVsms_node_id(impContactObj.getInt("vsms_node_id"));

                if (impContactObj.has("country_code")) {
                    if (Engine.debugLog)
                        Log.e("COMMON", "Setting Country Code : " + impContactObj.getString("country_code"));
                    userContactsNumbersVoipBean.setCountry_code(impContactObj.getString("country_code"));
                }

                if (impContactObj.has("network_id"))
                    userContactsNumbersVoipBean.setNetwork_id(impContactObj.getString("network_id"));

                if (impContactObj.has("network_name"))
                    userContactsNumbersVoipBean.setNetwork_name(impContactObj.getString("network_name"));


                userContactsNumberVoipBeanList.add(userContactsNumbersVoipBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userContactsNumberVoipBeanList;
    }


    public static void trackAppInstalled(Context context) {
        // The event is sent with an empty property object.
        JSONObject eventProperties = new JSONObject();
        sendMixpanelUserProperties("App Installed", eventProperties, context);
        enableFlagIfRelease();
    }


    public static void incrementMixpanelCount(String key) {
        MixpanelAPI.People people = MixpanelHelper.getPeople();
        // The map holds the given key with the value 1.
        HashMap properties = new HashMap();
        properties.put(key, 1);
        people.increment(properties);
        enableFlagIfRelease();
    }


    public static void trackLoggedOut(Context context) {
        JSONObject eventProperties = new JSONObject();

        sendMixpanelUserProperties("Logged Out", eventProperties, context);
        enableFlagIfRelease();

    }

    public static void onUserLoggedIn(Context context) {
        JSONObject eventProperties = new JSONObject();

        sendMixpanelUserProperties("Logged In", eventProperties, context);
        enableFlagIfRelease();

    }

    /** The conversation type last stored for an ordinary chat, 2 until one is stored. */
    public static int getDefaultMode() {
        return AppConfig.getInstance().getConversationType();
    }

    /** Label of the password entry: "Change password" when a password is set (mode 0), else "Set password". */
    public static CharSequence formatPasswordMode(int mode) {
        return WelravoApp.getAppContext().getString(mode == 0 ? R.string.change_passs_title : R.string.set_password);
    }

    public static boolean containsContactId(String contactId) {
        String strUserContacts = Engine.getInstance().getFrontEnd().getUserContacts();
        if (!TextUtils.isEmpty(strUserContacts)) {
            JSONArray contactsArray;
            try {
                contactsArray = new JSONArray(Engine.getInstance().getFrontEnd().getUserContacts());
                JSONObject contactObject = new JSONObject();
                for (int i = 0; i < contactsArray.length(); i++) {
                    // Each array element must be a JSON object. A ClassCastException from this
                    // cast is not caught here.
                    contactObject = (JSONObject) contactsArray.get(i);
                    String contactIdInApp = contactObject.getString("contact_id");
                    // contactId must not be null once the stored list has entries.
                    if (contactId.equals(contactIdInApp))
                        return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean[] getVoicemailSupportFlags() {

        String strVmInfo = Engine.getInstance().getFrontEnd().getVoiceMailsInfo();
        boolean[] flags = {false, false};
        if (!TextUtils.isEmpty(strVmInfo)) {
            try {
                JSONObject vmInfoJson = new JSONObject(strVmInfo);
                Iterator<?> keys = vmInfoJson.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    JSONObject jsonObject = vmInfoJson.getJSONObject(key);
                    // Once a flag is true, its key is no longer read, so later entries may lack it
                    // without throwing. flags[0] means some entry is enabled; flags[1] means some
                    // entry has country voicemail support.
                    if (!flags[0]) {
                        if (jsonObject.getBoolean("enabled"))
                            flags[0] = true;
                    }
                    if (!flags[1]) {
                        if (jsonObject.getBoolean("country_voicemail_support"))
                            flags[1] = true;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return flags;
    }


    public static void sendAutoFetchedEmail() {

        try {
            String sendEmail = null;
            String emailToSend = getGoogleAccountEmail();
            boolean isProcessApiCall = false;

            if (!TextUtils.isEmpty(emailToSend)) {
                ChatResult object_chat = null;

                object_chat = Engine.getInstance().getNotificationManager().getUserResult();

                UserBean user = null;

                if (object_chat != null) {
                    user = (UserBean) object_chat.payload;
                    if (user == null)
                        return;

                    sendEmail = user.getEmail();

                    // The email is sent when the stored voicemail settings are missing or have an empty email.
                    String newStrVoicemail = Engine.getInstance().getFrontEnd().getVoicemail();
                    if (TextUtils.isEmpty(newStrVoicemail)) {
                        isProcessApiCall = true;
                    } else {
                        JSONObject json = new JSONObject(newStrVoicemail);
                        // A stored voicemail JSON that has no "email" key at all does not trigger
                        // the update; only a present but empty value does.
                        if (json.has("email") && TextUtils.isEmpty(json.getString("email"))) {
                            isProcessApiCall = true;
                        }
                    }
                }


                if (isProcessApiCall) {
                    JSONObject json = new JSONObject();
                    json.put("email", emailToSend);
                    json.put("mc_enabled", false);
                    json.put("vsms_enabled", false);

                    try {
                        // When there is no cached location or reading it throws, lat and lng are
                        // simply left out and the rest of the JSON is still built.
                        Location location = Engine.getInstance().getFrontEnd().getCachedLocation();
                        json.put("lat", location.getLatitude());
                        json.put("lng", location.getLongitude());

                    } catch (Exception e) {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logMessage("Exception while fetching location " + e.toString());
                    }

                    json.put("time_zone", Engine.getInstance().getFrontEnd().getSelectedTimeZoneCountry());

                    user.setVoicemail(json.toString());
                    user.setVoicemail_auto(true);

                    Engine.getInstance().getFrontEnd().setVoicemail(json.toString());
                    Engine.getInstance().getFrontEnd().setVoiceVerif(true);
                }

                // The Google email fills in the user's email only when that field is empty; an
                // existing email is kept.
                if (user != null && TextUtils.isEmpty(sendEmail)) {
                    user.setEmail(emailToSend);
                    isProcessApiCall = true;
                }

                // This is reached only with a non-null user, because isProcessApiCall is set only
                // inside the object_chat branch or with the user != null check at 430. The user is
                // saved before it is synced.
                if (isProcessApiCall) {
                    Engine.getInstance().getNotificationManager()
                            .saveUser(user, true);
                    Engine.getInstance().getNotificationManager()
                            .syncUser(user);
                }


            }
        } catch (JSONException e) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logMessage("Exception in sendAutoFetchedEmailToServer ----> " + e.toString());
        }


    }


    public static void sendDataToMixPanel(Context context) {

        Cursor reCur = null;
        String lastVsmsTimeStr = "NEVER";
        String lastMcTimeStr = "NEVER";
        String lastSentVsmsMcTimeStr = "NEVER";

        try {
            //total number of voice messages received
            String qStr = "select count(*) from MessageTable where msg_type='vsms' and msg_flow='r'";
            reCur = Engine.getInstance().getDatabase().rawQuery(qStr, null);
            if (reCur != null) {
                if (reCur.moveToFirst()) {
                    Engine.getInstance().contactSyncHelper.voiceMailReceivedCount = reCur.getInt(0);
                }
                reCur.close();
            }

            //total number of missed calls received
            qStr = "select count(*) from MessageTable where msg_type='mc' and msg_flow='r'";
            reCur = Engine.getInstance().getDatabase().rawQuery(qStr, null);
            if (reCur != null) {
                if (reCur.moveToFirst()) {
                    Engine.getInstance().contactSyncHelper.missedCallsReceivedCount = reCur.getInt(0);
                }
                reCur.close();
            }

            //last received vms
            if (Engine.getInstance().contactSyncHelper.voiceMailReceivedCount > 0) {
                qStr = "select max(message_dt) from MessageTable where msg_type='vsms' and msg_flow='r' ";
                reCur = Engine.getInstance().getDatabase().rawQuery(qStr, null);
                if (reCur != null) {
                    if (reCur.moveToFirst()) {
                        lastVsmsTimeStr = formatUtcDateTime(reCur.getLong(0));
                    }
                    reCur.close();
                }
            }

            Engine.getInstance().contactSyncHelper.lastVoiceMailReceivedTime = lastVsmsTimeStr;

            //last received mc
            if (Engine.getInstance().contactSyncHelper.missedCallsReceivedCount > 0) {
                qStr = "select max(message_dt) from MessageTable where msg_type='mc' and msg_flow='r' ";
                reCur = Engine.getInstance().getDatabase().rawQuery(qStr, null);
                if (reCur != null) {
                    if (reCur.moveToFirst()) {
                        lastMcTimeStr = formatUtcDateTime(reCur.getLong(0));
                    }
                    reCur.close();
                }
            }

            Engine.getInstance().contactSyncHelper.lastMissedCallReceivedTime = lastMcTimeStr;

            //last sent vsms/mc
            qStr = "select max(message_dt) from MessageTable where msg_flow='s'";
            reCur = Engine.getInstance().getDatabase().rawQuery(qStr, null);
            if (reCur != null) {
                if (reCur.moveToFirst()) {
                    lastSentVsmsMcTimeStr = formatUtcDateTime(reCur.getLong(0));
                }
                reCur.close();
            }

            Engine.getInstance().contactSyncHelper.lastMessageSentTime = lastSentVsmsMcTimeStr;

            trackMessageEvents(context);
            enableFlagIfRelease();
        } catch (Exception e) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logMessage("Exception in sendDataToMixPanel : " + e.toString());
        }


    }

    public static boolean isImageFileName(String fileName) {

        boolean result = false;
        if (fileName != null) {
            String file = fileName.toLowerCase();
            // The check ignores case, so ".JPG" counts; other extensions such as ".gif" and a null
            // name give false.
            if (file.endsWith(".jpg") || file.endsWith(".jpeg") || file.endsWith(".png"))
                result = true;
        }
        return result;

    }


    /**
     * The email is taken from accounts of type "com.google" whose names match
     * Patterns.EMAIL_ADDRESS.
     */
    public static String getGoogleAccountEmail() {
        String emailToSend = null;
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext()
                , new String[]{Manifest.permission.GET_ACCOUNTS})) {
            logRequiredPermissions(new String[]{Manifest.permission.GET_ACCOUNTS});
        } else {

            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(WelravoApp.getAppContext()).getAccountsByType("com.google");
            // When several Google accounts look like email addresses, the last one wins. The
            // result is null when permission is missing or none match.
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    emailToSend = account.name;
                }
            }
        }
        return emailToSend;


    }

    public static String getNetworkStrengthMessage(Context context) {
        int networkStrenght = AppConfig.getInstance().getNetworkToastMsg();
        String networkStrengthMessage = context.getString(R.string.no_network_access);

        // Only the value 1 selects the low-strength text; every other value shows the no-network
        // text.
        if (networkStrenght == 1)
            networkStrengthMessage = context.getString(R.string.network_strength_low);

        return networkStrengthMessage;
    }

    // phone number validation function
    public static boolean isValidNumberForCountry(String mobile) {

        boolean flag = false;
        // The "+" is added because the parse below passes an empty default region, and
        // libphonenumber can only read the country code from a leading plus. A null argument
        // throws here.
        if (!mobile.startsWith("+"))
            mobile = "+" + mobile;

        int countryCode = AppUtils.getCountryCode(mobile);

        if (countryCode != -1) {

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            try {
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(mobile, "");
                // getRegionCodeForCountryCode returns one main region for a shared calling code
                // (code 1 gives "US"), so a number valid only in another region with that code is
                // rejected here.
                String regionCode = phoneUtil.getRegionCodeForCountryCode(countryCode);
                flag = phoneUtil.isValidNumberForRegion(phoneNumber, regionCode);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }

        return flag;
    }


    public static void clearCookies(Context context) {

        // From API 22 the cookies are removed through CookieManager with no callback, then
        // flushed. Older releases wrap the removal in a CookieSyncManager start/stop/sync cycle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }

    }

    public static boolean isPossibleNumber(String mobile) {
        boolean flag = false;
        if (!mobile.startsWith("+"))
            mobile = "+" + mobile;
        int CountryCode = AppUtils.getCountryCode(mobile);
        // -1 from getCountryCode is treated as an unknown country code and gives false without
        // parsing.
        if (CountryCode != -1) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            try {

                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(mobile, "");
                // This is only a length check for the parsed country code, which is weaker than
                // isValidNumberForCountry.
                flag = phoneUtil.isPossibleNumber(phoneNumber);

            } catch (NumberParseException e) {
                e.printStackTrace();
            }

        } else
            flag = false;
        return flag;
    }

    private static class PermissionAdapter extends RecyclerView.Adapter {

        List<String> items;

        public PermissionAdapter(List<String> items) {
            this.items = items;
        }

        public AppUtils.PermissionAdapter.PermissionRowHolder inflateViewHolder(ViewGroup parent, int viewType) {
            return new AppUtils.PermissionAdapter.PermissionRowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.runtime_permission_dialog_row, parent, false));
        }

        public void bindRow(AppUtils.PermissionAdapter.PermissionRowHolder h, int position) {
            h.label.setText(items.get(position));
            h.icon.setImageResource(iconForPermission(items.get(position)));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((AppUtils.PermissionAdapter.PermissionRowHolder) holder, position);
        }


        public class PermissionRowHolder extends RecyclerView.ViewHolder {

            public AppCompatImageView icon;
            public TextView label;

            /**
             * The row layout must contain R.id.image as an AppCompatImageView and R.id.permiso as
             * a TextView, or these casts fail.
             */
            public PermissionRowHolder(View view) {
                super(view);
                icon = (AppCompatImageView) view.findViewById(R.id.image);
                label = (TextView) view.findViewById(R.id.permiso);
            }
        }

        private int iconForPermission(String permission) {
            // Labels are matched against PermissionUtils labels, ignoring case. An unmatched label
            // returns 0, which is no resource id, so the row shows no icon.
            if (permission.equalsIgnoreCase(PermissionUtils.storageLabel)) {
                return R.drawable.ic_folder_black_24dp;
            } else if (permission.equalsIgnoreCase(PermissionUtils.contactsLabel)) {
                return R.drawable.ic_contacts_black_24dp;
            } else if (permission.equalsIgnoreCase(PermissionUtils.phoneLabel)) {
                return R.drawable.ic_call_black_24dp;
            } else if (permission.equalsIgnoreCase(PermissionUtils.locationLabel)) {
                return R.drawable.ic_location_on_black_24dp;
            } else if (permission.equalsIgnoreCase(PermissionUtils.smsLabel)) {
                return R.drawable.ic_sms_black_24dp;
            } else if (permission.equalsIgnoreCase(PermissionUtils.microphoneLabel)) {
                return R.drawable.ic_mic_black_24dp;
            } else if (permission.equalsIgnoreCase(PermissionUtils.cameraLabel)) {
                return R.drawable.ic_camera_black_24dp;

            } else
                return 0;
        }
    }


}
