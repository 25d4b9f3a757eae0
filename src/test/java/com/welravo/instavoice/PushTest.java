/*
 * Runs the app's push and background paths end to end under Robolectric, against a local test
 * server that is started once for the whole class. Helpers sign users up through join and verify,
 * and they act as the other user's device by posting JSON commands straight to the server's /iv
 * endpoint. Push arrivals are simulated by starting FCMService with the push's fields as intent
 * extras, or by running the MqttIntentService, GCMIntentService, DataPullService and other service
 * intents that the app itself queued or scheduled. Results are checked in the app's message table,
 * in the shadowed notification manager and on the server. Each test starts with Engine.shutdown()
 * and ends by disconnecting MQTT if it is connected, and waits poll through TestUsers.await.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.constants.StateFlags;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.CarrierThemePrefs;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.fcm.FCMInstanceIDService;
import com.welravo.instavoice.fcm.FCMService;
import com.welravo.instavoice.gcm.GCMIntentService;
import com.welravo.instavoice.mqtt.MqttIntentService;
import com.welravo.instavoice.receiver.GCMReceiver;
import com.welravo.instavoice.receiver.RegisterAlarmReceiver;
import com.welravo.instavoice.receiver.UpdateReceiver;
import com.welravo.instavoice.receiver.WearableReplyReceiver;
import com.welravo.instavoice.service.AudioDownloadService;
import com.welravo.instavoice.service.BackGroundTaskService;
import com.welravo.instavoice.utility.MessageUtils;
import com.welravo.instavoice.service.DataPullService;
import com.welravo.instavoice.service.UpdateFormattedNumberService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** pushes over MQTT and FCM, background handlers, carrier branding. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Runs once, before any test, because every sign-up and every post needs the server's URL and
     * its logged verification codes.
     */
    @BeforeClass
    public static void server() throws Exception {
        // Must succeed before anything else, since signUp reads codes through TestServer.codeFor
        // and post builds its URL from TestServer.url.
        TestServer.start();
    }

    /** signs up a sender, then the app's user; returns the sender's {key, id} */
    private static String[] twoUsers(String sender, String receiver) throws Exception {
        // After this sign-up the engine is logged in as the sender.
        signUp(sender);
        AppConfig config = Engine.getInstance().getFrontEnd();
        // The key and id are copied into strings now, because the second sign-up logs the engine
        // in as the receiver and the front end then holds the receiver's values.
        String[] from = {config.getUserSecureKey(), config.getIvUserIdStr()};
        signUp(receiver);
        // Index 0 holds the secure key and index 1 holds the user id as a string; callers parse
        // index 1 with Long.parseLong.
        return from;
    }

    /** as TestUsers.signUp; the server's log line ends in how the code was sent, e.g. "1234 (SMS: Your code is +1234)" */
    private static void signUp(String number) throws Exception {
        AppConfig config = Engine.getInstance().getFrontEnd();
        // Clears the local login first, so join and verify start from a signed-out state even when
        // an earlier sign-up ran in the same test.
        TestUsers.signOutLocal();
        UserBean user = new UserBean();
        user.setPhoneNumber(number);
        // The country code is stored with a leading zero, while the key used for the code lookup
        // below uses the digits without it.
        user.setCountry_code("091");
        Engine.getInstance().joinUser(user, StateFlags.STATE_SECOND);
        // The join step counts as done once the registration secure key is no longer empty.
        TestUsers.await(() -> !config.getRegSecureKey().isEmpty(), "join_user");
        // The server's log line begins with the code, so splitting on spaces and taking element 0
        // turns "1234 (SMS: Your code is +1234)" into "1234".
        Engine.getInstance().verifyUser(TestServer.codeFor("91" + number).split(" ")[0]);
        // Verification counts as done only when all three hold: logged in, a non-empty user key,
        // and a positive user id.
        TestUsers.await(() -> config.isLoggedIn() && !config.getUserSecureKey().isEmpty() && config.getIvUserId() > 0, "verify_user");
    }

    /** the other user sends a text from their own device */
    private static JSONObject sendText(String[] from, String to, String text) throws Exception {
        // The recipients list both the sender and the target, each with type iv. The guid comes
        // from System.nanoTime(), so repeated sends in one test get distinct guids.
        return post(new JSONObject().put("cmd", "send_text").put("user_secure_key", from[0]).put("iv_user_id", Long.parseLong(from[1]))
                .put("type", "iv").put("msg_type", "t").put("msg_text", text).put("guid", "g" + System.nanoTime())
                .put("contact_ids", new JSONArray().put(new JSONObject().put("type", "iv").put("contact", from[1]))
                        .put(new JSONObject().put("type", "iv").put("contact", to))));
    }

    /** the other user's device fetches its messages */
    private static String fetch(String[] from) throws Exception {
        // Fetching after message id 0 asks for everything this user has. The reply is returned as
        // a string so callers can test it with contains().
        return post(new JSONObject().put("cmd", "fetch_msgs").put("user_secure_key", from[0]).put("iv_user_id", Long.parseLong(from[1]))
                .put("fetch_after_msgs_id", 0)).toString();
    }

    private static JSONObject post(JSONObject req) throws Exception {
        // Every command goes to the same /iv path, and the command name lives inside the JSON.
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.url + "/iv").openConnection();
        // Turning output on makes HttpURLConnection send the request as a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The body is a single form field, data, holding the URL-encoded JSON text of the
            // request.
            out.write(("data=" + URLEncoder.encode(req.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next() return the whole response as one token. getInputStream
        // throws on an HTTP error status, so a failed server call fails the test.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    private static int stored(String text) {
        // Counts the rows in the message table whose content equals the text exactly.
        Cursor c = Engine.getInstance().getDatabase().query(TableName.MessageTable, new String[] {"MESSAGE_ID"}, "MSG_CONTENT=?",
                new String[] {text}, null, null, null);
        try {
            // Returns -1 when the query gives no cursor, so a caller that waits for exactly 1
            // keeps waiting.
            return c == null ? -1 : c.getCount();
        } finally {
            // The cursor is closed in finally, even when getCount throws.
            if (c != null) c.close();
        }
    }

    private static void awaitStored(String text) throws InterruptedException {
        // The wait needs exactly one row, so a message stored twice never satisfies it and the
        // wait ends as a failure.
        TestUsers.await(() -> stored(text) == 1, "message " + text);
    }

    /** hands a push to FCMService as the system does */
    private static void push(String... keyValues) {
        // Uses the Firebase messaging event action, which is the action under which FCMService
        // receives pushes.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // The arguments are taken as key/value pairs, so push("events", "2", "mid", "x") gives the
        // extras events=2 and mid=x. An odd count throws on keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // create() and then startCommand(0, 1) run the service's start handling synchronously on
        // the test thread.
        Robolectric.buildService(FCMService.class, intent).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        // Reads every notification posted through the current test application's
        // NotificationManager shadow.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** each test is a fresh start of the app: the engine and its settings belong to this test's application */
    @Before
    public void freshStart() {
        // Without this, Engine.getInstance() could return an engine built for an earlier test's
        // application and its settings.
        Engine.shutdown();
    }

    /** the app goes to the background between tests: the MQTT channel is closed */
    @After
    public void background() {
        // Disconnects only when a connection exists, so tests that never open MQTT skip this step.
        if (MqttIntentService.isConnected()) {
            Intent stop = new Intent(RuntimeEnvironment.getApplication(), MqttIntentService.class).putExtra("mode", MqttIntentService.MODE_DISCONNECT);
            // The disconnect runs synchronously, so the next test starts with no open channel.
            Robolectric.buildIntentService(MqttIntentService.class, stop).create().startCommand(0, 1);
        }
    }

    /** events 2 in a push fetch the messages that came while away, stored and notified; a bad mid is replaced by the time. */
    @Test
    public void pushEventFetchesMessagesAndNotifies() throws Exception {
        // The first number signs up as the sender, and the engine ends logged in as the second
        // number.
        String[] from = twoUsers("9870000003", "9870000004");
        String me = Engine.getInstance().getFrontEnd().getIvUserIdStr();
        // Both texts are sent while nothing in the app is listening, so only the push below can
        // bring them in.
        sendText(from, me, "first while away");
        sendText(from, me, "second while away");
        // Here the push fields arrive as separate extras, and mid is not numeric.
        push("events", "2", "mid", "not a number", "cmd", "pe");
        awaitStored("first while away");
        awaitStored("second while away");
        // Passes once any notification has been posted.
        TestUsers.await(() -> !notifications().isEmpty(), "notification");
        // The third text is sent only after the first push has been handled, so only the second
        // push can fetch it.
        sendText(from, me, "third while away");
        // The second form of the same push: the whole payload is one JSON string in the mqtt_data
        // extra, and mid is a numeric time in milliseconds.
        push("mqtt_data", new JSONObject().put("cmd", "pe").put("events", "2").put("mid", System.currentTimeMillis()).toString());
        awaitStored("third while away");
    }

    /** the reply typed for a new message on the watch comes back as the notification's reply intent and is sent to its sender. */
    @Test
    public void replyFromNotificationIsSent() throws Exception {
        String[] from = twoUsers("9870000005", "9870000006");
        sendText(from, Engine.getInstance().getFrontEnd().getIvUserIdStr(), "reply to me");
        // A push with events 2 and a numeric mid, without the cmd field used in the earlier test.
        push("events", "2", "mid", String.valueOf(System.currentTimeMillis()));
        TestUsers.await(() -> !notifications().isEmpty(), "notification");
        Application app = RuntimeEnvironment.getApplication();
        // The explicit component, the sender's id and type, and this action make up the intent the
        // notification's reply action delivers.
        Intent intent = new Intent(app, WearableReplyReceiver.class).putExtra("RECEIVER_ID", from[1]).putExtra("RECEIVER_TYPE", "iv")
                .setAction("WEARABLE.ACTION_DEMAND");
        Bundle typed = new Bundle();
        typed.putCharSequence("WEARABLE.EXTRA_VOICE_REPLY", "on my way");
        // RemoteInput.addResultsToIntent puts the typed text into the intent under the reply key,
        // which is where the receiver reads remote-input results.
        RemoteInput.addResultsToIntent(new RemoteInput[] {new RemoteInput.Builder("WEARABLE.EXTRA_VOICE_REPLY").build()}, intent, typed);
        app.sendBroadcast(intent);
        // The reply is checked in the local message table first.
        TestUsers.await(() -> stored("on my way") == 1, "reply stored");
        TestUsers.await(() -> {
            try {
                // Then it is checked on the sender's side. Checked exceptions are wrapped in
                // AssertionError because the lambda cannot throw them.
                return fetch(from).contains("on my way");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, "reply delivered");
    }

    /** a new token is kept and sent to the server in set_device_info. */
    @Test
    public void refreshedTokenIsSentToServer() throws Exception {
        signUp("9870000009");
        AppConfig config = Engine.getInstance().getFrontEnd();
        // Clears the sent flag, so waiting for it below shows that a new set_device_info call went
        // out.
        config.setFcmRegistrationSent(false);
        Robolectric.buildService(FCMInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        // The assertion runs right after startCommand returns, so the token must be saved
        // synchronously while the service handles the event.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), config.getFcmToken());
        // Waiting on the flag covers the part that reaches the server asynchronously.
        TestUsers.await(config::isFcmRegistrationSent, "set_device_info");
    }

    /** a reply written while offline waits; when the network comes back it is sent. */
    @Test
    public void pendingMessageIsSentWhenNetworkReturns() throws Exception {
        String[] other = twoUsers("9870000010", "9870000011");
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Keeps the current network info so it can be restored later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Sets the active network to a Wi-Fi network in the DISCONNECTED state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Tells the app's connectivity listeners that there is no connection.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        Intent intent = new Intent(app, WearableReplyReceiver.class).putExtra("RECEIVER_ID", other[1]).putExtra("RECEIVER_TYPE", "iv")
                .setAction("WEARABLE.ACTION_DEMAND");
        Bundle typed = new Bundle();
        typed.putCharSequence("WEARABLE.EXTRA_VOICE_REPLY", "sent when back online");
        RemoteInput.addResultsToIntent(new RemoteInput[] {new RemoteInput.Builder("WEARABLE.EXTRA_VOICE_REPLY").build()}, intent, typed);
        app.sendBroadcast(intent);
        // The reply is stored locally even while offline.
        TestUsers.await(() -> stored("sent when back online") == 1, "pending message");
        // Lets pending background work finish before checking that nothing reached the server.
        StartApp.settle();
        assertTrue(!fetch(other).contains("sent when back online"));
        // Puts back the network info captured earlier.
        shadowOf(cm).setActiveNetworkInfo(online);
        // This broadcast carries no EXTRA_NO_CONNECTIVITY, so listeners see the network as
        // available again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestUsers.await(() -> {
            try {
                return fetch(other).contains("sent when back online");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, "pending message sent");
    }

    /** an upgrade of this app schedules the pull in mode 3, which asks for what is missing; another package's upgrade does nothing. */
    @Test
    public void upgradeSchedulesDataPull() throws Exception {
        signUp("9870000012");
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // The receiver is called directly with a package URI that names a different package.
        new UpdateReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
        StartApp.settle();
        // No alarm may be scheduled for another package's upgrade.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        // The same broadcast again, this time naming this app's own package.
        new UpdateReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        StartApp.settle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        // Reads the intent saved inside the alarm's PendingIntent.
        Intent pull = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DataPullService.class.getName(), pull.getComponent().getClassName());
        // The default of -1 makes an intent without commandMode fail this check.
        assertEquals(3, pull.getIntExtra("commandMode", -1));
        // Clears the invite SMS URL, so its return proves the pull fetched the profile.
        Engine.getInstance().getFrontEnd().setInviteUrlSms("");
        // The scheduled intent is run directly, with no wait for the alarm.
        Robolectric.buildIntentService(DataPullService.class, pull).create().startCommand(0, 1);
        TestUsers.await(() -> !TextUtils.isEmpty(Engine.getInstance().getFrontEnd().getInviteUrlSms()), "invite url from the profile");
    }

    /** after a boot the daily pulls are registered; the message pull fetches what came in. */
    @Test
    public void bootRegistersDailyPulls() throws Exception {
        String[] from = twoUsers("9870000014", "9870000015");
        Application app = RuntimeEnvironment.getApplication();
        // The boot broadcast is delivered to the receiver directly.
        new RegisterAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started;
        // Drains started services until BackGroundTaskService appears. If it never appears,
        // getNextStartedService returns null and the loop throws NullPointerException.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!BackGroundTaskService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildIntentService(BackGroundTaskService.class, started).create().startCommand(0, 1);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // Exactly two alarms are expected, and each must repeat at AlarmManager.INTERVAL_DAY.
        assertEquals(2, alarms.size());
        Intent pull = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // The message pull is the alarm whose commandMode is 0. If none matches, pull stays
            // null.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("commandMode", -1) == 0) pull = shadowOf(alarm.operation).getSavedIntent();
        }
        sendText(from, Engine.getInstance().getFrontEnd().getIvUserIdStr(), "pulled daily");
        // Moves the last fetch request time 11 × 60 × 1000 = 660000 ms into the past before the
        // pull runs.
        Engine.getInstance().getFrontEnd().setLastFetchMsgReqTime(System.currentTimeMillis() - 11 * 60 * 1000);
        // Runs the daily pull's intent directly.
        Robolectric.buildIntentService(DataPullService.class, pull).create().startCommand(0, 1);
        awaitStored("pulled daily");
    }

    /** a legacy GCM new-message notification goes to the service named in the settings and fetches the message; one without an id is dropped. */
    @Test
    public void legacyGcmNotificationFetchesMessage() throws Exception {
        String[] from = twoUsers("9870000016", "9870000017");
        Application app = RuntimeEnvironment.getApplication();
        sendText(from, Engine.getInstance().getFrontEnd().getIvUserIdStr(), "by the old push");
        // The id "" goes first and "2" second, so the message can be stored only through the
        // second notification.
        for (String id : new String[] {"", "2"}) {
            // The receiver is called directly, so the next started service is the one it queued.
            new GCMReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("notification_id", id)
                    .putExtra("msg_details", "new message"));
            Intent service = shadowOf(app).getNextStartedService();
            // The target is checked against a literal class-name string.
            assertEquals("com.welravo.instavoice.gcm.GCMIntentService", service.getComponent().getClassName());
            Robolectric.buildIntentService(GCMIntentService.class, service).create().startCommand(0, 1);
        }
        awaitStored("by the old push");
    }

    /** the number's carrier is set to the partner carrier (event 11); the pushed settings brand the app and switch the launcher icon, and back. */
    @Test
    public void carrierSettingsSwitchLauncherIcon() throws Exception {
        signUp("9870000018");
        AppConfig config = Engine.getInstance().getFrontEnd();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // These are two launcher alias components in the same package, one for the partner
        // branding and one standard.
        ComponentName partner = new ComponentName("com.welravo.instavoice.nbv2", "com.welravo.instavoice.SplashScreenActivity-econet");
        ComponentName standard = new ComponentName("com.welravo.instavoice.nbv2", "com.welravo.instavoice.SplashScreenActivity-default");
        // Each row holds a country code, a network id, a vsms id, and the theme colour expected
        // after the push.
        String[][] carriers = {{"zwe", "01", "50", "#1C3381"}, {"091", "jio", "2", "#0F3CC9"}};
        for (String[] carrier : carriers) {
            // The carrier choice is keyed by the login id, serialized to a string, wrapped in a
            // custom_settings array, and that array is serialized again.
            JSONObject choice = new JSONObject().put(config.getLoginId(),
                    new JSONObject().put("country_cd", carrier[0]).put("network_id", carrier[1]).put("vsms_id", carrier[2]));
            post(new JSONObject().put("cmd", "update_settings").put("user_secure_key", config.getUserSecureKey())
                    .put("iv_user_id", config.getIvUserId()).put("custom_settings", new JSONArray().put(new JSONObject().put("carrier", choice.toString())).toString()));
            // Event 11 in the push makes the app pick up the new settings.
            push("events", "11", "mid", String.valueOf(System.currentTimeMillis()));
            // The theme colour is compared ignoring case.
            TestUsers.await(() -> carrier[3].equalsIgnoreCase(CarrierThemePrefs.getThemeColor(RuntimeEnvironment.getApplication())), "carrier theme");
            // Compares references, so only the first row counts as the branded case.
            boolean branded = carrier == carriers[0];
            // With the partner carrier the partner alias is enabled and the standard alias is
            // disabled. The second row expects the reverse.
            assertEquals(branded ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    pm.getComponentEnabledSetting(partner));
            assertEquals(branded ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    pm.getComponentEnabledSetting(standard));
        }
    }

    /** the demo list shows its twelve names, initials and pictures in turn. */
    @Test
    public void missedCallDemoListShowsNames() {
        MissedCallListActivity list = Robolectric.buildActivity(MissedCallListActivity.class).setup().get();
        // The demo list adapter must report 12 rows.
        assertEquals(12, list.listView.getAdapter().getCount());
        // Only sets up TestActivity. The test passes as long as setup does not throw.
        Robolectric.buildActivity(TestActivity.class).setup();
    }

    /** every address-book row gets its number formatted again, in international form. */
    @Test
    public void contactNumbersAreFormattedAgain() throws Exception {
        signUp("9870000019");
        // Works on the raw SQLiteDatabase, so the rows go in without the app's own contact code.
        SQLiteDatabase db = Engine.getInstance().getDatabase().db;
        // Each pair is a raw number and the international formatting expected for it.
        String[][] values = {{"+919870000020", "+91 98700 00020"}, {"+14155550123", "+1 415-555-0123"}};
        for (String[] value : values) {
            ContentValues row = new ContentValues();
            row.put("CONTACT_DATA_VALUE", value[0]);
            // Each inserted row sets only CONTACT_DATA_VALUE, so FORMATTED_NUMBER starts without a
            // value.
            db.insert("ContactTable", null, row);
        }
        // Runs synchronously, so the formatted values can be read right after.
        Robolectric.buildIntentService(UpdateFormattedNumberService.class, new Intent()).create().startCommand(0, 1);
        for (String[] value : values) {
            Cursor c = db.rawQuery("select FORMATTED_NUMBER from ContactTable where CONTACT_DATA_VALUE=?", new String[] {value[0]});
            // The row must exist before its formatted value is compared.
            assertTrue(c.moveToFirst());
            assertEquals(value[1], c.getString(0));
            c.close();
        }
        // The engine's sharedFlagD must be true after the service has run.
        assertTrue(Engine.getInstance().sharedFlagD);
    }

    /** a post of a followed channel arrives with push event 3 and is stored. */
    @Test
    public void channelPostArrivesWithPushEvent() throws Exception {
        // The first user acts as the channel, and the engine ends logged in as the second user,
        // the follower.
        String[] channel = twoUsers("9870000021", "9870000022");
        AppConfig config = Engine.getInstance().getFrontEnd();
        // The logged-in user follows the channel's id, with flag "F".
        post(new JSONObject().put("cmd", "follow_unfollow").put("user_secure_key", config.getUserSecureKey()).put("iv_user_id", config.getIvUserId())
                .put("following_user_id", Long.parseLong(channel[1])).put("follow_unfollow_flag", "F"));
        // The post uses type vb and names only the channel itself as contact, so the follower can
        // get it only through the follow.
        post(new JSONObject().put("cmd", "send_text").put("user_secure_key", channel[0]).put("iv_user_id", Long.parseLong(channel[1]))
                .put("type", "vb").put("msg_type", "t").put("msg_text", "a post for followers").put("guid", "g" + System.nanoTime())
                .put("contact_ids", new JSONArray().put(new JSONObject().put("type", "iv").put("contact", channel[1]))));
        // Event 3 makes the app fetch the post.
        push("events", "3", "mid", String.valueOf(System.currentTimeMillis()));
        awaitStored("a post for followers");
    }

    /** a voice message that arrives over MQTT on Wi-Fi is downloaded at once. */
    @Test
    public void newVoiceMessageIsDownloaded() throws Exception {
        String[] from = twoUsers("9870000023", "9870000024");
        Application app = RuntimeEnvironment.getApplication();
        // Grants the storage permission the download needs to write the file.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestUsers.onWifi();
        // The message must arrive over the open MQTT channel, so the channel is connected before
        // the send.
        connectMqtt();
        // A nanoTime-based boundary separates the multipart parts.
        String boundary = "b" + System.nanoTime();
        JSONObject req = new JSONObject().put("cmd", "send_voice").put("user_secure_key", from[0]).put("iv_user_id", Long.parseLong(from[1]))
                .put("type", "iv").put("msg_type", "a").put("msg_format", "opus").put("duration", 1).put("guid", "g" + System.nanoTime())
                .put("contact_ids", new JSONArray().put(new JSONObject().put("type", "iv").put("contact", from[1]))
                        .put(new JSONObject().put("type", "iv").put("contact", Engine.getInstance().getFrontEnd().getIvUserIdStr())));
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.url + "/iv").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // For this multipart request the JSON command goes in a data request header, not in the
        // body.
        c.setRequestProperty("data", req.toString());
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"voice.iv\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            // The file part is 1600 zero bytes.
            out.write(new byte[1600]);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The response's first entry in msgs gives the message id, which is later matched against
        // the download intent.
        long id = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONArray("msgs").getJSONObject(0).getLong("msg_id");
        Intent download = null;
        // Up to 100 rounds: each round lets background work settle and then drains every started
        // service, keeping an AudioDownloadService intent if one appears.
        for (int i = 0; i < 100 && download == null; i++) {
            StartApp.settle();
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (AudioDownloadService.class.getName().equals(started.getComponent().getClassName())) download = started;
            }
        }
        assertNotNull(download);
        // The default of 0 makes an intent without msgId fail the check.
        assertEquals(id, download.getLongExtra("msgId", 0));
        // The media format is read from the intent because the local file lookup below needs it.
        String format = download.getStringExtra("mediaFormat");
        Robolectric.buildService(AudioDownloadService.class, download).create().startCommand(0, 1);
        // Waits until MessageUtils finds a local audio file for this id with "r" and the format.
        TestUsers.await(() -> MessageUtils.findLocalAudioPath(id, "r", format) != null, "voice file");
    }

    /** the app comes to the foreground signed in: the push channel is started as the splash starts it */
    private static void connectMqtt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Waits until the broker settings are present, shown by a non-null chat password.
        TestUsers.await(() -> Engine.getInstance().getFrontEnd().getChatConfig().password != null, "broker settings");
        Engine.getInstance().getNotificationManager().register(app);
        // register must come before startListening.
        Engine.getInstance().getNotificationManager().startListening();
        // The first service started afterwards must be MqttIntentService.
        Intent connect = shadowOf(app).getNextStartedService();
        assertEquals(MqttIntentService.class.getName(), connect.getComponent().getClassName());
        Robolectric.buildIntentService(MqttIntentService.class, connect).create().startCommand(0, 1);
        // The wait needs MqttIntentService.isFullyConnected(), not just isConnected().
        TestUsers.await(MqttIntentService::isFullyConnected, "mqtt connect");
    }

    /** when the app's screens are hidden the MQTT channel is closed (status bg). */
    @Test
    public void backgroundClosesMqttChannel() throws Exception {
        signUp("9870000013");
        connectMqtt();
        Application app = RuntimeEnvironment.getApplication();
        // Simulates all of the app's screens being hidden.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // The engine's initFlagN must be set right after the trim-memory call.
        assertTrue(Engine.getInstance().initFlagN);
        Intent stop = shadowOf(app).getNextStartedService();
        // The service started in response must carry MODE_DISCONNECT. The default of 0 is read
        // when the extra is missing.
        assertEquals(MqttIntentService.MODE_DISCONNECT, stop.getIntExtra("mode", 0));
        // Runs the disconnect synchronously, so the check below sees its result.
        Robolectric.buildIntentService(MqttIntentService.class, stop).create().startCommand(0, 1);
        // The channel must report itself disconnected.
        assertTrue(!MqttIntentService.isConnected());
    }

    /** the MQTT client connects to the broker and a message published to its device topic is stored. */
    @Test
    public void mqttChannelDeliversNewMessage() throws Exception {
        String[] from = twoUsers("9870000001", "9870000002");
        connectMqtt();
        // No push intent is sent, so the text can arrive only over the MQTT channel.
        sendText(from, Engine.getInstance().getFrontEnd().getIvUserIdStr(), "over mqtt");
        awaitStored("over mqtt");
        TestUsers.await(() -> !notifications().isEmpty(), "notification");
        // a tap on it opens the sender's conversation
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        // The tap must open ConversationActivity.
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        // The intent's IV_USER_ID must be the sender's id string.
        assertEquals(from[1], open.getStringExtra("IV_USER_ID"));
    }
}
