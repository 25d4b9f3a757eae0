/*
 * Robolectric tests that drive the app's voicemail screens end to end against TestServer, which is
 * started once for the class: carrier choice, activation, greetings, email alerts, personalisation
 * and the activation prompts. Each test first signs up a fresh number through signUp, which fixes
 * the country code at "091" and waits for the profile fetch. Screens are chained by taking the
 * intent one activity started (next) and launching it with start, which runs the full lifecycle
 * and then lets pending work settle. Outcomes are checked on the views and also at the server
 * through profile, which sends the app's own stored credentials.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** voicemail and missed-call service through the carrier, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailTest {

    /**
     * Runs once for the whole class; every helper and test posts to TestServer.url, so the server
     * must be up before the first signUp.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void permissions() {
        // Granted on the shared application shadow before each test so screens that check these at
        // runtime go ahead instead of asking; CAMERA is added only in the test that needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.PROCESS_OUTGOING_CALLS,
                android.Manifest.permission.SEND_SMS, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.GET_ACCOUNTS);
    }

    /** signs up (TestUsers) with India picked on the sign-up screen, and fetches the profile as the home screen does */
    static String signUp(String number) throws Exception {
        TestUsers.signUp(number);
        // The country code is set after TestUsers has signed up, so every later screen sees "091";
        // it is also why the returned number gains a "91" prefix.
        Engine.getInstance().getFrontEnd().setCountryCode("091");
        com.welravo.instavoice.network.UiEvent profile = new com.welravo.instavoice.network.UiEvent();
        profile.refresh = true;
        // The event carries refresh set to true, and settle waits until the engine has handled it,
        // so the profile is loaded before any screen starts.
        Engine.getInstance().addEngineEvent(1, 23, profile);
        StartApp.settle();
        // The full number as the screens pass it around, e.g. "9840000021" gives "919840000021",
        // which the first test compares with the ph_number extra.
        return "91" + number;
    }

    /** the user's profile as the server holds it */
    static JSONObject profile() throws Exception {
        AppConfig config = Engine.getInstance().getFrontEnd();
        // Builds a get_profile_info request with the secure key and user id the app holds, so the
        // reply shows what the server stored for this session rather than what the UI displays.
        JSONObject req = new JSONObject().put("cmd", "get_profile_info").put("user_secure_key", config.getUserSecureKey())
                .put("iv_user_id", config.getIvUserId()).put("client_os", "a").put("api_ver", "2");
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.url + "/iv").openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            // The JSON is URL-encoded into a single form field named data; the try block closes
            // the output stream, which completes the request body before the response is read.
            os.write(("data=" + URLEncoder.encode(req.toString(), "UTF-8")).getBytes("UTF-8"));
        }
        // The "\\A" delimiter makes next() return the whole response body as one token, which is
        // then parsed as a single JSON object.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) throws Exception {
        // Setting the class name makes both a bare new Intent and an intent taken from next start
        // the intended screen; setup runs create through resume, and settle then lets background
        // work finish before any assertion.
        intent.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        StartApp.settle();
        return c;
    }

    static Intent next(Activity a, Class<?> expected) {
        // Each call consumes one entry from the shadow's queue of started activities, so the
        // expected launch must be the next one in that queue, not an older or later one.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("no screen started from " + a.getClass().getSimpleName(), i);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    static void pick(Activity a, String label) throws Exception {
        // The rows are either String labels or CarrierResp objects, so the displayed name is taken
        // from whichever type the row is; the first row whose name equals label exactly is
        // clicked.
        ListView list = a.findViewById(R.id.carrier_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String name = item instanceof String ? (String) item : ((com.welravo.instavoice.respbeans.CarrierResp) item).getNetwork_name();
            if (label.equals(name)) {
                shadowOf(list).performItemClick(i);
                // Settling after the click lets the selection reach the engine and the server
                // before the caller continues.
                StartApp.settle();
                return;
            }
        }
        // Reached when no row matched, including when the adapter is empty.
        throw new AssertionError(label + " not listed");
    }

    /** India: operator list, then the operator's circle list; the choice closes both */
    static void chooseCarrier(Activity from, String operator, String carrier) throws Exception {
        // The operator screen must already have been started from from, and the circle screen from
        // the operator screen; each is launched from the intent its predecessor queued.
        SelectOperatorActivity op = start(SelectOperatorActivity.class, next(from, SelectOperatorActivity.class)).get();
        pick(op, operator);
        SelectCarrierActivity sc = start(SelectCarrierActivity.class, next(op, SelectCarrierActivity.class)).get();
        pick(sc, carrier);
        // Choosing a circle finishes the circle screen; callers then pause and resume their own
        // screen so it shows the new carrier.
        assertTrue(sc.isFinishing());
    }

    static boolean shown(Activity a, int id) {
        // Visible means exactly View.VISIBLE; INVISIBLE and GONE both count as not shown.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void onboardingWithHlrCarrierIsActivatedByTheServer() throws Exception {
        // The number is kept because the enable intent and the activated screen are both expected
        // to carry it with the "91" prefix.
        String number = signUp("9840000021");
        // the onboarding prompt offers the enable screen for the country
        VoiceMailActivity prompt = start(VoiceMailActivity.class, new Intent()).get();
        // The enable button on the prompt starts the enable screen with the country code that
        // signUp set.
        prompt.findViewById(R.id.voiceemail_enable).performClick();
        assertEquals("091", next(prompt, EnableVoicemailActivity.class).getStringExtra("country_code"));
        // The enable intent is built by AppUtils from the prompt rather than taken from the queue,
        // and its ph_number must be "91" followed by the signed-up number.
        Intent enable = com.welravo.instavoice.utility.AppUtils.createVoicemailActivityIntent(prompt);
        assertEquals(number, enable.getStringExtra("ph_number"));

        // no carrier yet, so the carrier choice opens first
        ActivityController<EnableVoicemailActivity> c = start(EnableVoicemailActivity.class, enable);
        EnableVoicemailActivity en = c.get();
        chooseCarrier(en, "Bharti Airtel", "Airtel");
        // Pausing and resuming makes the enable screen show the carrier chosen on the two closed
        // screens, which the next assertion reads.
        c.pause().resume();
        StartApp.settle();
        assertEquals("Airtel", ((TextView) en.findViewById(R.id.voiceemail_selectcarrier)).getText().toString());
        en.findViewById(R.id.voiceemail_enable).performClick();
        StartApp.settle();
        // After enable, the stored voicemail status must be 2 and the success text shown; the
        // server's voicemail_verified flag confirms the activation happened at the server.
        assertEquals(2, Engine.getInstance().getFrontEnd().getVoicemailStatus());
        assertEquals(en.getString(R.string.activation_success), ((TextView) en.findViewById(R.id.voicemail_activation_text)).getText().toString());
        assertTrue(profile().getBoolean("voicemail_verified"));

        // continue to greeting recording
        en.findViewById(R.id.btn_hlr_continue).performClick();
        // Continue must lead to the greeting recording screen; only the launch is checked.
        next(en, VoicemailRecordingActivity.class);
        // the activated screen shows the user's number
        VoiceMailActivatedActivity done = start(VoiceMailActivatedActivity.class, new Intent()).get();
        // The number is shown grouped, e.g. "919840000021" appears as "+91 98400 00021".
        assertEquals("+91 98400 00021", ((TextView) done.findViewById(R.id.phone_number_tv)).getText().toString());
    }

    @Test
    public void otherCarrierDialsItsActivationCodeFromSettings() throws Exception {
        String number = signUp("9840000022");
        // with no linked numbers the list goes straight to the setup of the signed-in number
        Intent listIntent = new Intent().setClassName(RuntimeEnvironment.getApplication(), PhoneListActivity.class.getName());
        // Only create is run because the list finishes itself during creation when there are no
        // linked numbers, handing over to the setup screen.
        PhoneListActivity list = Robolectric.buildActivity(PhoneListActivity.class, listIntent).create().get();
        assertTrue(list.isFinishing());
        Intent setupIntent = next(list, InstaVoiceSetupActivity.class);
        assertEquals(number, setupIntent.getStringExtra("ph_number"));

        // pick the carrier, then activate by dialling its code from this SIM
        ActivityController<InstaVoiceSetupActivity> c = start(InstaVoiceSetupActivity.class, setupIntent);
        InstaVoiceSetupActivity setup = c.get();
        setup.findViewById(R.id.iv_setup_selectcarrier).performClick();
        chooseCarrier(setup, "Reliance Jio", "Jio");
        c.pause().resume();
        StartApp.settle();
        // The server stores the carrier as "jio" on the first user contact while the screen shows
        // the label "Jio".
        assertEquals("jio", profile().getJSONArray("user_contacts").getJSONObject(0).getString("carrier"));
        assertEquals("Jio", ((TextView) setup.findViewById(R.id.iv_setup_selectcarrier)).getText().toString());
        setup.findViewById(R.id.activate_btn).performClick();
        // Activate opens a confirmation dialog; checking sim_present before the positive button
        // leads to dialling from this device.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) confirm.findViewById(R.id.radio_group)).check(R.id.sim_present);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive button posted, including the
        // startActivityForResult calls read below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent dial = shadowOf(setup).getNextStartedActivityForResult().intent;
        // Other for-result launches may be queued ahead of the call, so entries are skipped until
        // the first ACTION_CALL intent.
        while (!Intent.ACTION_CALL.equals(dial.getAction())) {
            dial = shadowOf(setup).getNextStartedActivityForResult().intent;
        }
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The tel URI stores '#' percent-encoded, so it is decoded before comparing with the
        // carrier's activation code.
        assertEquals("tel:**21*+919000000002#", android.net.Uri.decode(dial.getData().toString()));
        // Reporting RESULT_OK as though the call went through moves the setup screen on to its
        // verification view.
        shadowOf(setup).receiveResult(dial, Activity.RESULT_OK, null);
        StartApp.settle();
        assertTrue(shown(setup, R.id.iv_setup_activation_verify));

        // deactivating a carrier that is not activated by the server shows its code to dial
        setup.findViewById(R.id.iv_setup_deactivation).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog off = (AlertDialog) ShadowDialog.getLatestDialog();
        // The deactivation dialog's message must include the carrier's deactivation code.
        assertTrue(shadowOf(off).getMessage().toString().contains("##21#"));
    }

    @Test
    public void carrierSearchWithNoMatchOffersNotListed() throws Exception {
        String number = signUp("9840000023");
        // The extras are the keys this screen reads; with the country code "091" it lists the
        // carriers for India.
        Intent i = new Intent().putExtra("ISCLICKED", true).putExtra("PHONENUMBER", number).putExtra("COUNTRYCODE", "091");
        SelectCarrierActivity sc = start(SelectCarrierActivity.class, i).get();
        ListView list = sc.findViewById(R.id.carrier_list);
        // Three carriers are listed for "091" before any search.
        assertEquals(3, list.getAdapter().getCount());
        ((EditText) sc.findViewById(R.id.search_view)).setText("ji o");
        // Filtering takes effect on the text change itself; the query "ji o", with its space,
        // still leaves exactly one row.
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) sc.findViewById(R.id.search_view)).setText("zzz");
        assertEquals(0, list.getAdapter().getCount());
        // A query that matches nothing empties the list and shows the no_list_found view.
        assertTrue(shown(sc, R.id.no_list_found));
        sc.findViewById(R.id.carrier_not_listed).performClick();
        assertTrue(sc.isFinishing());
        // Choosing not listed closes the screen and sets the AppConfig flag instead of storing a
        // carrier.
        assertTrue(Engine.getInstance().getFrontEnd().isCarrierNotListed());
    }

    @Test
    public void recordedGreetingIsStoredByTheServer() throws Exception {
        signUp("9840000024");
        VoiceMailGreetingsActivity greetings = start(VoiceMailGreetingsActivity.class, new Intent()).get();
        // Opens the record dialog; the first click on the progress bar starts recording, and 1.5 s
        // of main-looper time pass before the second click stops it and opens the play dialog.
        greetings.findViewById(R.id.setting_record_name_audio).performClick();
        android.app.Dialog record = ShadowDialog.getLatestDialog();
        record.findViewById(R.id.circular_play_progress_bar).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        record.findViewById(R.id.circular_play_progress_bar).performClick();
        // the play dialog: its "cancel" view confirms the take
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // Settling lets the upload finish, after which the server's greeting_name holds a uri and
        // the delete control is visible.
        StartApp.settle();
        assertTrue(profile().getString("greeting_name").contains("uri"));
        assertTrue(shown(greetings, R.id.setting_del_audio_name));

        // the stored greeting comes back with the profile and is downloaded to the device
        java.io.File iv = new java.io.File(Engine.getInstance().getFrontEnd().getSentDir(), "name_audio_greetings.iv");
        // The uploaded bytes are kept and the local file deleted, so the file that exists after
        // the refresh can only have come from the download.
        byte[] sent = java.nio.file.Files.readAllBytes(iv.toPath());
        iv.delete();
        com.welravo.instavoice.network.UiEvent refresh = new com.welravo.instavoice.network.UiEvent();
        refresh.refresh = true;
        // A second profile refresh returns the stored greeting, and the app responds by starting
        // GreetingDownloadService for name_audio_greetings.
        Engine.getInstance().addEngineEvent(1, 23, refresh);
        StartApp.settle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(com.welravo.instavoice.service.GreetingDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("name_audio_greetings", download.getStringExtra("fileName"));
        // handleIntent runs the service's work synchronously, so the file is in place when the
        // assertion reads it and must match the uploaded bytes exactly.
        Robolectric.buildIntentService(com.welravo.instavoice.service.GreetingDownloadService.class, download).handleIntent();
        org.junit.Assert.assertArrayEquals(sent, java.nio.file.Files.readAllBytes(iv.toPath()));

        greetings.findViewById(R.id.setting_del_audio_name).performClick();
        StartApp.settle();
        // Deleting the greeting leaves greeting_name as an empty string at the server.
        assertEquals("", profile().getString("greeting_name"));
    }

    @Test
    public void recordedGreetingPlaysAgainAfterItEnds() throws Exception {
        signUp("9840000029");
        new VoiceMessageTest().setUp();
        VoiceMailGreetingsActivity greetings = start(VoiceMailGreetingsActivity.class, new Intent()).get();
        greetings.findViewById(R.id.setting_record_name_audio).performClick();
        android.app.Dialog record = ShadowDialog.getLatestDialog();
        record.findViewById(R.id.circular_play_progress_bar).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        // As in the previous test, the second click ends a 1.5 s take and opens the play dialog,
        // whose play_audio text reflects the player state.
        record.findViewById(R.id.circular_play_progress_bar).performClick();
        android.app.Dialog play = ShadowDialog.getLatestDialog();
        TextView state = play.findViewById(R.id.play_audio);
        play.findViewById(R.id.circular_play_progress_bar).performClick();
        // 5 s of main-looper time outlasts the 1.5 s take, so playback has finished and the label
        // is back to the play text.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5000));
        assertEquals(greetings.getString(R.string.missed_call_play_msg_play), state.getText().toString());
        play.findViewById(R.id.circular_play_progress_bar).performClick();
        // Clicking again after playback ended starts it anew, so the label switches to the stop
        // text.
        assertEquals(greetings.getString(R.string.missed_call_play_msg_stop), state.getText().toString());
    }

    @Test
    public void emailAlertsWithTimeZoneOnceVoicemailIsActive() throws Exception {
        String number = signUp("9840000025");
        // with a carrier the server activates
        Intent setupIntent = new Intent().putExtra("ph_number", number).putExtra("country_code", "091");
        ActivityController<InstaVoiceSetupActivity> c = start(InstaVoiceSetupActivity.class, setupIntent);
        InstaVoiceSetupActivity setup = c.get();
        setup.findViewById(R.id.iv_setup_selectcarrier).performClick();
        chooseCarrier(setup, "Bharti Airtel", "Airtel");
        c.pause().resume();
        StartApp.settle();
        // With this carrier the server activates on its own, so no dialling step comes between the
        // click and the success message.
        setup.findViewById(R.id.activate_btn).performClick();
        StartApp.settle();
        assertTrue(profile().getBoolean("voicemail_verified"));
        assertEquals(setup.getString(R.string.successfully_activated),
                ((TextView) setup.findViewById(R.id.iv_setup_activation_status_msg)).getText().toString());

        // switching voicemail alerts on asks for the address; a malformed one is refused
        ActivityController<EmailNotificationActivity> ec = start(EmailNotificationActivity.class, new Intent());
        EmailNotificationActivity email = ec.get();
        ((android.widget.CompoundButton) email.findViewById(R.id.voicemail_notif_on_off)).setChecked(true);
        // Switching voicemail alerts on opens a dialog asking for the address.
        AlertDialog enter = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) enter.findViewById(R.id.email_misd_call_email_enter)).setText("vm25.example");
        enter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An address without '@' is refused and the dialog stays open for another try.
        assertTrue(enter.isShowing());
        ((EditText) enter.findViewById(R.id.email_misd_call_email_enter)).setText("vm25@example.com");
        enter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        // The profile's voicemail value is itself a JSON string, so it is parsed a second time to
        // read email and vsms_enabled.
        JSONObject vm = new JSONObject(profile().getString("voicemail"));
        assertEquals("vm25@example.com", vm.getString("email"));
        assertTrue(vm.getBoolean("vsms_enabled"));

        // the time zone picked on its screen goes with the alerts
        email.findViewById(R.id.timezone_enable).performClick();
        Intent tzIntent = shadowOf(email).getNextStartedActivityForResult().intent;
        assertEquals(TimeZoneActivity.class.getName(), tzIntent.getComponent().getClassName());
        TimeZoneActivity tz = start(TimeZoneActivity.class, tzIntent).get();
        android.support.v7.widget.RecyclerView zones = tz.findViewById(R.id.time_zone_recycler_view);
        // The RecyclerView creates child views only once it is measured and laid out at a real
        // size; without this, getChildAt(1) would be null.
        zones.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        zones.layout(0, 0, 720, 1280);
        View second = zones.getChildAt(1);
        // The tap is aimed at the vertical middle of the second row, with a DOWN and an UP 50 ms
        // apart at the same point.
        float y = second.getTop() + second.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        zones.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        zones.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, y, 0));
        // Picking a zone stores it in AppConfig and finishes the time-zone screen.
        assertTrue(tz.isFinishing());
        String zone = Engine.getInstance().getFrontEnd().getTimeZone();
        assertTrue(zone.length() > 0);
        // The time-zone screen's result is handed to the email screen explicitly, after which the
        // server's time_zone must equal the zone that was stored.
        shadowOf(email).receiveResult(tzIntent, shadowOf(tz).getResultCode(), null);
        StartApp.settle();
        assertEquals(zone, new JSONObject(profile().getString("voicemail")).getString("time_zone"));
    }

    @Test
    public void personalisationAsksForNameAndEmailAndStoresTheWelcomeGreeting() throws Exception {
        signUp("9840000026");
        Personalisation persona = start(Personalisation.class, new Intent()).get();
        persona.findViewById(R.id.persona_done).performClick();
        // Done with name and email left empty shows an error whose text starts with "Name and
        // Email address".
        assertTrue(((TextView) persona.findViewById(R.id.error_text)).getText().toString().startsWith("Name and Email address"));

        persona.findViewById(R.id.setting_record_welcome_audio).performClick();
        android.app.Dialog record = ShadowDialog.getLatestDialog();
        record.findViewById(R.id.circular_play_progress_bar).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        record.findViewById(R.id.circular_play_progress_bar).performClick();
        // The play dialog's cancel view confirms the take, and the welcome greeting is uploaded to
        // greeting_welcome.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        StartApp.settle();
        assertTrue(profile().getString("greeting_welcome").contains("uri"));
    }

    @Test
    public void personalisationPictureFromTheCameraOpensTheCamera() throws Exception {
        AppConfig.resetInstance(); // the settings open on this run's app storage, where the file provider looks
        signUp("9840000030");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Personalisation persona = start(Personalisation.class, new Intent()).get();
        // Tapping the picture and then change opens a list dialog of picture sources.
        persona.findViewById(R.id.user_img).performClick();
        persona.findViewById(R.id.tv_change).performClick();
        // Its first item is the camera, which must start an ACTION_IMAGE_CAPTURE activity for
        // result.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Intent camera = shadowOf(persona).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    }

    @Test
    public void introAndValidationPromptLeadToTheSetup() throws Exception {
        String number = signUp("9840000027");
        // voicemail not active yet, so the intro offers activation through the number list
        ActivityController<ReachMeIntroActivity> ic = start(ReachMeIntroActivity.class, new Intent());
        // With voicemail not yet active, the intro's activation button leads to the number list.
        ic.get().findViewById(R.id.vm_acti_btn).performClick();
        next(ic.get(), PhoneListActivity.class);
        // Pausing and stopping the intro must leave the intro-shown flag set in AppConfig.
        ic.pause().stop();
        assertTrue(Engine.getInstance().getFrontEnd().isReachMeIntroShown());

        // the prompt shows the signed-in number; enable opens the setup
        MobileNumberValidationActivity prompt = start(MobileNumberValidationActivity.class, new Intent()).get();
        // The prompt shows the signed-in number as "+" followed by the full number, e.g.
        // "+919840000027".
        assertEquals("+" + number, ((TextView) prompt.findViewById(R.id.mobile_validation_logged_in_mobile_number_tv)).getText().toString());
        prompt.findViewById(R.id.mobile_validation_enable_btn).performClick();
        Intent setupIntent = next(prompt, InstaVoiceSetupActivity.class);
        // The setup intent carries 1 under FROM_MOBILE_NUMBER_VALIDATION and the number and
        // country code from AppConfig; the prompt closes itself.
        assertEquals(1, setupIntent.getIntExtra("FROM_MOBILE_NUMBER_VALIDATION", 0));
        assertEquals(number + " " + Engine.getInstance().getFrontEnd().getCountryCode(),
                setupIntent.getStringExtra("ph_number") + " " + setupIntent.getStringExtra("country_code"));
        assertTrue(prompt.isFinishing());
        // the setup shows that number, and activate goes on to the carrier's activation
        InstaVoiceSetupActivity setup = start(InstaVoiceSetupActivity.class, setupIntent).get();
        // The setup screen shows the number grouped as "+91 98400 00027".
        assertEquals("+91 98400 00027", ((TextView) setup.findViewById(R.id.iv_setup_phone_number)).getText().toString());
        setup.findViewById(R.id.activate_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Activate opens the same kind of confirmation dialog as the dialling path, identified by
        // its radio_group.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.radio_group));
    }

    @Test
    public void emulatedActivationPrintsTheCarrierCodes() throws Exception {
        String number = signUp("9840000028");
        EmulateMissedCallActivity emu = start(EmulateMissedCallActivity.class, new Intent()).get();
        TextView out = emu.findViewById(R.id.emulatemissedcall_show_json_response_tv);
        ((EditText) emu.findViewById(R.id.emulatemissedcall_login_mobile_number_et)).setText(number);
        // a blank field is refused
        ((EditText) emu.findViewById(R.id.emulatemissedcall_sim_mcc_mnc_number_et)).setText("");
        emu.findViewById(R.id.emulatemissedcall_set_button).performClick();
        // An empty MCC-MNC field is refused with the fill-all-blanks toast and nothing is sent.
        assertEquals(emu.getString(R.string.emulate_missed_call_fill_all_blanks), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) emu.findViewById(R.id.emulatemissedcall_sim_mcc_mnc_number_et)).setText("40410");
        emu.findViewById(R.id.emulatemissedcall_set_button).performClick();
        StartApp.settle();
        // With every field filled, the response printed on screen contains the carrier's
        // activation code.
        assertTrue(out.getText().toString().contains("**21*+919000000001#"));
    }

    /** the activation result notification opens the setup screen with the user's country code, not the number */
    @Test
    public void activationNotificationOpensSetupWithCountryCode() throws Exception {
        String number = signUp("9840000029");
        // The notification is posted for the full number with the flag true; its content intent is
        // read back below.
        com.welravo.instavoice.utility.AppUtils.showActivationNotification(RuntimeEnvironment.getApplication(), number, true);
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The notification is found under id 777, and the saved intent of its PendingIntent is the
        // one the tap would start.
        Intent setupIntent = shadowOf(shadowOf(nm).getNotification(777).contentIntent).getSavedIntent();
        assertEquals(InstaVoiceSetupActivity.class.getName(), setupIntent.getComponent().getClassName());
        // The setup intent carries the country code "091", not the phone number.
        assertEquals("091", setupIntent.getStringExtra("country_code"));
    }
}
