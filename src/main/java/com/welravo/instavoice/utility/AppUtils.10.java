package com.welravo.instavoice.utility;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.RemoteViews;
import com.welravo.helper.FileLogger;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.instavoice.EnableVoicemailActivity;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.SupportContactBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.CarrierHelper;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.reqbean.ContactIdList;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared across the app. Most read or write state through
 * Engine.getInstance().getFrontEnd(). Several return false, null or "" and only log when a runtime
 * permission is missing.
 */
public class AppUtils
{
  /**
   * 27 labels: "#" followed by A to Z.
   */
  public final static String[] ALPHABET_LABELS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
  public static boolean enabled = true;
  public static String lastValue = "";
  private static FileLogger logger = new FileLogger();
  public static Uri captureUri = null;
  public static int INCOMING_CALL_TYPE = 1;
  public static int MODE_TWO = 2;
  public static long lastMsgId = -1L;
  public static int DEFAULT_ONE = 1;
  public static int defaultResult = 0;
  public static String vsmsCountSentKey = "IS_MIXPANEL_VSMS_COUNT_SENT";
  public static int currentState;
  public static int currentCount;


  public interface DialogCallback {
    void onCancel(DialogInterface dialog);

    void onDismiss2(DialogInterface dialog);

    void onButtonClick(DialogInterface dialog, int index);

    void onItemSelect(DialogInterface dialog, int index);
  }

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
  public static boolean isNetworkAvailable2(Context context) {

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
            AppUtils.getCanonicalPhoneNumber2(context, contactNumber, true);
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
    uiEvent.idList = userIds;
    uiEvent.idListParam = MessageUtils.toIdListParam(userIds);
    Engine.getInstance().addEngineEvent2(1, 16, uiEvent);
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

    com.mixpanel.android.mpmetrics.j.c mixpanelPeople = MixpanelHelper.getPeople();

    mixpanelPeople.a("IV_Id", userId);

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
      mixpanelPeople.a("$name", userBean.getScreen_name());

      // Setting the user email property for Mix
      mixpanelPeople.a("$email", userBean.getEmail());
      // Setting age property for Mix

      mixpanelPeople.a("Age", age);
      mixpanelPeople.a("Gender", userBean.getGender());

    }

    mixpanelPeople.a("Free Credits Left", getFreeCreditsLeft());

    // The default is sent together with setRateAppSelected, and only while hasRateAppSelection
    // reports false.
    if (!Engine.getInstance().getFrontEnd().hasRateAppSelection()) {

      mixpanelPeople.a("Rate App Selection", "NOT SELECTED");
      Engine.getInstance().getFrontEnd().setRateAppSelected();
    }
    flushMixpanel();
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
    Engine.getInstance().sendNotificationToUi2(158, chatResult);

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

    boolean[] constraints = AppUtils.getNumberConstraints(contactNumber);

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
    return AppUtils.generateFileName() + ".jpg";
  }

}
