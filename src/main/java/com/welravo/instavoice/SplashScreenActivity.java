/*
 * Runs the launch screen: it waits for privacy acceptance, asks for the permissions in
 * PermissionUtils.storageContactsPhonePermissions, shows a carrier logo, and then routes the user
 * to the next screen. onResume starts either PrivacyDetailsActivity or the permission request.
 * Each permission outcome that leaves nothing denied refreshes the logo, queues one delayed
 * message on splashHandler and resumes any pending account setup. That message runs
 * startNavigation, which initializes the engine, records the screen size and picks a destination
 * from login state, missed-call settings and the stored voicemail screen status. Users without a
 * Google account get a dialog that can open the system add-account flow, tracked by the static
 * accountSetupPending flag.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.FacebookSdk;
import com.welravo.helper.FileLogger;
import com.welravo.instavoice.beans.MissedCallSettingsBean;
import com.welravo.instavoice.constants.StateFlags;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.CarrierThemePrefs;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.statemachine.UIStateMachine;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.utility.SettingsSupportDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SplashScreenActivity extends Activity {
    private String TAG = SplashScreenActivity.class.getSimpleName();
    /**
     * Created in onCreate on the main thread; every message it receives runs startNavigation, so
     * routing happens on the UI thread after the delay.
     */
    private Handler splashHandler = null;
    private boolean loggedIn = false;
    private boolean voicemailEnabled = false;
    private Engine engine;
    /**
     * Delay in milliseconds between a completed permission outcome and startNavigation, keeping
     * the splash on screen meanwhile.
     */
    private final int SPLASH_DELAY_MS = 750;
    private UIStateMachine appConfig = null;
    private SharedPreferences preferences = null;
    private boolean loggedInPref = false;
    int sdkVersion;
    private FileLogger logger;
    /**
     * Static, so it outlives this activity instance within the process; set when the user taps the
     * create-account button and cleared by resumeAfterAccountSetup or just before the dialog is
     * shown from startNavigation.
     */
    private static boolean accountSetupPending = false;
    private ImageView cloudImage = null;
    private RelativeLayout logoContainer = null;
    private RelativeLayout carrierLogoContainer = null;

    /**
     * Set when the denied-permission dialog closes; it lets the next onResume ask again even
     * though a request is still marked pending.
     */
    private boolean permissionDialogDismissed = false;
    /**
     * True while a permission request is out; onResume starts no new request while it is set,
     * unless the dialog was dismissed.
     */
    private boolean permissionRequestPending = false;
    private boolean navigationScheduled = false;
    private PermissionManager.PermissionCallback permissionCallback;
    /**
     * Used as the request code for PrivacyDetailsActivity, and onActivityResult compares the
     * returned result code with this same value.
     */
    private int privacyRequestCode = 1;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Applied before super.onCreate and setContentView, so the layout inflates with the
        // carrier theme color already set.
        AppUtils.applyThemeColor(this,CarrierThemePrefs.getThemeColor(this));
        super.onCreate(savedInstanceState);
        // No Title displayed for Application.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before setContentView; Android throws if a window feature
        // is requested after content is added.
        setContentView(R.layout.splash_screen_new);
        logger = new FileLogger();

        cloudImage = (ImageView) findViewById(R.id.splash_cloud_img);
        logoContainer = (RelativeLayout) findViewById(R.id.logo_container_lyt);
        carrierLogoContainer = (RelativeLayout) findViewById(R.id.carrier_logo_container_lyt);

        // The no-argument Handler binds to the calling thread's Looper, here the main thread; the
        // message's what value is not read.
        splashHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                startNavigation();
            }
        };


        FacebookSdk.sdkInitialize(getApplicationContext());
        com.facebook.appevents.AppEventsLogger.activateApp(getApplication());

        if (Engine.debugLog) {
            Log.e(SplashScreenActivity.class.getSimpleName(), "onCreate");
        }
        // Logos stay hidden until updateCarrierLogo or showCarrierLogo decides what to show after
        // permissions resolve.
        setLogoVisibility(View.GONE);
    }

    /**
     * Looks up the engine singleton only while engine is null, caching the state machine, and
     * returns false only when that first lookup finds the engine uninitialized. A later call with
     * engine already set returns true without checking again, which is why startNavigation also
     * tests isInitialized.
     */
    private boolean initEngine() {
        boolean bInitSuccess = true;
        if (engine == null) {
            engine = Engine.getInstance();
            long engineInit = System.currentTimeMillis();
            appConfig = engine.getStateMachine();

            if (Engine.debugLog) {
                long engineInitTime = (System.currentTimeMillis() - engineInit);
                logger.logInfo("init() : time taken in initialization of engine : " + engineInitTime);
            }
            if (engine.isInitialized()) {
                if (Engine.debugLog) {
                    logger.logInfo("init() : engine initialized successfully");
                }
                // on the first launch of the app, track the install
                if (engine.getFrontEnd().isAppsFirstLaunch() && !engine.isLoggedIn()) {
                    // The first-launch flag is cleared right after tracking so the install is
                    // reported once.
                    AppUtils.trackAppInstalled(getApplication());
                    engine.getFrontEnd().setAppsFirstLaunch(false);

                }
            } else {

                if (Engine.debugLog) {
                    logger.logError("init() : engine initialization fail initialization response code is : -100");
                }
                bInitSuccess = false;
            }
        }
        return bInitSuccess;
    }

    /**
     * Each branch that starts another activity also finishes this one; only the path that shows
     * the Google account dialog leaves the splash open beneath it.
     */
    private void startNavigation(){

        if(!initEngine() || !engine.isInitialized()){
            if (Engine.debugLog) {
                logger.logError("onCreate() : init failed.");
            }
            finish();
            return;
        } else {
            if (Engine.debugLog) {
                logger.logDebug("onCreate() : setting screen resolution.");
            }
            // Reached only after initEngine succeeded, so applyScreenResolution can use engine.
            applyScreenResolution();
        }

        if (engine == null) {
            if (Engine.debugLog) {
                logger.logError("onCreate() : engine object is null");
            }
        } else {
            // resend the install data (the referrer) until an iv_install_update reply has taken it
            if (!TextUtils.isEmpty(engine.getFrontEnd().getOfflineLocationKey()) && !engine.getFrontEnd().isAppInstallUpdateData()) {
                Engine.getInstance().addEngineEvent(1, 154, null);
            }

            // Login state is read once here and drives both notification registration and the
            // routing below.
            loggedIn = engine.isLoggedIn();
            if (loggedIn) {
                engine.getNotificationManager().register(this);
                engine.getNotificationManager().startListening();
            }
            // The country list is requested and only logged; its result does not affect routing.
            ChatResult result = engine.getCountries(0);
            if ((result != null) && Engine.debugLog){
                logger.logDebug("onCreate() : server response is : " + result.serverResponse);
            }
            // Computed before the branch because both the logged-in and the logged-out paths read
            // it.
            boolean missedCallEnabled = checkMissedCallEnabled();
            if (loggedIn) {
                if (Engine.debugLog) {
                    logger.logDebug("launchActivity() : user is already loggedIn.");
                }
                voicemailEnabled = engine.getContactSyncFlag();
                // Onboarded and personalized users go to routeLoggedInUser whatever the
                // missed-call setting; otherwise routeAfterLogin first checks the voicemail screen
                // status when missed calls are enabled.
                if (engine.getFrontEnd().isVoicemailOnBoard() && engine.getFrontEnd().isVoicemailPersonalization()) {
                    routeLoggedInUser();
                } else if (missedCallEnabled) {
                    routeAfterLogin(true);
                } else routeAfterLogin(false);
            }
            else {
                // A logged-out user with missed calls enabled but no voicemail personalization
                // goes straight to VoiceMailActivatedActivity.
                if (missedCallEnabled && !engine.getFrontEnd().isVoicemailPersonalization()) {
                    Intent intent = new Intent(SplashScreenActivity.this, VoiceMailActivatedActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // sdkVersion is assigned only on this path. showGoogleAccountDialog reads it,
                    // and it stays 0 if this path has not run.
                    sdkVersion = Build.VERSION.SDK_INT;
                    preferences = getApplicationContext()
                            .getSharedPreferences(AppConfig.loginPrefsName, MODE_PRIVATE);
                    loggedInPref = preferences.getBoolean("LOGGED_IN", false);

                    // With a Google account on the device the user goes to WelravoActivity;
                    // without one the flag is cleared and the dialog asks the user to add one. The
                    // !loggedIn test always holds here because this is the logged-out branch.
                    if(SettingsSupportDao.hasGoogleAccount(getApplicationContext()) && !loggedIn){
                        if(Engine.debugLog){
                            logger.logDebug("launchActivity() : user is not loggedIn");
                        }
                        launchWelravoActivity();
                    } else {
                        accountSetupPending = false;
                        showGoogleAccountDialog();
                    }

                }

            }
        }
    }
    /**
     * With missed calls enabled, status 10 opens VoiceMailActivatedActivity, status 6 opens
     * VoicemailRecordingActivity and stores 6 again, and any other value opens HomeActivity;
     * without missed calls the choice goes to routeLoggedInUser.
     */
    private void routeAfterLogin(boolean missedCall) {
        if (missedCall) {
            int voicemailStatus = Engine.getInstance().getFrontEnd().getVoicemailScreenStatus();
            if (voicemailStatus == 10) {
                Intent intent = new Intent(this, VoiceMailActivatedActivity.class);
                startActivity(intent);
                finish();
            } else if (voicemailStatus == 6) {
                Intent intent = new Intent(getApplicationContext(), VoicemailRecordingActivity.class);
                Engine.getInstance().getFrontEnd().setVoicemailScreenStatus(6);
                startActivity(intent);
                finish();
            } else {
                launchHomeActivity();
            }

        } else {
            routeLoggedInUser();
        }
    }

    /**
     * Builds the callback and starts request 1002. Each outcome that leaves nothing denied clears
     * permissionRequestPending, refreshes the carrier logo, schedules navigation and resumes
     * account setup, in that order. A denial reported to onPermissionsDenied shows a permission
     * dialog instead, while rationale and result callbacks re-request the missing permissions
     * directly.
     */
    private void requestStartupPermissions() {
        permissionCallback = new PermissionManager.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestId, String[]
                    permissions) {
                permissionRequestPending = false;
                updateCarrierLogo();
                scheduleNavigation();
                resumeAfterAccountSetup();
            }

            @Override
            public void onPermissionsDenied(int requestId, String[]
                    permissions, int[] grantResults) {

                String[] deniedPermissions = getDeniedPermissions(SplashScreenActivity.this, permissions,
                        grantResults).toArray(new String[0]);

                if (deniedPermissions.length > 0) {
                    AppUtils.showPermissionDialog("", deniedPermissions, SplashScreenActivity.this, false, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Navigation waits here; the next onResume sees this flag and asks
                            // again.
                            permissionDialogDismissed = true;
                        }
                    });

                } else {
                    permissionRequestPending = false;
                    updateCarrierLogo();
                    scheduleNavigation();
                    resumeAfterAccountSetup();

                }
            }

            @Override
            public void onRationaleNeeded(final PermissionManager.PermissionRequester
                                                  requester, final Activity activity, int requestId, final String[]
                                                  permissions) {
                // Kept pending while the direct request is out, so onResume does not start a
                // second one.
                permissionRequestPending = true;
                requester.requestDirect(activity, requestId, permissions);
            }

            @Override
            public void onRequestResult(final PermissionManager.PermissionRequester requester,
                                        Activity activity, final int requestId, String[] permissions,
                                        int[] grantResults, PermissionManager.RequestOrigin origin) {
                ArrayList<String> deniedPermissions = getDeniedPermissions(activity, permissions,
                        grantResults);

                // Only permissions still denied are asked for again; when none remain, the same
                // completion steps as onPermissionsGranted run.
                if (deniedPermissions.size() > 0) {
                    permissionRequestPending = true;
                    requester.requestDirect(activity, requestId, deniedPermissions.toArray(new
                            String[0]));
                } else {
                    permissionRequestPending = false;
                    updateCarrierLogo();
                    scheduleNavigation();
                    resumeAfterAccountSetup();
                }
            }
        };
        // Flags are set before the request so an onResume arriving while it is out does not start
        // another one.
        permissionRequestPending = true;
        permissionDialogDismissed = false;
        PermissionManager.requestPermissions(1002, this,
                permissionCallback, PermissionUtils.storageContactsPhonePermissions);


    }

    /**
     * Walks storageContactsPhonePermissions and keeps each one whose entry in the result map is
     * PERMISSION_DENIED; permissions absent from the map are skipped. With three of the set in the
     * map, two granted and one denied, the list holds just the denied one.
     */
    private ArrayList<String> getDeniedPermissions(Activity activity, String[] permissions,
                                                   int[] result) {
        ArrayList<String> deniedPermissions = new ArrayList<>();
        HashMap<String, Integer> permsAndResults = PermissionManager.grantResults(activity,
                permissions, result);
        for (int i = 0; i < PermissionUtils.storageContactsPhonePermissions.length; i++) {
            String perm = PermissionUtils.storageContactsPhonePermissions[i];
            if (permsAndResults.get(perm) != null) {
                if ((permsAndResults.get(perm) == PackageManager.PERMISSION_DENIED)) {
                    deniedPermissions.add(perm);
                }
            }
        }
        return deniedPermissions;
    }

    /**
     * Only the first call queues a message, so this activity instance runs startNavigation at
     * most once.
     */
    private void scheduleNavigation() {
        if (navigationScheduled) {
            return;
        }
        navigationScheduled = true;
        // The message runs startNavigation on the main thread after SPLASH_DELAY_MS, 750 ms.
        boolean delivered = splashHandler.sendEmptyMessageDelayed(0, SPLASH_DELAY_MS);
        if (!delivered) {
            Log.e(TAG, "sendMessage() : message not sent successfully to the message queue.");
        }
    }

    /**
     * Acts only after the user left for the add-account flow. Below SDK 15 with no account the
     * dialog is shown again; in every other case WelravoActivity opens. The flag is cleared either
     * way, so one return triggers at most one of these.
     */
    private void resumeAfterAccountSetup() {
        if (accountSetupPending) {
            boolean hasAccount = SettingsSupportDao.hasGoogleAccount(getApplicationContext());
            if (Build.VERSION.SDK_INT < 15 && !hasAccount) {
                if (!hasAccount) {
                    showGoogleAccountDialog();
                }
            } else {
                launchWelravoActivity();
            }
            accountSetupPending = false;
        }
    }

    /**
     * Opens WelravoActivity with MODE_OF_USE set to StateFlags.STATE_SECOND and finishes the
     * splash.
     */
    private void launchWelravoActivity() {

        Intent intent = new Intent(getApplicationContext(), WelravoActivity.class);

        intent.putExtra("MODE_OF_USE", StateFlags.STATE_SECOND);
        startActivity(intent);
        finish();
    }

    /**
     * Tests the stored voicemail screen status in order: 7 opens HomeActivity, 10
     * VoiceMailActivatedActivity, 6 VoicemailRecordingActivity. Without voicemail onboarding, 0
     * opens the voicemail welcome intent and 4, 5 or any other value below 6 opens
     * EnableVoicemailActivity; everything else goes home. For example, status 3 without onboarding
     * reaches the last launchEnableVoicemail, while status 3 with onboarding opens HomeActivity.
     */
    private void routeLoggedInUser(){

        int voicemailStatus = Engine.getInstance().getFrontEnd().getVoicemailScreenStatus();

        if(voicemailStatus == 7){
            launchHomeActivity();
        }
        else if(voicemailStatus == 10) {
            Intent intent = new Intent(SplashScreenActivity.this, VoiceMailActivatedActivity.class);
            startActivity(intent);
            finish();
        }
        else if(voicemailStatus == 6){
            Intent intent = new Intent(getApplicationContext(), VoicemailRecordingActivity.class);
            Engine.getInstance().getFrontEnd().setVoicemailScreenStatus(6);
            startActivity(intent);
            finish();
        } else if(voicemailStatus == 0 && !engine.getFrontEnd().isVoicemailOnBoard()){
            Intent vmWelcomeIntent = AppUtils.createVoicemailActivityIntent(this);
            Engine.getInstance().getFrontEnd().setVoicemailScreenStatus(0);
            startActivity(vmWelcomeIntent);
            finish();
        } else if((!engine.getFrontEnd().isVoicemailOnBoard() && (voicemailStatus == 4
                || voicemailStatus == 5))) {
            launchEnableVoicemail(null);
        } else if((voicemailStatus < 6) && !engine.getFrontEnd().isVoicemailOnBoard()){
            launchEnableVoicemail(null);
        }
        else launchHomeActivity();
    }

    private void launchEnableVoicemail(Intent intent) {
        // Hands the front end's country code and login id to EnableVoicemailActivity as
        // country_code and ph_number.
        Intent vmIntent = new Intent(SplashScreenActivity.this, EnableVoicemailActivity.class);
        vmIntent.putExtra("country_code", Engine.getInstance().getFrontEnd().getCountryCode());
        vmIntent.putExtra("ph_number", Engine.getInstance().getFrontEnd().getLoginId());
        startActivity(vmIntent);
        finish();
    }

    private void launchHomeActivity(){
        Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
        intent.putExtra("selectedTab", 2);
        startActivity(intent);
        finish();
    }

    /**
     * Refreshes missed-call info for the login id through updateMissedCallInfo before reading the
     * settings; returns true only when settings exist and report enabled, so null settings count
     * as disabled.
     */
    private boolean checkMissedCallEnabled() {
        UiEvent uiEvent = new UiEvent();
        uiEvent.contactNumber = Engine.getInstance().getFrontEnd().getLoginId();
        Engine.getInstance().getContactEngine().updateMissedCallInfo(121, uiEvent, false);
        MissedCallSettingsBean missedCallSettings = Engine.getInstance().getContactEngine().getMissedCallSettings();
        if(missedCallSettings !=null && missedCallSettings.isEnabled())
            return true;
        else
            return false;
    }

    /**
     * Shows the downloaded carrier logo if present, otherwise falls back to the built-in carrier logos.
     */
    private void updateCarrierLogo() {
        // A permission callback can reach here before startNavigation has set engine, so it is
        // initialized on demand.
        if(engine == null)
            initEngine();
        final ImageView imageView = (ImageView) findViewById(R.id.carrier_logo);
        Engine engine2 = Engine.getInstance();

        if (engine2 == null || engine2.getFrontEnd() ==null) {
            showCarrierLogo();
            return;
        }
        // The downloaded logo is looked up as the login id followed by carrier_logo.jpg in the
        // front end's images directory.
        String imageName = engine.getFrontEnd().getLoginId() + "carrier_logo.jpg";
        File f = new File(Engine.getInstance().getFrontEnd().getImagesDir(), imageName);
        // With no carrier logo path stored, any leftover file is deleted and the built-in logos
        // are tried instead.
        if (engine.getFrontEnd().getCarrierLogoFilePath() == null) {
            if ((f != null) && f.exists()) {
                f.delete();
            }
            setLogoVisibility(View.GONE);
            showCarrierLogo();

        } else if ((f != null) && f.exists()) {
            setLogoVisibility(View.VISIBLE);
            int logoLayoutSizes[] = computeLogoSizes();

            final int logoReqHeight = logoLayoutSizes[0];
            final int logoReqWidth = logoLayoutSizes[1];
            layoutCarrierLogo(logoLayoutSizes);
            Bitmap bitmap = AppUtils.loadBitmapWithRetry(f.getAbsolutePath(), logoReqWidth, logoReqHeight, false);
            imageView.setImageBitmap(bitmap);
        } else {
            setLogoVisibility(View.GONE);
            showCarrierLogo();

        }
    }

    /**
     * Reads only the bounds of the bottom logo drawable, since inJustDecodeBounds decodes no
     * pixels, and returns its height and the screen width minus its width. For a 1080 px wide
     * screen and a 400 by 120 logo the result is {120, 680}.
     */
    private int[] computeLogoSizes() {
        int[] sizes = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.splash_welravo_bottom_logo, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int requiredHeight = imageHeight;
        int reqWidthB = size.x - imageWidth;
        sizes[0] = requiredHeight;
        sizes[1] = reqWidthB;
        return sizes;
    }

    /**
     * Only the height entry is used: the carrier logo container takes the bottom logo's height and
     * is centered vertically.
     */
    private void layoutCarrierLogo(int logoLayoutSizes[]) {
        int logoHeight = logoLayoutSizes[0];

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) carrierLogoContainer.getLayoutParams();
        layoutParams.height = logoHeight;
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        carrierLogoContainer.setLayoutParams(layoutParams);

    }

    /**
     * Built-in fallback: a stored carrier code equal to AppConfig.mtnCarrierCode selects its
     * drawable first. Otherwise the SIM MCC/MNC list is scanned, and the first entry matching one
     * of the listed codes or AppConfig.econetCarrierCode sets its drawable and returns. With no
     * match nothing changes and the logos keep their current visibility.
     */
    private void showCarrierLogo() {
        if(engine == null)
            initEngine();
        SharedPreferences prefs = engine.getFrontEnd().getPreferences();
        if (prefs != null) {
            ImageView carrierLogo = (ImageView) findViewById(R.id.carrier_logo);
            String current_carrier_code = prefs.getString(AppConfig.currentCarrierPrefKey, null);
            if ((current_carrier_code != null) && (AppConfig.mtnCarrierCode.equals(current_carrier_code))) {
                setLogoVisibility(View.VISIBLE);
                int[] logoSizes = computeLogoSizes();
                layoutCarrierLogo(logoSizes);

                if (carrierLogo != null) {
                    carrierLogo.setImageResource(R.drawable.mtn_logo_resized);
                    carrierLogo.setVisibility(View.VISIBLE);
                }
            } else {
                if(engine == null)
                    initEngine();
                ArrayList<String> simOperatoList = engine.getFrontEnd().getSimMccMncList();
                // The SIM list is saved from the device on demand and read again, since the first
                // read may be empty.
                if(simOperatoList == null || simOperatoList.size() <= 0){
                    //noinspection ResourceType
                    AppUtils.saveSimOperators(getApplicationContext());
                }

                simOperatoList = engine.getFrontEnd().getSimMccMncList();
                if (simOperatoList != null && simOperatoList.size() > 0) {
                    for (String mncmmc : simOperatoList) {
                        if ((mncmmc.equals("62150") || mncmmc.equals("62007")) && carrierLogo != null) {
                            setLogoVisibility(View.VISIBLE);
                            int[] logoSizes = computeLogoSizes();
                            layoutCarrierLogo(logoSizes);
                            carrierLogo.setImageResource(R.drawable.glo);
                            return;
                        }else if (mncmmc.equals("62120") && carrierLogo != null) {
                            setLogoVisibility(View.VISIBLE);
                            int[] logoSizes = computeLogoSizes();
                            layoutCarrierLogo(logoSizes);
                            carrierLogo.setImageResource(R.drawable.airtel);
                            return;
                        }else if (mncmmc.equals("65001")) {
                            setLogoVisibility(View.VISIBLE);
                            int[] logoSizes = computeLogoSizes();
                            layoutCarrierLogo(logoSizes);
                            carrierLogo.setImageResource(R.drawable.tnmmalawi);
                            return;
                        }else if (mncmmc.equals("62002")) {
                            setLogoVisibility(View.VISIBLE);
                            int[] logoSizes = computeLogoSizes();
                            layoutCarrierLogo(logoSizes);
                            carrierLogo.setImageResource(R.drawable.vodafone_logo);
                            return;
                        }else if (mncmmc.equals(AppConfig.econetCarrierCode)) {
                            setLogoVisibility(View.VISIBLE);
                            int[] logoSizes = computeLogoSizes();
                            layoutCarrierLogo(logoSizes);
                            carrierLogo.setImageResource(R.drawable.carrier_logo_econet);
                            return;
                        }
                    }
                }


            }
        }


    }

    /**
     * The cloud image and the logo container are always shown or hidden together.
     */
    private void setLogoVisibility(int visibility) {
        cloudImage.setVisibility(visibility);
        logoContainer.setVisibility(visibility);
    }


    /**
     * This method is used to apply physical screen resolution to the app according to device.
     */
    @SuppressWarnings("deprecation")
    public void applyScreenResolution() {

        // Stores the default display's pixel width and height on the front end, so engine must
        // already be set.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        engine.getFrontEnd().screenWidth = metrics.widthPixels;
        engine.getFrontEnd().screenHeight = metrics.heightPixels;
    }

    /**
     * Message and buttons depend on sdkVersion, which startNavigation set: at 15 or above adding
     * an account is optional and a not-now button opens WelravoActivity; below 15 only the create
     * button is offered.
     */
    public void showGoogleAccountDialog() {
        AlertDialog.Builder builder;
        // When SDK version is greater than 22 (i.e 23,24,25...) ,show alertbox with custom style,Other wise show by default alertbox
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder =
                    new AlertDialog.Builder(SplashScreenActivity.this, R.style.MyAlertDialogStyle);
        } else {
            builder =
                    new AlertDialog.Builder(SplashScreenActivity.this);
        }
        builder.setTitle(R.string.add_google_acc_title);

        if (sdkVersion >= 15) {
            builder.setMessage(R.string.google_acc_check_not_mandatory);
        } else {
            builder.setMessage(R.string.google_acc_check_mandatory);
        }

        builder.setPositiveButton(R.string.create_acc, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Set before leaving so resumeAfterAccountSetup knows the user went to add an
                // account; nothing is started when createAddAccountIntent returns null.
                accountSetupPending = true;
                Intent intent = SettingsSupportDao.createAddAccountIntent(sdkVersion);
                if (intent != null) {
                    getApplicationContext().startActivity(intent);
                }
            }
        });

        if (sdkVersion >= 15) {

            builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            if(Engine.debugLog){
                                logger.logDebug("launchActivity() : user is not loggedIn");
                            }
                            launchWelravoActivity();
                        }
                    });
        }
        AlertDialog d = builder.create();
        d.show();

        // Back dismisses the dialog and finishes the splash. From SDK 15 it also opens
        // WelravoActivity.
        d.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    if (sdkVersion >= 15) {
                        launchWelravoActivity();
                    }
                    SplashScreenActivity.this.finish();
                }
                // Returning true consumes every key while the dialog has focus, not only back.
                return true;
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Proceeds only when the returned result code equals privacyRequestCode and data is
        // present: ACCEPTED true starts the permission request, anything else finishes the splash.
        if (resultCode == privacyRequestCode && data!=null) {
            boolean isAccepted = data.getBooleanExtra("ACCEPTED", false);

            if (isAccepted) {
                requestStartupPermissions();
            } else {
                SplashScreenActivity.this.finish();
            }
        }
}
    @Override
    public void onRequestPermissionsResult(int allPermissionsRequestIdCopy, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(allPermissionsRequestIdCopy, permissions, grantResults);
        PermissionManager.handleResult(this,allPermissionsRequestIdCopy,
                permissions, grantResults);
    }
    @Override
    protected void onResume() {
        if(Engine.debugLog){
           Log.e(SplashScreenActivity.class.getSimpleName(),"onResume " + permissionRequestPending + " " + permissionDialogDismissed);
        }
        // Until privacy is accepted, each resume starts PrivacyDetailsActivity, whose result leads
        // to requestStartupPermissions.
        if (!AppConfig.getInstance().isUserAcceptedPrivacy()) {
            Intent privacyIntent = new Intent(this, PrivacyDetailsActivity.class);
            startActivityForResult(privacyIntent, privacyRequestCode);
            super.onResume();
        } else {
            // Asks again after the denied-permission dialog closed or when nothing is pending.
            // Once permissions are settled, pending stays false, so later resumes ask again, and
            // navigationScheduled keeps startNavigation to one run.
            if (permissionDialogDismissed || !permissionRequestPending)
                requestStartupPermissions();
            super.onResume();
        }
    }

}
