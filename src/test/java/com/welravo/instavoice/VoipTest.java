package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.welravo.reachme.activity.InComingCallActivity;
import com.welravo.reachme.activity.RateDialogActivity;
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

/** J53-J57: VoIP settings and SIP registration, an incoming call from a push, rating and call log. */
@RunWith(RobolectricTestRunner.class)
public class VoipTest {

    private ServiceController<VoipService> voip;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @After
    public void stopVoip() {
        if (voip != null) {
            voip.destroy();
        }
    }

    /** Signs up on a SIM of a carrier with VoIP; the settings fetch turns VoIP on and fetches the SIP account. */
    private void signUpWithVoip(String number) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("40420");
        TestUsers.signUp(number);
        TestUsers.await(() -> Engine.getInstance().getFrontEnd().getVoipEnabled() == 1, "VoIP on from the carrier");
        TestUsers.await(() -> ("rm" + Engine.getInstance().getFrontEnd().getIvUserIdStr()).equals(PreferenceStore.getUserId()), "fetch_voip_settings");
        voip = Robolectric.buildService(VoipService.class, startedVoipService()).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoipService.class), voip.get().onBind(null));
    }

    /** The next start of VoipService the app asked the system for. */
    private static Intent startedVoipService() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (VoipService.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("VoipService was not started");
    }

    /** The voip_call push as the server sends it, delivered as the system does. */
    private void push(String from, String to, String callId) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("type", "voip_call").putExtra("call_at", String.valueOf(System.currentTimeMillis() - 1500))
                .putExtra("from_phone", from).putExtra("to_phone", to).putExtra("call_id", callId)
                .putExtra("user_id", Engine.getInstance().getFrontEnd().getIvUserIdStr()).putExtra("reason", "busy");
        Robolectric.buildService(FCMService.class, intent).create().startCommand(0, 1);
    }

    private static LinphoneCall invite(String from, String div) throws Exception {
        Map<String, String> headers = new HashMap<>();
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
        assertTrue(VoipManager.registered);
        assertEquals("127.0.0.1", PreferenceStore.getIp());

        push("919850000901", "919850000001", "c1");
        voip.withIntent(startedVoipService()).startCommand(0, 2);
        invite("919850000901", "919850000001");
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InComingCallActivity.class.getName(), screen.getComponent().getClassName());
        ActivityController<InComingCallActivity> call = Robolectric.buildActivity(InComingCallActivity.class, screen).setup();
        idle(100);
        StartApp.show(call.get(), 0);
        assertEquals("+91 98500 00901", ((TextView) call.get().findViewById(R.id.caller_name)).getText().toString());

        // answer from the notification
        Notification ringing = shadowOf(voip.get()).getLastForegroundNotification();
        ringing.actions[1].actionIntent.send();
        call.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(VoipService.callAccepted);
        idle(12000);
        call.get().hangUpButton.performClick();
        assertFalse(VoipService.callAccepted);

        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RateDialogActivity.class.getName(), rate.getComponent().getClassName());
        VoipCallLog log = (VoipCallLog) rate.getSerializableExtra("log");
        assertEquals("accepted", log.getStatus());
        ActivityController<RateDialogActivity> dialog = Robolectric.buildActivity(RateDialogActivity.class, rate).setup();
        ((RatingBar) dialog.get().findViewById(R.id.call_rating_bar)).setRating(4);
        dialog.get().findViewById(R.id.rate_submit_btn).performClick();
        dialog.pause().stop().destroy();
        assertEquals("4", log.getQuality());
        TestUsers.await(() -> serverCallLogs().contains(log.getMessageGuid()), "voip_call_log at the server");
        assertTrue(serverCallLogs().contains("\"msg_subtype\":\"accepted\""));
    }

    /** The user's messages as the server keeps them (fetch_msgs with the app's session). */
    private static String serverCallLogs() {
        try {
            org.json.JSONObject req = new org.json.JSONObject().put("cmd", "fetch_msgs")
                    .put("iv_user_id", Engine.getInstance().getFrontEnd().getIvUserId())
                    .put("user_secure_key", Engine.getInstance().getFrontEnd().getUserSecureKey());
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestServer.url + "/iv").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("data=" + java.net.URLEncoder.encode(req.toString(), "UTF-8")).getBytes("UTF-8"));
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
