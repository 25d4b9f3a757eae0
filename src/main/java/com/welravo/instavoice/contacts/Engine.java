/*
 * Acts as the app-wide singleton hub that queues numbered events, routes them to the model
 * singletons, and gives screens a set of delegating calls. Callers queue work through
 * addEngineEvent. It range-checks the event type, refuses network-dependent events on slots 1 and
 * 3 while AppUtils.enabled is false, and hands the rest to the base class's addEvent. The
 * handleEvent override sends slot 1 to handleUIEvent and slot 2 to handleNetworkEvent; both find a
 * model with getModelForEvent, and handleNotificationResp unpacks push notifications (event 93)
 * into further slot 1 events. getInstance builds and initializes the singleton, and shutdown
 * releases the model and helper singletons before dropping it, both under the Engine.class lock.
 */
package com.welravo.instavoice.contacts;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.welravo.helper.AppController;
import com.welravo.helper.FileLogger;
import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.CreateGroupActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.NotificationRespData;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.TrackContactBean;
import com.welravo.instavoice.calllog.VoipCallMessageHandler;
import com.welravo.instavoice.constants.MessageStats;
import com.welravo.instavoice.conversation.FrameLayoutPool;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.mqtt.NotificationHandler;
import com.welravo.instavoice.network.EngineEvents;
import com.welravo.instavoice.network.NetworkController;
import com.welravo.instavoice.network.PreemptedRequestNC;
import com.welravo.instavoice.network.RequestQueue;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.reqbean.FetchMsg;
import com.welravo.instavoice.reqbean.NotificatonResp;
import com.welravo.instavoice.reqbean.SendEmail;
import com.welravo.instavoice.sendqueue.MessageSendQueue;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.service.ContactsSyncService;
import com.welravo.instavoice.statemachine.UIDataMgr;
import com.welravo.instavoice.statemachine.UIStateMachine;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.BitmapCache;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.ContactTableHelper;
import com.welravo.instavoice.utility.ContactsManager;
import com.welravo.instavoice.utility.CountryHelper;
import com.welravo.instavoice.utility.EmoticonManager;
import com.welravo.instavoice.utility.FacebookFriendDao;
import com.welravo.instavoice.utility.GroupDataStore;
import com.welravo.instavoice.utility.InstanceHolder;
import com.welravo.instavoice.utility.InviteDataStore;
import com.welravo.instavoice.utility.MessageUtils;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.utility.ProfileUtil;
import com.welravo.instavoice.utility.SettingsSupportDao;
import com.welravo.instavoice.utility.StatesManager;
import com.welravo.reachme.core.PreferenceStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Timer;

/**
 * Only getInstance constructs this class, through the private constructor, and release clears the
 * static reference so that the next getInstance builds a fresh object.
 */
public class Engine extends AppController
{

    /**
     * Passed to the app helper's setTag at the start of init.
     */
    private String TAG = "Engine";
    /**
     * Used twice in init: as the name of the file under the external storage "welravo" folder
     * whose size is checked, and as the name handed to FileLogger.openLogFile.
     */
    private String LOG_FILE_NAME = "WelravoLog.txt";
    /**
     * Set to true in init when the device reports less than 500,000,000 available bytes, at the
     * same point where lowerMemoryLimits shrinks the static buffer and cache limits.
     */
    public boolean lowMemory = false;
    /**
     * clearAllData sets this to false; nothing in this class sets it to true.
     */
    public boolean clearingData = false;
    public boolean initFlagL = false;
    /**
     * Read by handleEvent before it dispatches any event other than 84. Event 84 sets it to false;
     * forgetPassword, signInUser2 and getCountries set it back to true.
     */
    public boolean processEventFlag = true;
    public boolean initFlagN = false;
    /**
     * Stays null until createUiHandler runs. The Handler is built with the no-argument
     * constructor, so it binds to the Looper of the thread that calls createUiHandler, and that
     * thread must have one.
     */
    public Handler uiHandler = null;

    public static boolean sAppReady = true;

    /**
     * Set when the data behind a list changes, each read and cleared by the screen or model that
     * shows it.
     */
    public boolean contactsChanged = false;
    public boolean contactDataChanged = false;
    public boolean contactPicChanged = false;
    public boolean contactsUpdated = false;
    public boolean contactsReloadPending = false;
    public boolean reloadContacts = false;
    public boolean localContactsLoaded = false;
    public boolean resyncRequested = false;
    public boolean initContactsPending = false;
    public boolean ivContactsUpdated = false;
    public boolean ivUsersIdentified = false;
    public boolean profilesChanged = false;
    public boolean profileTableChanged = false;
    public boolean profilePicChanged = false;
    public boolean groupsChanged = false;
    public boolean groupsUpdated = false;
    public boolean conversationsChanged = false;
    public boolean messagesMerged = false;
    public boolean groupMembersDialogShown = false;
    public boolean alwaysNotify = false;
    public static boolean logEnabled = false;

    /**
     * Single navigator per Engine, returned by many alias getters below; getScreenTracker and
     * getSessionState call refresh on it before returning it.
     */
    private final ScreenNavigator navigator = new ScreenNavigator();
    /**
     * Belongs to this Engine object, so after shutdown and a new getInstance a different queue is
     * handed out.
     */
    private final MessageSendQueue messageSendQueue = new MessageSendQueue();

    /**
     * 0x100000 is 1,048,576.
     */
    private final long defaultCacheSize = 0x100000L;
    /**
     * Compared with File.length(), so this is 1,048,576 bytes: a log file of 1,200,000 bytes is
     * deleted at init when debugLog is on, and one of 900,000 bytes is kept.
     */
    private long logFileMaxSize = 0x100000L;
    private final long contactSyncInterval = 900000L;
    private final long zeroLong = 0L;
    private Timer syncTimer = null;

    /**
     * Null means no stored notifications. Event 97 and clearAllData both check for null, then
     * clear the list and set it back to null; clearAllData also cancels the system notification
     * with id 555.
     */
    public ArrayList<NotificationRespData> notificationList = null;
    /**
     * Null until init creates it, after which usageStats refers to the same object.
     */
    public MessageStats contactSyncHelper = null;
    // the same object as contactSyncHelper
    public MessageStats usageStats = null;

    /**
     * Static, so it keeps its value across shutdown and getInstance. init overwrites it from
     * isInternalRelease only after initLoop succeeds, so the log calls earlier in init print only
     * if a previous instance had already turned it on.
     */
    public static boolean debugLog = false;
    public static boolean verboseLog = false;
    public static boolean sendUiEvents = true;
    public static boolean processEvents = true;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes (10 MiB). This is separate from logFileMaxSize, which is
     * what init checks.
     */
    public long maxLogSize = 1024 * 1024 * 10;

    public boolean sharedFlagC = false;
    public boolean sharedFlagD = false;
    public boolean sharedFlagE = false;

    /**
     * Assigned in getInstance before init runs and cleared by release. isDestroyed reads it
     * without taking the Engine.class lock.
     */
    private static Engine instance= null;

    /**
     * Only slotA (1), slotE (5) and slotL (12) are used below. slotA serves as the slot that
     * handleEvent passes to handleUIEvent. slotE and slotL serve as event types, and slotE also
     * as a contact type.
     */
    private final int slotA= 1;
    private final int slotB= 2;
    private final int slotC= 3;
    private final int slotD= 4;
    private final int slotE= 5;
    private final int slotF= 6;
    private final int slotG= 7;
    private final int slotH= 8;
    private final int slotI= 9;
    private final int slotJ= 10;
    private final int slotK= 11;
    private final int slotL= 12;

    private Engine()
    {
    }

    /**
     * Shares the Engine.class lock with getInstance. With no instance it does nothing, so a second
     * call is a no-op. instance.release runs the base destroy, not this class's destroy override,
     * so the queue and model cleanup here is done by the explicit release and clear calls above
     * it.
     */
    public static synchronized void shutdown()
    {
        if (instance != null)
        {
            ContactSyncManager.releaseInstance();
            RegistrationModel.destroy();
            MessageHandler.releaseInstance();
            ProfileModel.releaseInstance();
            SessionModel.releaseInstance();
            SettingsModel.clearInstance();
            GroupsModel.releaseInstance();

            CelebrityManager.reset();
            PurchaseModel.destroyInstance();
            ContactsManager.resetInstance();
            UIStateMachine.reset();
            RequestQueue.clearQueue();
            EngineEvents.clearPending();
            PreemptedRequestNC.destroyInstance();
            InviteDataStore.resetInstance();
            GroupDataStore.resetInstance();
            CountryHelper.resetInstance();
            CarrierDataManager.clearInstance();
            ContactTableHelper.closeInstance();
            SettingsSupportDao.resetInstance();
            MessageUtils.reset();
            ProfileUtil.resetInstance();
            InstanceHolder.resetInstance();
            FacebookFriendDao.resetInstance();
            StatesManager.resetInstance();
            AppConfig.resetInstance();
            DatabaseManager.releaseInstance();
            UIDataMgr.reset();
            ChatTilesDataMgr.resetInstance();

            instance.release();
        }
    }

    /**
     * Runs its body only while the base initialized flag is false and always returns 1. Only a
     * null context or a failed initLoop throws, and getInstance retries those. Every later step
     * sits in one try block whose exceptions are only logged, so initialized still becomes true
     * when country loading, service start or memory checks fail part way.
     */
    private int init(Context context) throws Exception
    {
        if (!initialized)
        {
            WelravoApp.getAppHelper().setTag(TAG);
            FileLogger.setLogLevel(0);

            initialized = false;

            if (context == null)
            {
                if (debugLog)
                    WelravoApp.getAppHelper().logError("init : Application context is null");
                throw new Exception("Application Context is null ");
            }

            // 169 is the same upper bound that handleEvent, handleUIEvent, handleNetworkEvent and
            // addEngineEvent accept for event types.
            if (!super.initLoop(WelravoApp.getAppHelper(), 169))
            {
                if (debugLog)
                    WelravoApp.getAppHelper().logError("init() : msg loop initialization fail");

                throw new Exception("msg loop initialization fail");
            }

            debugLog = getFrontEnd().isInternalRelease();

            try
            {
                CountryHelper countryHelper = getCountryManager();

                if (countryHelper != null)
                {
                    // Loads the CSV when the stored list is null or empty. The second test reads
                    // as size == 0, so a list of 1 or more countries skips loading.
                    if( (countryHelper.getCountries() == null) || !(countryHelper.getCountries().size() != 0) )
                    {
                        if (debugLog)
                            WelravoApp.getAppHelper().logInfo("init() : Inserting List of countries");

                        loadCountries(context);
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                {
                    AppConfig.debugFlag = true;
                }
                // Both fields point to one MessageStats object, so code that uses either name sees
                // the same state.
                contactSyncHelper = new MessageStats();
                usageStats = contactSyncHelper;
                AppUtils.storeSimInfo(context);

                // Returns false both when the user is not logged in and when the sync service is
                // already running, so the error below is logged in either case.
                boolean contactServiceStatus = startContactSyncService();

                if (!contactServiceStatus)
                    if (debugLog)
                        WelravoApp.getAppHelper().logError("init() : contact sync service start fail");

                // Network state is read once here; addEngineEvent uses AppUtils.enabled for its
                // offline check.
                AppUtils.enabled = AppUtils.isNetworkAvailable(WelravoApp.getAppContext());

                if (getFrontEnd().getContactImagesIvDir() != null)
                {
                    if (debugLog)
                        WelravoApp.getAppHelper().logInfo("init() : Directory Path Created Successfully");
                }

                if (debugLog)
                {
                    // Builds the path "welravo/WelravoLog.txt" under the external storage root. An
                    // oversized file is deleted before openLogFile, so the log then starts empty.
                    File file = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "welravo", LOG_FILE_NAME);

                    if (file.exists() && file.length() > logFileMaxSize)
                    {
                        boolean success = file.delete();

                        if (!success)
                            if (debugLog)
                                WelravoApp.getAppHelper().logDebug("init() : file not deleted.");
                    }
                }

                if (debugLog)
                    FileLogger.openLogFile(LOG_FILE_NAME);

                EmoticonManager.setContext(context);

                // Only a status of exactly 0 triggers syncContact here.
                final int firstTimeContactSyncStatus = getFrontEnd().getFirstTimeContactSyncStatus();

                if (debugLog)
                    WelravoApp.getAppHelper().logDebug("init() :firsttimecontactsync status  :: "
                            + firstTimeContactSyncStatus);

                if (firstTimeContactSyncStatus == 0)
                {
                    // getInstance assigned the instance field before calling init, so
                    // syncContact's getInstance() and instance calls reach this same object
                    // instead of building another one.
                    syncContact();
                }

                ActivityManager activityManager = (ActivityManager) WelravoApp.getAppContext()
                        .getSystemService(WelravoApp.getAppContext().ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();

                activityManager.getMemoryInfo(memInfo);

                // availMem is in bytes, so the limit is 500,000,000 bytes, about 477 MiB; a device
                // reporting 400,000,000 available bytes gets lowMemory set and the smaller limits.
                long lowLimit = 500000000;

                if (memInfo.availMem < lowLimit)
                {
                    lowMemory = true;
                    lowerMemoryLimits();
                }
                // When logged in, requests contacts of type slotE (5) without the invite option.
                // The returned ChatResult is not kept.
                if (getFrontEnd().isLoggedIn()) {

                    this.getGroupEngine().getContacts(this.slotE, false);
                }
                FrameLayoutPool.clearAll();
                ChatTilesDataMgr.getInstance().needsOtherReload = true;
                ChatTilesDataMgr.getInstance().needsHiddenReload = true;

            }
            catch (Exception ex)
            {
                if (debugLog)
                    WelravoApp.getAppHelper().logDebug("Exception while init() : " + ex.toString());
            }

            // Reached after the inner catch as well, so a partly failed setup still counts as
            // initialized and init will not run again on this object.
            initialized = true;
        }

        return 1;
    }

    /**
     * Called only from handleUIEvent for event 93. It turns a notification id, its msgDetails text
     * and its extra field into new slot 1 events. Most branches queue only when logged in, and
     * each queue goes through addEngineEvent, so the offline check applies. For example, event 5
     * for ids 2, 3 and 9 is not in isNetworkRequired's list and is refused offline with -10006,
     * which is ignored here.
     */
    private void handleNotificationResp(NotificationRespData notificationRespData)
    {
        String msgDetails = notificationRespData.getMsgDetails();
        NotificatonResp notificationResp = notificationRespData.getNotificationResp();

        switch (notificationRespData.getNotificationId())
        {
            // Id 1 only logs and queues nothing.
            case 1:
            {
                if (debugLog)
                    WelravoApp.getAppHelper().logInfo("handleNotificationResp : onMessage() : Received New System Alert Message");

                if (!TextUtils.isEmpty(msgDetails))
                    if (debugLog)
                        WelravoApp.getAppHelper().logInfo("handleNotificationResp : onMessage() : Received New System Alert Message : "
                                + msgDetails);
            }
            break;

            // Ids 2 and 3 share one branch: the whole NotificationRespData, not the inner
            // NotificatonResp, becomes the payload of event 5, which getModelForEvent routes to
            // MessageHandler.
            case 2:
            case 3:
            {
                if (debugLog)
                    WelravoApp.getAppHelper().logInfo("handleNotificationResp : onMessage() : Received new Message");

                if (!TextUtils.isEmpty(msgDetails))
                    if (debugLog)
                        WelravoApp.getAppHelper().logInfo("handleNotificationResp : onMessage() : Received New Message : " + msgDetails);

                if (getFrontEnd().isLoggedIn())
                {
                    UiEvent uiEvt = new UiEvent();
                    uiEvt.payload = notificationRespData;
                    uiEvt.notifyFlag = true;
                    addEngineEvent(this.slotA, this.slotE, uiEvt);
                }
            }
            break;

            // Same handling as ids 2 and 3: event 5 with the full NotificationRespData and
            // notifyFlag set.
            case 9:
            {
                if (debugLog)
                    WelravoApp.getAppHelper().logInfo("handleNotificationResp : onMessage() : Received new missed call");
                if (!TextUtils.isEmpty(msgDetails))
                    if (debugLog)
                        WelravoApp.getAppHelper().logInfo("handleNotificationResp : onMessage() : Received New Message : " + msgDetails);

                if (getFrontEnd().isLoggedIn())
                {
                    UiEvent uiEvt = new UiEvent();
                    uiEvt.payload = notificationRespData;
                    uiEvt.notifyFlag = true;
                    addEngineEvent(this.slotA, this.slotE, uiEvt);
                }
            }
            break;

            // Id 7 picks the follow-up action by comparing msgDetails case-insensitively against
            // fixed codes. Events 74, 75, 33, 77 and 99 to 102 go to SettingsModel, 107 to
            // ContactSyncManager, and 76 and 23 to ProfileModel. A code that matches no test does
            // nothing.
            case 7:
            {
                if (getFrontEnd().isLoggedIn())
                {
                    if (!TextUtils.isEmpty(msgDetails))
                    {
                        if (debugLog)
                            WelravoApp.getAppHelper().logInfo("GcmIntentService : onMessage() : Profile updates : " + msgDetails);

                        if (msgDetails.equalsIgnoreCase("fbd"))
                        {
                            addEngineEvent(this.slotA, 74, null);
                        }
                        else if (msgDetails.equalsIgnoreCase("fbc"))
                        {
                                // Runs at once on the calling thread instead of being queued, so
                                // it is not subject to addEngineEvent's offline check.
                                refreshFacebookProfile();
                        }
                        else if (msgDetails.equalsIgnoreCase("twd"))
                        {
                            addEngineEvent(this.slotA, 75, null);
                        }
                        else if (msgDetails.equalsIgnoreCase("twc"))
                        {
                            addEngineEvent(this.slotA, 33, null);
                        }
                        else if (msgDetails.equalsIgnoreCase("pic"))
                        {
                            String userId = getFrontEnd().getIvUserIdStr();

                            // Only a notification for the signed-in user's own id downloads the
                            // picture directly. A null NotificatonResp falls to the else branch
                            // and queues event 107 with a null payload.
                            if (notificationResp != null && notificationResp.getIv_user_id().equalsIgnoreCase(userId))
                            {
                                // The URL is the "files" host URL concatenated directly with the
                                // profile picture URI from the notification.
                                getProfileEngine().downloadImage(AppConfig.getHostUrl("files")
                                        + notificationResp.getProfile_pic_uri());
                            }
                            else
                            {
                                UiEvent uiEvt = new UiEvent();
                                uiEvt.payload = notificationResp;
                                addEngineEvent(this.slotA, 107, uiEvt);
                            }
                        }
                        else if (msgDetails.equalsIgnoreCase("profile"))
                        {
                            addEngineEvent(this.slotA, 76, null);
                        }
                        else if (msgDetails.equalsIgnoreCase("settings"))
                        {
                            addEngineEvent(this.slotA, 77, null);
                        }
                        else if (msgDetails.equalsIgnoreCase("f") || msgDetails.equalsIgnoreCase("u"))
                        {
                            // nothing to do for these updates
                        }

                        else if (msgDetails.equalsIgnoreCase("fbpe"))
                        {
                            addEngineEvent(this.slotA, 99, null);
                        }
                        else if (msgDetails.equalsIgnoreCase("fbpd"))
                        {
                            addEngineEvent(this.slotA, 100, null);
                        }
                        else if (msgDetails.equalsIgnoreCase("twpe"))
                        {
                            addEngineEvent(this.slotA, 101, null);
                        }
                        else if (msgDetails.equalsIgnoreCase("twpd"))
                        {
                            addEngineEvent(this.slotA, 102, null);
                        }
                    }
                    else
                    {
                        // An empty msgDetails means a general settings update: event 23 goes to
                        // ProfileModel with settingsFlag set.
                        UiEvent uiEvt = new UiEvent();

                        uiEvt.settingsFlag = true;
                        addEngineEvent(this.slotA, 23, uiEvt);
                    }
                }
            }
            break;

            // Id 8 checks the login only after logging msgDetails. "delete" queues event 66
            // without notifyFlag; any other text queues event 67 carrying that text. Both events
            // go to MessageHandler.
            case 8:
            {
                if (!TextUtils.isEmpty(msgDetails))
                {
                    if (debugLog)
                        WelravoApp.getAppHelper().logInfo("GcmIntentService : onMessage() : Message Activity : " + msgDetails);

                    if (getFrontEnd().isLoggedIn())
                    {
                        if (msgDetails.equalsIgnoreCase("delete"))
                        {
                            UiEvent uiEvt = new UiEvent();
                            uiEvt.payload = notificationResp;
                            addEngineEvent(this.slotA, 66, uiEvt);
                        }
                        else
                        {
                            UiEvent uiEvt = new UiEvent();
                            uiEvt.payload = notificationResp;
                            uiEvt.text = msgDetails;
                            addEngineEvent(this.slotA, 67, uiEvt);
                        }
                    }
                }
            }
            break;

            // Queues the same event 66 as the "delete" case of id 8, but with notifyFlag set.
            case 6:
            {
                if (!TextUtils.isEmpty(msgDetails))
                {
                    if (debugLog)
                        WelravoApp.getAppHelper().logInfo("handleNotificationResp : onMessage() : Message Deleted : " + msgDetails);

                    if (getFrontEnd().isLoggedIn())
                    {
                        UiEvent uiEvt = new UiEvent();
                        uiEvt.payload = notificationResp;
                        uiEvt.notifyFlag = true;
                        addEngineEvent(this.slotA, 66, uiEvt);
                    }
                }
            }
            break;

            // With a non-empty extra, only the value "cbu" together with a non-null
            // NotificatonResp queues event 72 (ContactSyncManager); other extras are ignored. With
            // an empty extra, event slotL (12) with notifyFlag goes to ContactSyncManager.
            case 5:
            {
                if (debugLog)
                    WelravoApp.getAppHelper().logInfo("handleNotificationResp : onMessage() : Received new Contact IV or VSMS contact");

                if (getFrontEnd().isLoggedIn())
                {
                    if (!TextUtils.isEmpty(notificationRespData.getExtra()))
                    {
                        if (notificationResp == null) {
                            if (debugLog)
                                WelravoApp.getAppHelper().logError("handleNotificationResp : onMessage() : CONTACT_IV_OR_VSMS_USER_INFO_UPDATE: null response. " + notificationRespData.getExtra().toString());
                        } else if (notificationRespData.getExtra().equalsIgnoreCase("cbu")) {
                            UiEvent uiEvt = new UiEvent();
                            uiEvt.payload = notificationResp;
                            addEngineEvent(this.slotA, 72, uiEvt);
                        }
                    }
                    else
                    {
                        UiEvent uiEvt = new UiEvent();
                        uiEvt.notifyFlag = true;
                        instance.addEngineEvent(this.slotA, this.slotL, uiEvt);
                    }
                }
            }
            break;

            // Unlike the other branches this does not check the login. Event 141 goes to
            // CelebrityManager with notifyFlag and forceNotify set. Event 141 is listed in
            // isNetworkRequired, so it is queued offline too.
            case 4:
            {
                UiEvent uiEvt = new UiEvent();
                uiEvt.payload = notificationRespData;
                uiEvt.notifyFlag = true;
                uiEvt.forceNotify = true;
                instance.addEngineEvent(this.slotA, 141, uiEvt);
            }
            break;

            // Event 59 with the text "ussd_only" goes to SettingsModel.
            case 10:
            {
                if (debugLog)
                    WelravoApp.getAppHelper().logInfo("handleNotificationResp : fetch ussd strings : ");

                if (getFrontEnd().isLoggedIn())
                {
                    UiEvent uiEvt = new UiEvent();
                    uiEvt.text = "ussd_only";
                    addEngineEvent(this.slotA, 59, uiEvt);
                }
            }
            break;

            // Event 131 carries the full NotificationRespData to GroupsModel.
            case 11: {
                    if (debugLog)
                        WelravoApp.getAppHelper().logInfo("handleNotificationResp : onMessage() : Received GROUP_UPDATE info");

                    if (getFrontEnd().isLoggedIn())
                    {
                        UiEvent uiEvt = new UiEvent();
                        uiEvt.payload = notificationRespData;
                        instance.addEngineEvent(this.slotA, 131, uiEvt);
                    }
                }
                break;

            // Also event 141, like id 4, but only when logged in and with no payload.
            case 12:
            {
                if (getFrontEnd().isLoggedIn())
                {
                    instance.addEngineEvent(this.slotA, 141, null);
                }
            }
            break;

            // Any id not listed above, 0 included, is only logged.
            default:
            {
                if (debugLog)
                    WelravoApp.getAppHelper().logInfo("handleNotificationResp : onMessage() : Invalid case");
            }
            break;
        }
    }

    /**
     * Accepts event types 0 to 169. A non-null object must be a UiEvent; any other type throws
     * ClassCastException, which handleEvent catches. The result is true only for event 93 or when
     * a model is found and dispatchRequest is called.
     */
    private boolean handleUIEvent(int eventType, Object object)
    {
        boolean ret = false;

        if (debugLog)
            WelravoApp.getAppHelper().logInfo("handleUIEvent() : Event Type is : " + eventType);

        if ((eventType >= 0) && (eventType <= 169)) {

            UiEvent uiEvt = null;

            if (object != null)
            {
                if (debugLog)
                    WelravoApp.getAppHelper().logInfo("handleUIEvent() : object is not null");

                uiEvt = ((UiEvent) object).join();
            }

            // Event 93 needs a non-null object, because the payload is read from uiEvt without a
            // null test.
            if (eventType == 93)
            {
                NotificationRespData notificationRespData = (NotificationRespData) uiEvt.payload;

                if (notificationRespData != null)
                {
                    handleNotificationResp(notificationRespData);
                }
                ret = true;
            }
            else
            {
                // Events 97 and 111 do their local work and then still go through the model lookup
                // below. Neither has a model in getModelForEvent, so for 97 the list is cleared,
                // "model object is null" is logged, and false is returned.
                if (eventType == 97)
                {
                    if (notificationList != null)
                    {
                        if(debugLog)
                        WelravoApp.getAppHelper().logInfo("Notification List is cleared");
                        notificationList.clear();
                        notificationList = null;
                    }
                }
                else if (eventType == 111)
                {
                    if (debugLog)
                        WelravoApp.getAppHelper().logInfo("handleUIEvent location update");

                    if (PermissionUtils.hasPermissions(WelravoApp.getAppContext(), PermissionUtils.locationPermissions)) {
                        this.getFrontEnd().findMyLocation();
                    }
                }
                // The model receives the joined UiEvent, which is null when no object was queued.
                NetworkModel nwModel = this.getModelForEvent(eventType);

                if (nwModel != null)
                {
                    ret = true;
                    nwModel.dispatchRequest(eventType, uiEvt);
                }
                else
                {
                    if (debugLog)
                        WelravoApp.getAppHelper().logError("handleUIEvent() :model object is null");
                }
            }
        }
        else
        {
            if (debugLog)
                WelravoApp.getAppHelper().logError("handleUIEvent() : incorrect parameter ");
        }

        return ret;
    }

    /**
     * Sets process-wide static limits in other classes. Nothing in this class restores them, so
     * they stay lowered after shutdown and a new getInstance in the same process.
     */
    private void lowerMemoryLimits()
    {
        NetworkController.bufferSize = 4096;
        AppConfig.maxQueueSize = 100;
        FetchMsg.batchSize = 10;
        FetchMsg.fetchLimit = 25;
        FetchMsg.prefetchLimit = 25;
        BitmapCache.smallCacheLimit = 12;
        BitmapCache.largeCacheLimit = 75;
    }


    /**
     * Returns true only when the user is logged in, the service is not yet running, and
     * startService has been called.
     */
    private boolean startContactSyncService()
    {
        boolean flag = false;

        if (getFrontEnd().isLoggedIn())
        {
            if (debugLog)
                WelravoApp.getAppHelper().logDebug("startContactSyncService() : ENTRY");

            if (!AppUtils.isContactsSyncRunning(WelravoApp.getAppContext()))
            {
                if (debugLog)
                    WelravoApp.getAppHelper().logDebug("startContactSyncService() : Starting contact service");
                Intent intent = new Intent(WelravoApp.getAppContext(), ContactsSyncService.class);
                WelravoApp.getAppContext().startService(intent);
                flag = true;
            }
            else
            {
                if (debugLog)
                {
                    WelravoApp.getAppHelper().logDebug("startContactSyncService() : service is already running or sync flag is true : ");
                    WelravoApp.getAppHelper().logInfo("startContactSyncService() : sync flag  : " + getFrontEnd().getContactSyncFlag());
                }
            }
        }

        return flag;
    }

    /**
     * LocalBroadcastManager delivers the exit intent only to receivers registered in this process.
     * The VoIP credentials are cleared after the broadcast is sent.
     */
    private void sendExitBroadcast()
    {
        Log.e("Engine", "Going to stop");
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("com.welravo.instavoice.nbv2.voip.exit");
        LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).sendBroadcast(intentBroadcast);
        Log.e("Engine", "After to stop");

        clearVoipCredentials();
    }

    /**
     * Reads the countries.csv asset row by row; each row becomes a CountryBean stamped with the
     * same Date. Rows read before an IOException are still inserted, because insertCountries runs
     * after the try, and if the asset cannot be opened an empty list is inserted. With debugLog
     * on, a row of fewer than 3 columns throws ArrayIndexOutOfBoundsException, which is not caught
     * here and ends up in init's catch.
     */
    private void loadCountries(Context context)
    {
        ArrayList<CountryBean> countryList = new ArrayList<CountryBean>(250);
        Date date = new Date();
        au.com.bytecode.opencsv.CSVReader reader = null;
        try {
            String[] row;
            reader = new au.com.bytecode.opencsv.CSVReader(new InputStreamReader(context.getAssets().open("countries.csv")));

            while ((row = reader.readNext()) != null)
            {
                CountryBean cntry = new CountryBean(row, date);
                countryList.add(cntry);

                if (debugLog)
                    WelravoApp.getAppHelper().logInfo("Code: [" + row[0] + "]\nName: [" + row[1] + "]\nIso: [" + row[2] + "]");
            }
        }
        catch (IOException e)
        {
            WelravoApp.getAppHelper().logException("init() : error loading countries csv ");
            e.printStackTrace();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    // Closed in finally, so the asset stream is released on both success and
                    // IOException.
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        if (debugLog)
            WelravoApp.getAppHelper().logInfo("init() : Country List Size is : " + countryList.size());

        getCountryManager().insertCountries(countryList);
    }

    public static boolean isDestroyed()
    {
        return (instance == null);
    }

    /**
     * Expects a NetworkResponse and joins it before use. The matching model, if any, gets
     * onNetworkResponse. The result is true and NotificationHandler moves to its next event only
     * when the response reports success, whether or not a model was found; for example, a
     * successful response for an unmapped type still advances the handler.
     */
    private boolean handleNetworkEvent(int eventType, Object object)
    {
        boolean ret = false;

        if (eventType < 0 || eventType > 169 || object == null)
        {
            if (debugLog)
                WelravoApp.getAppHelper().logError("handleNetworkEvent() : incorrect parameter");
        }

        NetworkResponse networkResponse = ((NetworkResponse) object).join();
        NetworkModel netModel = this.getModelForEvent(eventType);

        if (netModel != null)
        {
            netModel.onNetworkResponse(eventType, networkResponse);
        }
        
        if (networkResponse.success == true)
        {
            ret = true;
            NotificationHandler.getInstance().processNextEvent();
        }
        else
        {
            if (debugLog)
                WelravoApp.getAppHelper().logError("handleNetworkEvent() : model object is null");
        }

        return ret;
    }

    /**
     * Maps an event type to the model that handles it. An unlisted type returns null, which
     * handleUIEvent logs as a missing model and handleNetworkEvent skips. Each getter returns
     * the type in its own signature, for example getGroupEngine yields ContactSyncManager, so
     * check the return type when placing a new case.
     */
    private NetworkModel getModelForEvent(int eventType)
    {
        NetworkModel nwModel = null;

        switch (eventType)
        {
            case 0:
            case 1:
            case 2:
            case 10:
            case 11:
            case 14:
            case 15:
            case 17:
            case 18:
            case 19:
            case 20:
            case 68:
            case 146:
            case 150:
            case 154:
                // RegistrationModel.
                nwModel = this.getAccountEngine();
                break;

            case 3:
            case 4:
            case 5:
            case 6:
            case 16:
            case 22:
            case 24:
            case 30:
            case 38:
            case 39:
            case 41:
            case 42:
            case 43:
            case 48:
            case 49:
            case 58:
            case 60:
            case 62:
            case 64:
            case 66:
            case 67:
            case 69:
            case 73:
            case 82:
            case 85:
            case 86:
            case 87:
            case 90:
            case 91:
            case 92:
            case 109:
            case 112:
            case 113:
            case 114:
            case 115:
            case 120:
            case 126:
            case 127:
            case 129:
            case 136:
            case 145:
            case 148:
            case 149:
            case 152:
            case 153:
            case 159:
            case 166:
            case 167:
            case 168:
                // MessageHandler.
                nwModel = this.getMessageEngine();
                break;

            case 7:
            case 12:
            case 13:
            case 26:
            case 27:
            case 28:
            case 29:
            case 34:
            case 35:
            case 36:
            case 37:
            case 40:
            case 46:
            case 47:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 63:
            case 72:
            case 81:
            case 83:
            case 94:
            case 95:
            case 98:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 116:
            case 117:
            case 134:
            case 163:
                // ContactSyncManager.
                nwModel = this.getGroupEngine();
                break;

            case 8:
            case 9:
            case 23:
            case 25:
            case 45:
            case 65:
            case 76:
            case 79:
            case 80:
            case 103:
            case 118:
            case 119:
            case 123:
            case 142:
            case 143:
            case 144:
                // ProfileModel.
                nwModel = this.getProfileEngine();
                break;

            case 21:
            case 32:
            case 33:
            case 59:
            case 61:
            case 71:
            case 74:
            case 75:
            case 77:
            case 99:
            case 100:
            case 101:
            case 102:
            case 121:
            case 122:
            case 138:
            case 139:
            case 140:
            case 165:
                // SettingsModel.
                nwModel = this.getContactEngine();
                break;

            case 124:
            case 125:
            case 130:
            case 131:
            case 133:
            case 135:
            case 137:
                // GroupsModel.
                nwModel = this.getCallEngine();
                break;

            case 141:
                nwModel = this.getCelebrityManager();
                break;

            case 160:
            case 161:
            case 162:
                nwModel=this.getPurchaseModel();
                break;

            case 164:
                nwModel = this.getVoipCallHandler();
                break;

            default:
                break;
        }

        return nwModel;
    }

    /**
     * Listed types return false, so addEngineEvent still accepts them while AppUtils.enabled is
     * false. The default is true, so every unlisted type is refused offline on slots 1 and 3,
     * including types added later. A new event type that must be queued offline has to be listed
     * here.
     */
    private boolean isNetworkRequired(int eventType)
    {
        boolean ret;

        switch (eventType)
        {
            case 3:
            case 4:
            case 8:
            case 9:
            case 11:
            case 13:
            case 16:
            case 17:
            case 21:
            case 23:
            case 34:
            case 35:
            case 36:
            case 38:
            case 39:
            case 46:
            case 47:
            case 48:
            case 49:
            case 53:
            case 54:
            case 55:
            case 57:
            case 59:
            case 61:
            case 64:
            case 66:
            case 67:
            case 68:
            case 72:
            case 73:
            case 76:
            case 77:
            case 78:
            case 81:
            case 82:
            case 83:
            case 84:
            case 86:
            case 87:
            case 89:
            case 97:
            case 104:
            case 105:
            case 106:
            case 108:
            case 112:
            case 113:
            case 114:
            case 117:
            case 118:
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 129:
            case 133:
            case 135:
            case 137:
            case 138:
            case 139:
            case 141:
            case 143:
            case 144:
            case 152:
            case 153:
            case 160:
            case 161:
            case 162:
            case 165:
            case 166:
            case 168:
                // For example, event 34 queued by syncContact and event 84 are listed, so they are
                // accepted offline, while event 95 from getBlockedList is not listed and is
                // refused with -10006.
                ret = false;
                break;

            default:
                ret = true;
                break;
        }

        return ret;
    }

    /**
     * Builds the singleton on first use and tries init at most twice. init throws only for a
     * null context or a failed message loop; if both tries throw, this returns null. It shares the
     * Engine.class lock with shutdown, so the two never interleave.
     */
    public static synchronized Engine getInstance()
    {
        if (instance == null)
        {
            Exception ex = null;

            for (int i = 0; i < 2; i++) {

                try {
                    // instance is assigned before init so that code running inside init that reads
                    // instance or calls getInstance gets this object. On failure it is set back to
                    // null, so the next attempt, or a later call after two failures, starts from a
                    // new object.
                    instance = new Engine();
                    instance.init(WelravoApp.getAppContext());
                    break;
                } catch (Exception localException) {
                    ex = localException;
                    System.out.println("getInstance :: " + ex.toString());
                    ex.printStackTrace();
                    instance = null;
                }
            }
        }

        return instance;
    }

    /**
     * Nulls all four stored VoIP values. clearAllData calls this directly and again through
     * sendExitBroadcast, so a clear runs it twice.
     */
    public static void clearVoipCredentials(){
        Log.e("Engine", "Clearing Voip Creds");
        PreferenceStore.setIp((String) null);
        PreferenceStore.setPort((String) null);
        PreferenceStore.setUserId(null);
        PreferenceStore.setUserToken(null);
    }


    public ChatResult loadConversations()
    {
        return getMessageEngine().loadConversations();
    }

    public ChatResult getMyVobolos()
    {
        return getMessageEngine().getMyVobolos();
    }

    public ChatResult getMessageItems()
    {
        return getMessageEngine().getMessageItems();
    }

    /**
     * Goes straight to the base queue, so addEngineEvent's range and offline checks do not apply
     * to event 97.
     */
    public void clearNotifications()
    {
        this.addEvent(this.slotA, 97, null);
    }

    public PurchaseModel getPurchaseModel()
    {
        return PurchaseModel.getInstance();
    }

    public VoipCallMessageHandler getVoipCallHandler(){
        return VoipCallMessageHandler.getInstance();
    }

    /**
     * Calls the base destroy directly, bypassing this class's destroy override, and clears the
     * singleton reference. shutdown calls it while holding the Engine.class lock.
     */
    public void release()
    {
        super.destroy();
        instance = null;
    }

    /**
     * Returns the same app helper object that the log calls in this class use.
     */
    public FileLogger getLogger()
    {
        return WelravoApp.getAppHelper();
    }

    public RegistrationModel getAccountEngine()
    {
        return RegistrationModel.getInstance();
    }

    public ContactSyncManager getGroupEngine()
    {
        return ContactSyncManager.getInstance();
    }

    public MessageHandler getMessageEngine()
    {
        return MessageHandler.getInstance();
    }

    public ProfileModel getProfileEngine()
    {
        return ProfileModel.getInstance();
    }

    public SettingsModel getContactEngine()
    {
        return SettingsModel.getInstance();
    }

    public GroupsModel getCallEngine()
    {
        return GroupsModel.getInstance();
    }

    public CelebrityManager getCelebrityManager()
    {
        return CelebrityManager.getInstance();
    }

    public UIDataMgr getNotificationManager()
    {
        return UIDataMgr.getInstance();
    }

    public UIStateMachine getUiStateMachine()
    {
        return UIStateMachine.getInstance();
    }

    public CountryHelper getCountryManager()
    {
        return CountryHelper.getInstance();
    }

    public CarrierDataManager getDirectoryManager()
    {
        return CarrierDataManager.getInstance();
    }

    public ContactTableHelper getUserPrefs()
    {
        return ContactTableHelper.getInstance();
    }

    public MessageUtils getAppState()
    {
        return MessageUtils.getInstance();
    }

    public ProfileUtil getNetworkState()
    {
        return ProfileUtil.getInstance();
    }

    public SettingsSupportDao getPermissionHelper()
    {
        return SettingsSupportDao.getInstance();
    }

    public FacebookFriendDao getSettingsHelper()
    {
        return FacebookFriendDao.getInstance();
    }

    public StatesManager getStatesManager()
    {
        return StatesManager.getInstance();
    }

    public InviteDataStore getPhoneHelper()
    {
        return InviteDataStore.getInstance();
    }

    public GroupDataStore getMediaHelper()
    {
        return GroupDataStore.getInstance();
    }

    public ContactsManager getFileHelper()
    {
        return ContactsManager.getInstance();
    }

    public EngineEvents getEventsHelper()
    {
        return EngineEvents.getInstance();
    }

    /**
     * The ChatResult is returned without join, unlike sendEmail and the joined wrappers further
     * down.
     */
    public ChatResult sendInvitation(ArrayList<BaseBean> contactList, String groupName)
    {
        return getGroupEngine().sendInvitation(contactList, groupName);
    }

    public ChatResult fetchBean(BaseBean baseBean)
    {
        return getProfileEngine().updateProfilePic(baseBean);
    }

    public ChatResult inviteContacts(BaseBean baseBean,
                                         ArrayList<BaseBean> arrayListBean) {
        return getMessageEngine().inviteContacts(baseBean, arrayListBean);
    }

    public ChatResult deleteMessage(BaseBean baseBean, Boolean flag) {
        return getMessageEngine().deleteMessage(baseBean, flag);
    }

    public ChatResult postOnWall(BaseBean baseBean, String name) {
        return getMessageEngine().postOnWall(baseBean, name);
    }

    /**
     * Unlike verifyUser2, verifyPassword2 and signOutUser, this sets processEventFlag to true
     * before delegating.
     */
    public ChatResult forgetPassword(BaseBean baseBean, boolean flag)
    {
        if (debugLog)
            WelravoApp.getAppHelper().logDebug("forgetPwd() : Entry");

        processEventFlag = true;

        ChatResult chatResult = getAccountEngine().forgetPassword(baseBean, flag);

        if (debugLog)
            WelravoApp.getAppHelper().logDebug("forgetPwd() : Exit");

        return chatResult;
    }

    /**
     * Sets processEventFlag to true before delegating; a null result from RegistrationModel is
     * logged and returned as null.
     */
    public ChatResult signInUser2(BaseBean baseBean, int state)
    {
        if (debugLog)
            WelravoApp.getAppHelper().logDebug("signInUser() : Entry");

        processEventFlag = true;

        ChatResult chatResult = getAccountEngine().signInUser(baseBean, state);
        if (chatResult != null)
        {
            if (debugLog)
            {
                WelravoApp.getAppHelper().logInfo("signInUser() : Engine Response : " + chatResult.message);
            }
        }
        else
        {
            if (debugLog)
                WelravoApp.getAppHelper().logError("signInUser() : engine resp null");
        }

        if (debugLog)
            WelravoApp.getAppHelper().logDebug("signInUser() : Exit");

        return chatResult;
    }

    public ChatResult sendMessage(MessageBean messageBean)
    {
        return getMessageEngine().sendMessage(messageBean);
    }

    public ChatResult sendEmail(SendEmail email)
    {
        // The result is joined before return; a null result passes through unchanged.
        return joined(getMessageEngine().sendEmail(email));
    }

    public ChatResult verifyUser2(String code)
    {
        if (debugLog)
            WelravoApp.getAppHelper().logDebug("verifyUser() : Entry");

        ChatResult chatResult = getAccountEngine().verifyUser(code);
        if (chatResult != null)
        {
            if (debugLog)
            {
                WelravoApp.getAppHelper().logInfo("verifyUser() : Engine Response : " + chatResult.message);
            }
        }
        else
        {
            if (debugLog)
                WelravoApp.getAppHelper().logError("verifyUser() : engine resp null");
        }

        if (debugLog)
            WelravoApp.getAppHelper().logDebug("verifyUser() : Exit");

        return chatResult;
    }

    public ChatResult trackContact(TrackContactBean trackContactBean)
    {
        ChatResult chatResult = getGroupEngine().requestTrackContact(trackContactBean);
        return chatResult;
    }

    public ChatResult updateGroupDetails(CreateGroupActivity context, String groupName,
                                                String groupIdentifier, String imageUri, String message,HashSet<ProfileBean> members, boolean isTopic)
    {
        return getCallEngine().updateGroup(context,groupName,groupIdentifier,imageUri,message,members, isTopic);
    }

    public ChatResult createGroupFromList(CreateGroupActivity context, ArrayList<BaseBean> members, String imageUri, String groupName)
    {
        return getCallEngine().createGroup(context,members,groupName,imageUri);
    }

    /**
     * The result is joined first when non-null; a null result is handed to BaseActivity.notifyUi
     * as is. The boolean from notifyUi is only logged and is not passed back to the caller.
     */
    public void sendNotificationToUi(int uiEventType, ChatResult result)
    {
        if (debugLog)
            WelravoApp.getAppHelper().logDebug("sendNotificationToUi() : ENTERY");

        if (result != null)
            result.join();

        if(debugLog)
            WelravoApp.getAppHelper().logDebug("sendNotificationToUi() : application is not in background ");

        if (BaseActivity.notifyUi(uiEventType, result))
        {

            if (debugLog)
                WelravoApp.getAppHelper().logInfo("sendNotification() : notifyUI for eventType" + uiEventType);
        }
        else
        {
            if (debugLog)
                WelravoApp.getAppHelper().logError("sendNotification() : notifyUI is failure");
        }

        if (debugLog)
            WelravoApp.getAppHelper().logDebug("sendNotification() : EXIT");
    }

    /**
     * Sets processEventFlag to true, then builds a new ChatResult whose items are a copy of the
     * helper's country list. The helper's list must not be null, since addAll(null) throws
     * NullPointerException. The type argument is not read here.
     */
    public ChatResult getCountries(int type)
    {
        if (debugLog)
            WelravoApp.getAppHelper().logDebug("getCountries() : Entry");

        processEventFlag = true;
        ChatResult chatResult = new ChatResult();

        CountryHelper countryManager = getCountryManager();

        ArrayList<CountryBean> countryList = new ArrayList<>();

        chatResult.items = new ArrayList<>();
        countryList.addAll(countryManager.getCountries());

        chatResult.items.addAll(countryList);

        if (debugLog)
            WelravoApp.getAppHelper().logDebug("getCountries() : Exit");

        return chatResult;
    }

    public void saveConversation(ConversationBean conversationBean)
    {
        getMessageEngine().setConversation(conversationBean);
    }

    @Override
    public boolean destroy()
    {
        // Clears the pending events and request queues first, then resets the models and finally
        // runs the base destroy. Always returns true.
        EngineEvents.clearPending();
        RequestQueue.clearQueue();
        PreemptedRequestNC.destroyInstance();
        getGroupEngine().reset();
        getMessageEngine().reset();
        getProfileEngine().clearProfile();
        super.destroy();

        return true;
    }

    @Override
    public boolean handleCustomEvent(Object object, int eventType)
    {
        return super.handleCustomEvent(object, eventType);
    }

    public ChatResult getContactsByType(int typePrm, boolean showInvitePrm)
    {
        return getGroupEngine().getContacts(typePrm, showInvitePrm);
    }
    public ChatResult getBeanDetails(BaseBean bean) {
        return getContactEngine().updateUserSettings(bean);
    }

    public ChatResult updateBean(BaseBean baseBean)
    {
        ChatResult result = getMessageEngine().queueBean(baseBean);
        return result;
    }

    public ChatResult updateProfile2(BaseBean profileToUpdate, boolean keepLoggedIn)
    {
        if (debugLog)
            WelravoApp.getAppHelper().logDebug("updateProfile() : Entry");

        ChatResult result = getProfileEngine().updateProfile(profileToUpdate, keepLoggedIn);

        if (debugLog)
            WelravoApp.getAppHelper().logDebug("updateProfile() : Exit");

        return result;
    }

    public ChatResult verifyPassword2(String pwd)
    {
        if (debugLog)
            WelravoApp.getAppHelper().logDebug("verifyPassword() : Entry");

        ChatResult result = getAccountEngine().verifyPassword(pwd);

        if (debugLog)
            WelravoApp.getAppHelper().logDebug("verifyPassword() : Exit");
        return result;
    }

    public void updateConversation(ConversationBean conversationBean)
    {
        getMessageEngine().loadConversation(conversationBean);
    }

    /**
     * Event 84 wipes all data and then turns processEventFlag off, so later events on every slot
     * are skipped until forgetPassword, signInUser2 or getCountries sets the flag back to true.
     * Slots 0 to 4 and event types 0 to 169 are accepted, and anything else is logged and returns
     * false. Event 84 leaves ret false. Every other valid event returns true, even when processing
     * was skipped or threw.
     */
    @Override
    public boolean handleEvent(int slot, int eventType, Object object)
    {
        boolean ret = false;

        if (slot >= 0 && slot <= 4 && eventType >= 0 && eventType <= 169)
        {
            if (debugLog)
                WelravoApp.getAppHelper().logDebug("handleEvent() : event type is :" + eventType);

            if (eventType == 84)
            {
                if (debugLog)
                    WelravoApp.getAppHelper().logDebug("handleEvent() : eventType is EventType.CLEARDATA ");

                clearAllData();
                processEventFlag = false;
            }
            else
            {
                try
                {
                    if (processEventFlag)
                    {
                        // Slot 1 goes to UI handling and slot 2 to network handling. Slots 0, 3
                        // and 4 act only on event 89. The results of handleUIEvent and
                        // handleNetworkEvent are not used.
                        switch (slot)
                        {
                            case 1:
                            {
                                handleUIEvent(eventType, object);
                                break;
                            }
                            case 2:
                            {
                                handleNetworkEvent(eventType, object);
                                break;
                            }
                            default:
                                if (eventType == 89)
                                {
                                    // Event 89 resets the app state and the network queues before
                                    // queuing events 71 and 80, so those two are not removed by
                                    // the clear. Neither 71 nor 80 is in isNetworkRequired's list,
                                    // so while offline the reset still happens but both follow-ups
                                    // are refused.
                                    getAppState().clearState();
                                    instance.clearNetworkQueue();
                                    getMessageEngine().reloadState();
                                    getMessageEngine().loadConversation(getMessageEngine().getConversation());
                                    instance.addEngineEvent(this.slotA, 71, null);
                                    instance.addEngineEvent(this.slotA, 80, null);
                                }
                                break;
                        }
                    }
                    else
                    {
                        if (debugLog)
                            WelravoApp.getAppHelper().logInfo("handleEvent() : processEventFlag is false : " + processEventFlag);
                    }
                }
                catch (Exception ex)
                {
                    WelravoApp.getAppHelper().logException("Engine : handleEvent() : exception : " + ex);
                    ex.printStackTrace();
                }
                ret = true;
            }
        }
        else
        {
            if (debugLog)
                WelravoApp.getAppHelper().logError("handleEvent() : incorrect parameter");
        }

        return ret;
    }

    /**
     * Returns -10003 for an event type outside 0 to 169, -10006 when offline for a network event
     * on slot 1 or 3, -10002 when the base addEvent refuses, and 101 otherwise. An exception
     * inside the try is logged and also returns 101. Slots 0, 2 and 4 skip the offline check, and
     * the slot value itself is not range-checked here.
     */
    public int addEngineEvent(int slot, int eventType, Object object)
    {
        try
        {
            if (eventType < 0 || eventType > 169)
            {
                if (debugLog)
                    WelravoApp.getAppHelper().logError("addEngineEvent() : incorrect parameter");
                return -10003;
            }

            // UI and slot-3 events that need the network are rejected while offline
            if ((slot == 1 || slot == 3) && isNetworkRequired(eventType) && !AppUtils.enabled)
            {
                if (debugLog)
                    WelravoApp.getAppHelper().logError("addEngineEvent() : network not available");
                return -10006;
            }

            if (!super.addEvent(slot, eventType, object))
            {
                if (debugLog)
                    WelravoApp.getAppHelper().logError("addEngineEvent() : event addion fail");
                return -10002;
            }

            if (debugLog)
                WelravoApp.getAppHelper().logDebug("addEngineEvent() : event added successfully for eventType" + eventType);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (debugLog)
                WelravoApp.getAppHelper().logError("addEngineEvent() : exception caught " + ex);
        }

        return 101;
    }

    /**
     * Synchronized on this Engine object only for the lookup; the returned AppConfig is used by
     * callers without that lock.
     */
    public synchronized AppConfig getFrontEnd()
    {
        return AppConfig.getInstance();
    }

    public ChatResult getStateList(String name)
    {
        return getAccountEngine().getStateList(name);
    }

    public ChatResult resetPassword(BaseBean baseBean)
    {
        return getProfileEngine().resetPassword(baseBean);
    }

    /** The chat tile's block button: blocks or unblocks the conversation's contact (event 63). */
    public ChatResult deleteBean(ConversationBean conversationBean)
    {
        // The returned ChatResult is new and empty; the code from addEngineEvent is not carried
        // into it.
        unblockChat(conversationBean);
        return new ChatResult();
    }

    public ChatResult disconnect(String code)
    {
        return getContactEngine().disconnect(code);
    }

    public void blockOrUnblockContact(ConversationBean conversationBean)
    {
        getMessageEngine().blockOrUnblockContact(conversationBean);
    }

    public void requestMessageDownload(MessageBean messageBean)
    {
        getMessageEngine().requestMessageDownload(messageBean);
    }

    public void setUiEvent(int eventType)
    {
        if (debugLog)
            WelravoApp.getAppHelper().logInfo("setUIEvent() : " +eventType);
        getMessageEngine().setUiEventType(eventType);
    }

    public ChatResult requestConversation(ConversationBean conversationBean)
    {
        return getGroupEngine().requestConversation(conversationBean);
    }

    public DatabaseManager getDatabase()
    {
        return DatabaseManager.getInstance();
    }

    /**
     * Reads the base class flag that init sets at its end.
     */
    public boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Any exception from the configuration lookup is logged and reported as not logged in.
     */
    public boolean isLoggedIn()
    {
        boolean signedIn = false;

        try
        {
            signedIn = getFrontEnd().isLoggedIn();
        }
        catch (Exception ex)
        {
            if (debugLog)
                WelravoApp.getAppHelper().logError("isLoggedIn() : exception " + ex);
        }

        if (debugLog)
            WelravoApp.getAppHelper().logInfo("isLoggedIn() : is user logged in " + signedIn);

        return signedIn;
    }

    /**
     * Any exception is logged and reported as false.
     */
    public boolean getContactSyncFlag()
    {
        boolean contactSyncFlag = false;

        try
        {
            contactSyncFlag = getFrontEnd().getContactSyncFlag();
        }
        catch (Exception ex)
        {
            if (debugLog)
                WelravoApp.getAppHelper().logError("getContactSyncFlag() : exception " + ex);
        }

        return contactSyncFlag;
    }

    /**
     * Like signInUser2, logs the model's message and returns the result without join; a null
     * result is logged and returned.
     */
    public ChatResult signOutUser()
    {
        if (debugLog)
            WelravoApp.getAppHelper().logDebug("signOutUser() : Entry");

        ChatResult chatResult = getAccountEngine().signOut();
        if (chatResult != null)
        {
            if (debugLog)
            {
                WelravoApp.getAppHelper().logInfo("signOutUser() : Engine Response : " + chatResult.message);
            }
        }
        else
        {
            if (debugLog)
                WelravoApp.getAppHelper().logError("signOutUser() : engine resp null");
        }

        if (debugLog)
            WelravoApp.getAppHelper().logDebug("signOutUser() : Exit");

        return chatResult;
    }

    public ChatResult getUserProfile()
    {
        return getProfileEngine().getProfileInfo();
    }

    /**
     * Without WRITE_EXTERNAL_STORAGE it only logs the missing permission and returns false,
     * queuing nothing. With it, a lock file named ContactSyncManager.LOCK_FILE_NAME is created in
     * the contact image folder when isImageFileExisting reports false for that folder, then event
     * 34 is queued and true is returned whatever code addEngineEvent gives back.
     */
    public boolean syncContact()
    {
        boolean resp = false;

        if (debugLog)
            WelravoApp.getAppHelper().logDebug("syncContact() : Sync Contact event addded to engine");

        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            AppUtils.logRequiredPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        } else {
            File file = getInstance().getFrontEnd().getContactImagesIvDir();

            if (!ContactTableHelper.isImageFileExisting(file)) {
                File lockFile = new File(file, ContactSyncManager.LOCK_FILE_NAME);

                if (!lockFile.exists()) {
                    try {
                        lockFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (debugLog)
                            WelravoApp.getAppHelper().logError("syncContact createLockFile :  " + e.getMessage());
                    }
                }
            }

            resp = true;
            instance.addEngineEvent(this.slotA, 34, null);
        }
        return resp;
    }

    public int getUnreadCount()
    {
        return getMessageEngine().getUnreadCount();
    }

    public ChatResult getCreditsInfo()
    {
        return getMessageEngine().loadMessages();
    }

    /**
     * Always returns true. The VoIP values are cleared before the exit broadcast, then stored
     * notifications, queues and model data are cleared, and finally the listed AppConfig settings
     * are reset. It does not change processEventFlag; only the event 84 path in handleEvent turns
     * processing off after calling it.
     */
    public boolean clearAllData()
    {
        clearVoipCredentials();
        sendExitBroadcast();

        if(debugLog)
        WelravoApp.getAppHelper().logDebug("clearAllData() :Entry");

        instance.clearingData = false;

        if(notificationList!=null)
        {
            AppUtils.cancelNotification(WelravoApp.getAppContext(),555);
            notificationList.clear();
            notificationList = null;
        }
        AppUtils.trackLoggedOut(WelravoApp.getAppContext());
        // Queues are emptied before the models are reset.
        clearNetworkQueue();
        getMessageEngine().reset();
        getGroupEngine().reset();
        getProfileEngine().clearProfile();
        getContactEngine().clearUserSettings();


        AppConfig appConfig = getFrontEnd();

        appConfig.setVoipEnabled(-1);
        appConfig.setVoicemailPersonalization(false);
        appConfig.setVoicemailScreenStatus(-1);
        appConfig.setHlrScreenMode(0);
        appConfig.setVoicemailOnBoardFlag(false);
        appConfig.clearVoicemailMissedCallSettings();
        appConfig.setRingInformativeShown(false);
        appConfig.setGoogleInappBillingAllowed(false);
        appConfig.setCountrySupportedBilling();
        appConfig.setChennelsBannerShown(false);
        appConfig.setFetchVoipInfo(false);
        appConfig.setFcmTokenSentToVoip(false);
        appConfig.setCustomSettings(null);
        return true;
    }

    /**
     * Each step is in one try, so an exception stops the remaining steps but is only logged.
     * Always returns true.
     */
    public boolean clearNetworkQueue()
    {
        try
        {
            EngineEvents.clearAll();
            RequestQueue.clearAllQueues();
            PreemptedRequestNC.stop();
        } catch (Exception ex)
        {
            ex.printStackTrace();
            if (debugLog)
                WelravoApp.getAppHelper().logError("clearNetworkQueue() : exception caught " + ex);
        }

        return true;
    }

    public ChatResult getConversations()
    {
        return getMessageEngine().loadGroupInfo();
    }

    public ChatResult getFriendList()
    {
        return getGroupEngine().checkFacebookImport();
    }

    public ChatResult getGroupList()
    {
        return getContactEngine().copyUserSettings();
    }

    public ChatResult getContactList()
    {
        return getGroupEngine().getFacebookContact();
    }

    public ChatResult getMessageList()
    {
        return  getAccountEngine().generateVeriCode();
    }

    public void refreshContacts()
    {
        getGroupEngine().syncPendingContactOnSignIn();
    }

    /**
     * Returns the outcome of clearFacebookData. The failure log is written without checking
     * debugLog, unlike most logs here.
     */
    public boolean clearFbList()
    {
        boolean ret = false;

        if (!getGroupEngine().clearFacebookData())
        {
            WelravoApp.getAppHelper().logError("clearFBList() : could not clear.");
        }
        else
        {
            ret = true;
        }

        return ret;
    }

    /**
     * Uses the static instance instead of this. It clears the Facebook password-change error flag,
     * asks SettingsModel to connect, and then requests the friend list, whose ChatResult is
     * dropped.
     */
    public void refreshFacebookProfile()
    {
        instance.getFrontEnd().setFbPwdChangeError(false);
        getContactEngine().requestFacebookConnect();

        getFriendList();
    }

    public void refreshSettings()
    {
        getMessageEngine().clearAll();
    }

    public void createUiHandler()
    {
        // Each message goes to the activity UIStateMachine holds as current when the message
        // arrives; while none is set, messages are dropped.
        uiHandler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                UIStateMachine stateMachine = getUiStateMachine();

                if (stateMachine.currentActivity != null)
                    stateMachine.currentActivity.handleMessage(message);
            }
        };
    }

    // Other names the screens and models use for the settings, helpers and calls above.

    public AppConfig getSettings() { return getFrontEnd(); }
    public AppConfig getUserConfig() { return getFrontEnd(); }
    public AppConfig getConfig() { return getFrontEnd(); }
    public AppConfig getConfiguration() { return getFrontEnd(); }
    public AppConfig getUserSettings() { return getFrontEnd(); }

    public ScreenNavigator getNavigator() { return navigator; }
    public ScreenNavigator getScreenLauncher() { return navigator; }
    public ScreenNavigator getScreenManager() { return navigator; }
    public ScreenNavigator getScreenNavigator() { return navigator; }
    public ScreenNavigator getDialogHelper() { return navigator; }
    public ScreenNavigator getDialogManager() { return navigator; }
    public ScreenNavigator getUiController() { return navigator; }
    public ScreenNavigator getFeedbackHelper() { return navigator; }
    public ScreenNavigator getShareHelper() { return navigator; }
    public ScreenNavigator getSocialConnector() { return navigator; }
    /**
     * These two getters call refresh on the navigator and return its result; the other navigator
     * getters return the field directly.
     */
    public ScreenNavigator getScreenTracker() { return navigator.refresh(); }
    public ScreenNavigator getSessionState() { return navigator.refresh(); }
    public UIStateMachine getStateMachine() { return getUiStateMachine(); }

    public MessageUtils getMessageUtils() { return getAppState(); }
    public MessageUtils getMessagesTable() { return getAppState(); }
    public MessageUtils getDbStore() { return getAppState(); }
    public GroupDataStore getGroupDataStore() { return getMediaHelper(); }
    public FacebookFriendDao getFacebookFriendDao() { return getSettingsHelper(); }
    public DatabaseManager getDatabaseHelper() { return getDatabase(); }
    public GroupDataStore getGroupManager() { return getMediaHelper(); }
    public GroupsModel getGroupMessageBuilder() { return getCallEngine(); }
    public UIDataMgr getHistoryManager() { return getNotificationManager(); }
    public ContactsManager getSyncManager() { return getFileHelper(); }
    public InviteDataStore getTimeHelper() { return getPhoneHelper(); }
    public ChatDataManager getChatEngine() { return ChatDataManager.getInstance(); }
    public ProfileModel getProfileManager() { return getProfileEngine(); }
    public SettingsModel getAccountController() { return getContactEngine(); }
    public GroupsModel getSettingsManager() { return getCallEngine(); }
    public SessionModel getUserSession() { return SessionModel.getInstance(); }
    public MessageSendQueue getMessageSendQueue() { return messageSendQueue; }

    /**
     * Both simply forward to addEngineEvent and return its status code.
     */
    public int sendCommand(int slot, int eventType, Object object) { return addEngineEvent(slot, eventType, object); }
    public int autoVerifyUser(int slot, int eventType, Object object) { return addEngineEvent(slot, eventType, object); }

    /**
     * Signs in, or joins with the new sign-in flow (event 150) for StateFlags.STATE_SECOND.
     */
    public ChatResult joinUser(UserBean userBean, int state) { return joined(signInUser2(userBean, state)); }
    /**
     * Same call as joinUser.
     */
    public ChatResult signInUser(UserBean userBean, int state) { return joined(signInUser2(userBean, state)); }
    public ChatResult verifyUser(String code) { return joined(verifyUser2(code)); }
    public ChatResult verifyPassword(String pwd) { return joined(verifyPassword2(pwd)); }
    /**
     * Calls ProfileModel.resetPassword, the same as resetPassword(BaseBean), but joins the result.
     */
    public ChatResult updateProfile(UserBean userBean) { return joined(getProfileEngine().resetPassword(userBean)); }

    /**
     * join is called only on a non-null result; null is returned unchanged.
     */
    private ChatResult joined(ChatResult result) {
        if (result != null)
            result.join();
        return result;
    }

    /**
     * The splash screen runs on the first launch, before the login screen is shown.
     */
    public boolean needsSplashScreen() { return getFrontEnd().isAppsFirstLaunch(); }

    /**
     * Dismisses the progress dialog of the screen on top.
     */
    public void dismissProgress() {
        // Does nothing when no activity is current.
        BaseActivity activity = getUiStateMachine().currentActivity;
        if (activity != null)
            activity.dismissProgressDialog();
    }

    public ScreenNavigator getShareManager() { return navigator; }

    /**
     * Same call as fetchBean.
     */
    public ChatResult saveBean(BaseBean bean) { return getProfileEngine().updateProfilePic(bean); }

    public ChatResult createGroup(CreateGroupActivity context, String groupName, String groupTitle, String description,
                                  String imagePath, HashSet<ProfileBean> groupMembers, boolean isPublic) {
        // Arguments pass through by position, so groupTitle arrives as groupIdentifier,
        // description as imageUri, imagePath as message, and isPublic as isTopic.
        return updateGroupDetails(context, groupName, groupTitle, description, imagePath, groupMembers, isPublic);
    }

    public ChatResult updateGroup(CreateGroupActivity context, ArrayList<BaseBean> groupMembers, String imagePath, String groupTitle) {
        // createGroupFromList passes these on to GroupsModel.createGroup as (members, groupName,
        // imageUri), so groupTitle becomes the group name and imagePath the image URI.
        return createGroupFromList(context, groupMembers, imagePath, groupTitle);
    }

    public void syncData() { syncContact(); }

    /**
     * Asks the server for the blocked users (event 95).
     */
    public ChatResult getBlockedList() {
        ChatResult result = new ChatResult();
        // resultCode is addEngineEvent's status: 101 when queued and -10006 while offline, since
        // event 95 needs the network.
        result.resultCode = addEngineEvent(1, 95, null);
        return result;
    }

    public ChatResult getDraftList() { return ChatDataManager.getInstance().getChatList(); }
    /**
     * Requests contacts of type 0 without the invite option.
     */
    public ChatResult getSearchList() { return getGroupEngine().getContacts(0, false); }

    /**
     * Unblocks the conversation's contact (event 63).
     */
    public void unblockChat(ConversationBean conversationBean) {
        UiEvent event = new UiEvent();
        event.conversation = conversationBean;
        // Event 63 goes to ContactSyncManager. It is not in isNetworkRequired's list, so while
        // offline it is refused, and the returned code is ignored here.
        addEngineEvent(1, 63, event);
    }

    public void resetSession() { getFrontEnd().clearSessionData(); }
}
