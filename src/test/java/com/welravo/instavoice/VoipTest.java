/*
 * Robolectric tests of the app's VoIP path: SIP registration, incoming calls started by a push,
 * hold handling, rating, call logs, blocking, doze and the per-number switch. signUpWithVoip sets
 * a SIM operator, signs up and waits until the engine has switched VoIP on and PreferenceStore
 * holds the SIP account. It then builds VoipService from the start the app requested and binds
 * that instance. push and invite simulate the two halves of a call: the FCM message and the SIP
 * INVITE on VoipManager's core. Results are read from screens, notifications, static flags on
 * VoipService and VoipManager, and from the server through server.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.calllog.VoipCallLog;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.fcm.FCMService;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.reachme.activity.InComingCallActivity;
import com.welravo.reachme.activity.RateDialogActivity;
import com.welravo.reachme.activity.ReachMeCallSettingsActivity;
import com.welravo.reachme.core.PreferenceStore;
import com.welravo.reachme.service.VoipService;
import com.welravo.reachme.voip.VoipManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/** VoIP settings and SIP registration, an incoming call from a push, rating and call log. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoipTest {

    /**
     * Built by signUpWithVoip and destroyed after each test; it stays null if a test fails before
     * the service is built.
     */
    private ServiceController<VoipService> voip;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @After
    public void stopVoip() {
        // The null check covers tests that fail before the service was built.
        if (voip != null) {
            voip.destroy();
        }
    }

    /** Signs up on a SIM of a carrier with VoIP; the settings fetch turns VoIP on and fetches the SIP account. */
    private void signUpWithVoip(String number) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SIM operator is set before sign-up so it is in place while TestUsers signs up and
        // the engine decides whether to enable VoIP.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("40420");
        TestUsers.signUp(number);
        TestUsers.await(() -> Engine.getInstance().getFrontEnd().getVoipEnabled() == 1, "VoIP on from the carrier");
        // The SIP user id is "rm" followed by the IV user id, e.g. user id 5 gives "rm5"; waiting
        // for it ensures fetch_voip_settings has completed.
        TestUsers.await(() -> ("rm" + Engine.getInstance().getFrontEnd().getIvUserIdStr()).equals(PreferenceStore.getUserId()), "fetch_voip_settings");
        // The service is built from the start intent the app actually sent, then given a start
        // command with flags 0 and startId 1.
        voip = Robolectric.buildService(VoipService.class, startedVoipService()).create().startCommand(0, 1);
        // The binder of this very instance is registered for VoipService, so the app's bindService
        // calls reach the service the test controls.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoipService.class), voip.get().onBind(null));
    }

    /** The next start of VoipService the app asked the system for. */
    private static Intent startedVoipService() {
        // Drains the started-service queue, discarding other services, until a VoipService start
        // is found; it fails once the queue is empty.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (VoipService.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("VoipService was not started");
    }

    private static boolean stoppedVoipService() {
        // Consumes one entry from the stopped-service queue and is true only if that entry is
        // VoipService; callers poll it repeatedly.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        return i != null && VoipService.class.getName().equals(i.getComponent().getClassName());
    }

    /** The voip_call push as the server sends it, delivered as the system does. */
    private void push(String from, String to, String callId) {
        // call_at is set 1500 ms in the past and user_id is the signed-in user, so the message is
        // addressed to this account.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("type", "voip_call").putExtra("call_at", String.valueOf(System.currentTimeMillis() - 1500))
                .putExtra("from_phone", from).putExtra("to_phone", to).putExtra("call_id", callId)
                .putExtra("user_id", Engine.getInstance().getFrontEnd().getIvUserIdStr()).putExtra("reason", "busy");
        // FCMService is created and started with the messaging intent, as the system would deliver
        // a push.
        Robolectric.buildService(FCMService.class, intent).create().startCommand(0, 1);
    }

    private static LinphoneCall invite(String from, String div) throws Exception {
        Map<String, String> headers = new HashMap<>();
        // div carries the dialled number and divr the reason "busy"; the returned call lets tests
        // hang up or inspect its state.
        headers.put("div", div);
        headers.put("divr", "busy");
        return VoipManager.getCore().simulateIncomingCall(from, headers);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void callFromPushIsAnsweredRatedAndLogged() throws Exception {
        signUpWithVoip("9850000001");
        // Sign-up must leave SIP registered, with the server address from the SIP settings stored
        // as 127.0.0.1.
        assertTrue(VoipManager.registered);
        assertEquals("127.0.0.1", PreferenceStore.getIp());

        push("919850000901", "919850000001", "c1");
        // The push leads the app to request another VoipService start, which is handed to the
        // existing service as startId 2.
        voip.withIntent(startedVoipService()).startCommand(0, 2);
        invite("919850000901", "919850000001");
        // The INVITE that follows the push must open the incoming-call screen, with the caller
        // shown in grouped form.
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InComingCallActivity.class.getName(), screen.getComponent().getClassName());
        ActivityController<InComingCallActivity> call = Robolectric.buildActivity(InComingCallActivity.class, screen).setup();
        idle(100);
        StartApp.show(call.get(), 0);
        assertEquals("+91 98500 00901", ((TextView) call.get().findViewById(R.id.caller_name)).getText().toString());

        // answer from the notification
        Notification ringing = shadowOf(voip.get()).getLastForegroundNotification();
        // actions[1] on the ringing notification answers; the activity it starts is then delivered
        // to the call screen as a new intent.
        ringing.actions[1].actionIntent.send();
        call.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(VoipService.callAccepted);

        // held while a GSM call is on; a hold with the phone idle is resumed at once
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        LinphoneCall current = VoipManager.getCore().getCurrentCall();
        // The phone is set off-hook before the pause, so after 1.5 s the call screen shows the
        // on-hold text.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        VoipManager.getCore().pauseCall(current);
        idle(1500);
        assertEquals(call.get().getString(R.string.on_hold), ((TextView) call.get().findViewById(R.id.calltime)).getText().toString());
        // With the phone idle again, a pause is undone at once: onHold stays false and the call is
        // back in StreamsRunning.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        VoipManager.getCore().resumeCall(current);
        VoipManager.getCore().pauseCall(current);
        assertFalse(VoipService.onHold);
        assertEquals(LinphoneCall.State.StreamsRunning, current.getState());
        // 12 s of call time pass before hanging up, which clears callAccepted and starts the
        // rating screen.
        idle(12000);
        call.get().hangUpButton.performClick();
        assertFalse(VoipService.callAccepted);

        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RateDialogActivity.class.getName(), rate.getComponent().getClassName());
        // The log travels as a serializable extra; its status must be "accepted" before rating.
        VoipCallLog log = (VoipCallLog) rate.getSerializableExtra("log");
        assertEquals("accepted", log.getStatus());
        ActivityController<RateDialogActivity> dialog = Robolectric.buildActivity(RateDialogActivity.class, rate).setup();
        StartApp.show(dialog.get(), 1);
        ((RatingBar) dialog.get().findViewById(R.id.call_rating_bar)).setRating(4);
        dialog.get().findViewById(R.id.rate_submit_btn).performClick();
        dialog.pause().stop().destroy();
        // Submitting 4 stars leaves the quality "4" on the log, which must then reach the server
        // as an accepted log from the caller.
        assertEquals("4", log.getQuality());
        // Polls until the server's messages contain this log's guid, then checks its subtype and
        // caller number.
        TestUsers.await(() -> serverCallLogs().contains(log.getMessageGuid()), "voip_call_log at the server");
        assertTrue(serverCallLogs().contains("\"msg_subtype\":\"accepted\""));
        assertTrue(serverCallLogs().contains("\"from_phone_num\":\"919850000901\""));
    }

    @Test
    public void ringingNotificationNamesTheCaller() throws Exception {
        signUpWithVoip("9850000005");
        push("919850000906", "919850000005", "c6");
        invite("919850000906", "919850000005");
        Notification ringing = shadowOf(voip.get()).getLastForegroundNotification();
        String title = String.valueOf(ringing.extras.getCharSequence(Notification.EXTRA_TITLE));
        // Non-digits are stripped, so however the title formats the caller, its digits must end
        // with the caller's number.
        assertTrue(title, title.replaceAll("\\D", "").endsWith("9850000906"));
    }

    @Test
    public void declinedFromNotificationMissedAndBlockedCallsAreLogged() throws Exception {
        signUpWithVoip("9850000002");
        Application app = RuntimeEnvironment.getApplication();

        // decline from the ringing notification
        push("919850000902", "919850000002", "c2");
        invite("919850000902", "919850000002");
        ActivityController<InComingCallActivity> call = Robolectric.buildActivity(InComingCallActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        idle(100);
        // actions[0] on the ringing notification declines; the call screen finishes and
        // incomingShown is cleared.
        shadowOf(voip.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        idle(100);
        assertTrue(call.get().isFinishing());
        assertFalse(VoipService.incomingShown);

        // the caller hangs up before it is answered
        LinphoneCall missed = invite("919850000903", "919850000002");
        // The caller hangs up before any answer, which the app logs as missed; the wait covers
        // both this log and the earlier rejection.
        VoipManager.getCore().simulateRemoteHangup(missed);
        TestUsers.await(() -> serverCallLogs().contains("\"msg_subtype\":\"missed\"")
                && serverCallLogs().contains("\"msg_subtype\":\"rejected\""), "rejected and missed call logs");

        // a blocked caller: the push starts nothing and the call is dropped without a screen
        ConversationBean caller = new ConversationBean();
        caller.receiverType = "tel";
        caller.receiverId = "919850000904";
        UiEvent block = new UiEvent();
        block.conversation = caller;
        // Posts a block for the caller as a tel conversation, then waits until AppConfig's blocked
        // ids contain the number.
        Engine.getInstance().addEngineEvent(1, 63, block);
        TestUsers.await(() -> Engine.getInstance().getFrontEnd().getBlockedUserIds().contains("919850000904"), "block");
        // The queues are cleared so the null checks below see only what the blocked push and
        // INVITE would start.
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
        push("919850000904", "919850000002", "c4");
        assertNull(shadowOf(app).getNextStartedService());
        LinphoneCall blocked = invite("919850000904", "919850000002");
        // The blocked caller's INVITE is released at once and opens no screen.
        assertEquals(LinphoneCall.State.CallReleased, blocked.getState());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void natTypeDozeAndSignOutChangeTheRegistration() throws Exception {
        signUpWithVoip("9850000003");
        // The STUN check leaves the RTP status as the string "true" or "false"; either counts as
        // an answer.
        com.welravo.reachme.core.CallUtils.detectNatType(RuntimeEnvironment.getApplication());
        TestUsers.await(() -> "true".equals(PreferenceStore.getRtpStatus(RuntimeEnvironment.getApplication()))
                || "false".equals(PreferenceStore.getRtpStatus(RuntimeEnvironment.getApplication())), "STUN answer");

        android.os.PowerManager power = (android.os.PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsDeviceIdleMode(true);
        // Entering doze and broadcasting the change unregisters SIP, and leaving it registers
        // again; 10 ms of looper time lets the receiver run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.os.action.DEVICE_IDLE_MODE_CHANGED"));
        idle(10);
        assertFalse(VoipManager.registered);
        shadowOf(power).setIsDeviceIdleMode(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.os.action.DEVICE_IDLE_MODE_CHANGED"));
        idle(10);
        assertTrue(VoipManager.registered);

        // signing out stops VoIP and forgets the SIP account
        Engine.getInstance().signOutUser();
        // Signing out clears the SIP user id; afterwards a VoipService stop must appear.
        TestUsers.await(() -> PreferenceStore.getUserId() == null, "sign_out");
        boolean[] stopped = {false};
        // stopped[0] stays true once a VoipService stop has been seen, because each poll consumes
        // a queue entry.
        TestUsers.await(() -> stopped[0] |= stoppedVoipService(), "VoipService stopped");
    }

    @Test
    public void reachMeSwitchPerNumber() throws Exception {
        signUpWithVoip("9850000004");
        Application app = RuntimeEnvironment.getApplication();
        // before voicemail is on for the number, the switch asks to activate it
        ActivityController<ReachMeCallSettingsActivity> screen = Robolectric.buildActivity(ReachMeCallSettingsActivity.class).setup();
        StartApp.settle();
        StartApp.show(screen.get(), 0);
        // With voicemail off for the number, pressing the switch opens a dialog whose activate
        // option starts InstaVoiceSetupActivity.
        pressSwitch(screen.get());
        android.app.Dialog activate = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        activate.findViewById(R.id.activate_txt).performClick();
        assertEquals(com.welravo.instavoice.InstaVoiceSetupActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        screen.pause().stop().destroy();

        // the carrier picked for the number, then voicemail on
        Intent pick = new Intent(app, SelectCarrierActivity.class).putExtra("PHONENUMBER", "919850000004")
                .putExtra("COUNTRYCODE", Engine.getInstance().getFrontEnd().getCountryCode());
        SelectCarrierActivity carriers = Robolectric.buildActivity(SelectCarrierActivity.class, pick).setup().get();
        StartApp.settle();
        android.widget.ListView rows = carriers.findViewById(R.id.carrier_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("vi".equals(((com.welravo.instavoice.respbeans.CarrierResp) rows.getAdapter().getItem(i)).getNetwork_id())) {
                // Clicks every row whose network_id is "vi", passing a null view; the number must
                // then appear in AppConfig's carrier JSON.
                rows.performItemClick(null, i, i);
            }
        }
        assertTrue(Engine.getInstance().getFrontEnd().getCarrierJson().contains("919850000004"));
        UiEvent vm = new UiEvent();
        vm.action = "enable";
        vm.phoneNumber = "919850000004";
        // Enables voicemail for the number, then a forced refresh; waiting on the parsed VoIP
        // contacts confirms the server saw it.
        Engine.getInstance().addEngineEvent(1, 165, vm);
        StartApp.settle();
        UiEvent refresh = new UiEvent();
        refresh.forceRefresh = true;
        Engine.getInstance().addEngineEvent(1, 59, refresh);
        TestUsers.await(() -> AppUtils.parseVoipContacts().get(0).isVmEnabled(), "voicemail on");

        screen = Robolectric.buildActivity(ReachMeCallSettingsActivity.class).setup();
        StartApp.settle();
        StartApp.show(screen.get(), 1);
        // Now that voicemail is on, pressing the switch turns VoIP off for the number locally at
        // once, and update_settings then carries it to the server.
        pressSwitch(screen.get());
        assertFalse(AppUtils.parseVoipContacts().get(0).isVoipStatus());
        // The fetch_settings reply holds escaped JSON, so backslashes are removed before searching
        // for "voip_status":false.
        TestUsers.await(() -> server("fetch_settings").replace("\\", "").contains("\"voip_status\":false"), "update_settings");

        // a call to the number is now dropped
        shadowOf(app).clearNextStartedActivities();
        // With VoIP off for the number, an INVITE to it opens no screen.
        invite("919850000905", "919850000004");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void pressSwitch(ReachMeCallSettingsActivity screen) {
        android.support.v7.widget.RecyclerView list = screen.findViewById(R.id.voip_numbers_list);
        android.widget.CompoundButton toggle = list.getChildAt(0).findViewById(R.id.toggle);
        // The toggle is marked pressed for the duration of the click and then released; 100 ms of
        // looper time lets the resulting work run.
        toggle.setPressed(true);
        toggle.performClick();
        toggle.setPressed(false);
        idle(100);
    }

    /** The user's messages as the server keeps them (fetch_msgs with the app's session). */
    private static String serverCallLogs() {
        // Returns the raw fetch_msgs body; callers search it as text for guids and fields.
        return server("fetch_msgs");
    }

    /** A command sent to the server with the app's session, as the app would send it. */
    private static String server(String cmd) {
        try {
            // Sends only cmd plus the app's user id and secure key as a data form field, and
            // returns the reply body as a string.
            org.json.JSONObject req = new org.json.JSONObject().put("cmd", cmd)
                    .put("iv_user_id", Engine.getInstance().getFrontEnd().getIvUserId())
                    .put("user_secure_key", Engine.getInstance().getFrontEnd().getUserSecureKey());
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestServer.url + "/iv").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("data=" + java.net.URLEncoder.encode(req.toString(), "UTF-8")).getBytes("UTF-8"));
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        } catch (Exception e) {
            // Any failure, including the checked exceptions of the request, surfaces as an
            // AssertionError, so the method can be called from plain expressions and await
            // conditions.
            throw new AssertionError(e);
        }
    }
}
