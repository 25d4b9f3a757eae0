package com.welravo.instavoice.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.constants.MessageStats;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for telephony, storage, theming and analytics. The public static fields are
 * process-wide state shared by every caller.
 */
public class AppUtils {

    public static final String[] ALPHABET_LABELS = {"#", "A", "B", "C",
            "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private static HashMap<String, String> cacheMap = null;
    public static boolean enabled = true;
    public static String lastValue = "";
    private static FileLogger logger = new FileLogger();
    public static Uri captureUri = null;
    public static int MODE_TWO = 2;
    public static ArrayList<Long> contactIdList = new ArrayList<>();
    public static ArrayList<Long> callIds = new ArrayList<>();
    public static long lastMsgId = -1;
    public static ArrayList<String> nameList = new ArrayList<>();
    public static int DEFAULT_ONE = 1;
    public static int defaultResult = 0;
    public static String appTrackerDataKey = "app_tracker_data";
    public static String mixpanelVsmsCountSentKey = "IS_MIXPANEL_VSMS_COUNT_SENT";
    public static String APP_DIR_NAME = "voxcorp" + File.separator + "instavoice";
    public static boolean statusFlag = false;
    public static String currentValue;
    public static boolean dialogShowing;
    public static int counter;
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
                        .getCountryCodeForIso2(simCountryIso);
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
    public static boolean deleteCachedFile(String fileName) {

        boolean result = false;
        if(!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
            logRequiredPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
            return result;
        }

        File file = new File(getStorageFolder(fileName), fileName);
        result = deleteFile(file);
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
            // The distinct id is applied only when b() gives null or an empty string and a real
            // user id ("-1" means unset) is known, so an existing value is never replaced.
            if (peopleInstance.b() == null || peopleInstance.b().equals(""))
                if (!distinctId.equals("-1")) {
                    if (Engine.debugLog)
                        logger.logDebug("Setting MixPanel People distinct_id with " + distinctId);
                    peopleInstance.a(distinctId);
                }
            peopleInstance.b("YOUR_GCM_SENDER_ID");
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

    public static boolean deleteFile2(String fname) {
        File file = new File(fname);
        return deleteFile(file);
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
        File file2 = new File(file, ".nomedia");

        if (file2.exists()) {
            file2.delete();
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
    public static File getStorageFolder(String fileName) {
        if (fileName == null) {
            return null;
        } else if (fileName.startsWith("fb")) {
            return Engine.getInstance().getFrontEnd().getContactImagesFbDir();
        } else {
            return Engine.getInstance().getFrontEnd().getContactImagesIvDir();
        }
    }

    public static void recordBillingUnsupported() {
        MixpanelAPI.People peopleInstance = MixpanelHelper.getPeople();
        peopleInstance.a("In-App Billing Supported","NO");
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
            peopleInstance.a("Total Friends Count", count);
        }
        peopleInstance.a("Total IV Friends Count", Engine.getInstance().getFrontEnd()
                .parseCommaSet(Engine.getInstance().getFrontEnd().getIdentifiedIvUsers()).size());
    }

    public static void sendUpgradeEvent(Context context) {
        String ivUserIdStr = Engine.getInstance().getFrontEnd().getIvUserIdStr();
        // "-1" means no user id yet; without it nothing is identified or tracked.
        if (!ivUserIdStr.equals("-1")) {
            MixpanelAPI mixpanel = MixpanelHelper.getMixpanel();
            mixpanel.a(ivUserIdStr);
            JSONObject superProps = new JSONObject();
            JSONObject prop = mixpanel.b();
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
            MixpanelHelper.getMixpanel().a(ivUserIdStr);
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
            JSONObject prop = MixpanelHelper.getMixpanel().b();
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
            if (!TextUtils.isEmpty(messageStats.lastVoiceMailReceivedOn))
                lastVMDate = messageStats.lastVoiceMailReceivedOn;
            if (!TextUtils.isEmpty(messageStats.lastMissedCallReceivedOn))
                lastMCDate = messageStats.lastMissedCallReceivedOn;
            if (!TextUtils.isEmpty(messageStats.lastMessageSentOn))
                lastMSDate = messageStats.lastMessageSentOn;
            if (!TextUtils.isEmpty(messageStats.lastNotesSentOn)) //NT FOR NOTES
                lastNTDate = messageStats.lastNotesSentOn;
            if (!TextUtils.isEmpty(messageStats.lastVoboloSentOn))
                lastVBDate = messageStats.lastVoboloSentOn;

            jsonObject.put("Last VoiceMail Received On", lastVMDate);
            jsonObject.put("Last Missed Call Received On", lastMCDate);
            jsonObject.put("Last Message Sent On", lastMSDate);
            jsonObject.put("Last Notes Sent On", lastNTDate);
            jsonObject.put("Last Vobolo Sent On", lastVBDate);
            // This flag is only ever set to true here and is never reset to false, so once any
            // voicemail or missed call has been counted the property stays on.
            if (messageStats.voiceMailReceivedCount > 0 || messageStats.missedCallsReceivedCount > 0) {
                jsonObject.put("VoiceMail Activated", true);
                peopleInstance.a("VoiceMail Activated", true);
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
                peopleInstance.a(activatedMap);
                peopleInstance.a("Voice Mail Listened", messageStats.voiceMailListened);
                peopleInstance.a("Last VoiceMail Received On", lastVMDate);
                peopleInstance.a("Last Missed Call Received On", lastMCDate);
                peopleInstance.a("Last Message Sent On", lastMSDate);
                peopleInstance.a("Last Notes Sent On", lastNTDate);
                peopleInstance.a("Last Vobolo Sent On", lastVBDate);
                peopleInstance.a("Speaker Mode Status", speakerMode);
                peopleInstance.a("Secondary Phone Number Count", emailCount);

                int noOfUnreadVmsg = queryInt("SELECT count(*) FROM MessageTable WHERE MSG_TYPE= ?" +
                                " and MSG_FLOW=? and MSG_READ_CNT=?"
                        , QueryConstants.UNREAD_VOICEMAIL_ARGS);
                peopleInstance.a("Unread VoiceMail Count", noOfUnreadVmsg);


                int noOfUnreadmissed = queryInt("SELECT count(*) FROM MessageTable WHERE MSG_TYPE= ? and MSG_SUBTYPE=?" +
                                " and MSG_FLOW=? and MSG_READ_CNT=?"
                        , QueryConstants.UNREAD_MISSED_CALL_ARGS);
                peopleInstance.a("Unread Missed Call Count", noOfUnreadmissed);

                int noOfUnreadivdata = queryInt("SELECT count(*) FROM MessageTable WHERE MSG_TYPE= ?" +
                        " and MSG_FLOW=? and MSG_READ_CNT=?"
                        , QueryConstants.UNREAD_IV_DATA_ARGS);
                peopleInstance.a("Unread IV Data message count", noOfUnreadivdata);


                registerMixPanelSuperProperties("Message", jsonObject, context);
            }
        } catch (Exception e) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("Exception in setOtherMixPanelEventsForMessage Super Props " + e.toString());
            e.printStackTrace();
        }
    }
}
