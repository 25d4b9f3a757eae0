package com.welravo.instavoice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

/** voice messages between A in the app and B on its own phone (plain requests). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VoiceMessageTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @org.junit.Before
    public void setUp() {
        new MessagingTest().permissions();
        ShadowMediaPlayer.setMediaInfoProvider(VoiceMessageTest::lengthOf);
        // the microphone hears a 440 Hz tone
        ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
            long n;

            @Override
            public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2, n++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 8000.0));
                    data[off + i] = (byte) s;
                    data[off + i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
    }

    /** the system player's length of a file: an 8000 Hz 16-bit mono WAV; an open descriptor is the newest recording */
    static ShadowMediaPlayer.MediaInfo lengthOf(org.robolectric.shadows.util.DataSource ds) {
        java.io.File f = new java.io.File(ds.toString());
        if (!f.exists()) {
            java.io.File[] all = Engine.getInstance().getFrontEnd().getRecordingDir().listFiles();
            f = all == null || all.length == 0 ? f : java.util.Collections.max(java.util.Arrays.asList(all), java.util.Comparator.comparingLong(java.io.File::lastModified));
        }
        return new ShadowMediaPlayer.MediaInfo((int) Math.max(0, (f.length() - 44) / 16), 0);
    }

    /** A records on the conversation screen and sends; B's phone finds the voice message and fetches its .iv file */
    @Test
    public void recordAndSendVoice() throws Exception {
        TestUsers.signUp("9890000002");
        String[] b = MessagingTest.session();
        String a = TestUsers.signUp("9890000001");
        ConversationActivity chat = open(b, a);
        record(chat);
        JSONObject voice = lastVoice(b);
        assertTrue(voice.getString("msg_content").endsWith(".iv"));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(voice.getString("msg_content")).openConnection();
        assertTrue(c.getResponseCode() == 200 && c.getContentLength() > 100);
    }

    /** A asks for the text of its voice message; the request reaches the server and the message is marked as being transcribed */
    @Test
    public void transcribeVoice() throws Exception {
        TestUsers.signUp("9890000004");
        String[] b = MessagingTest.session();
        String a = TestUsers.signUp("9890000003");
        ConversationActivity chat = open(b, a);
        record(chat);
        long id = lastVoice(b).getLong("msg_id");
        chat = MessagingTest.chat(b);
        java.lang.reflect.Field f = ConversationActivity.class.getDeclaredField("itemClickListener");
        f.setAccessible(true);
        android.view.View button = new android.view.View(chat);
        button.setId(R.id.trans_show_hide_btn);
        button.setTag(row(chat, id));
        ((android.view.View.OnClickListener) f.get(chat)).onClick(button);
        StartApp.settle();
        StartApp.settle();
        android.database.Cursor c = Engine.getInstance().getDatabase().query(com.welravo.instavoice.database.TableName.MessageTable,
                new String[] {"TRANS_STATUS"}, "MESSAGE_ID=?", new String[] {String.valueOf(id)}, null, null, null);
        assertTrue(c.moveToFirst());
        // the reply holds the request as queued; the server's end state comes later by its ivtrans push
        assertTrue(c.getString(0), "q".equals(c.getString(0)));
        c.close();
    }

    /** B's voice messages show in A's chat; offline a bar only tells so; online a tap downloads, decodes and plays each and B sees it heard */
    @Test
    public void playReceivedVoice() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TestUsers.signUp("9802000002");
        String[] b = MessagingTest.session();
        String a = TestUsers.signUp("9802000001");
        long[] ids = {sendVoice(b, a), sendVoice(b, a)};
        // the app's screens were hidden; they come back with the chat
        RuntimeEnvironment.getApplication().onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        ConversationActivity chat = open(b, a);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) chat.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        started(com.welravo.instavoice.service.AudioDownloadService.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        rowView(chat, ids[0], R.id.iv_play_pause_img_btn).performClick();
        assertTrue(started(com.welravo.instavoice.service.AudioDownloadService.class) == null);
        shadowOf(cm).setActiveNetworkInfo(online);
        for (long id : ids) {
            assertTrue(heard(b, id) == 0);
            com.welravo.instavoice.utility.AudioPlayer.playingPath = null;
            rowView(chat, id, R.id.iv_play_pause_img_btn).performClick();
            Robolectric.buildService(com.welravo.instavoice.service.AudioDownloadService.class, started(com.welravo.instavoice.service.AudioDownloadService.class)).create().startCommand(0, 1);
            TestUsers.await(() -> com.welravo.instavoice.utility.AudioPlayer.playingPath != null, "playback");
            assertTrue(com.welravo.instavoice.utility.AudioPlayer.playingPath.endsWith("/" + id + ".wav"));
            assertTrue(new java.io.File(com.welravo.instavoice.utility.AudioPlayer.playingPath).length() > 44);
            StartApp.settle();
            heardOnce(b, id);
        }
        StartApp.show(chat, 2);
    }

    /** A asks for the text of the voice B left on A's number; the server's ivtrans push stores it and the row shows it, read, as B's phone sees; a rating without stars is not taken, with stars it is kept and sent (trans_msg_rate) */
    @Test
    public void transcriptShownAndRated() throws Exception {
        TestUsers.signUp("9802000012");
        String[] b = MessagingTest.session();
        String a = TestUsers.signUp("9802000011");
        HomeActionsTest.leaveVoice(b, "919802000011");
        ConversationActivity chat = open(b, a);
        long id = android.database.DatabaseUtils.longForQuery(Engine.getInstance().getDatabase().db, "SELECT MAX(MESSAGE_ID) FROM MessageTable WHERE MSG_TYPE='vsms'", null);
        // the app in the foreground listens on its push channel, started as the splash starts it
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.welravo.instavoice.mqtt.MqttServiceController.startMqttService(app);
        Robolectric.buildIntentService(com.welravo.instavoice.mqtt.MqttIntentService.class, started(com.welravo.instavoice.mqtt.MqttIntentService.class)).create().startCommand(0, 1);
        try {
            TestUsers.await(com.welravo.instavoice.mqtt.MqttIntentService::isFullyConnected, "push channel");
            rowView(chat, id, R.id.trans_show_hide_btn).performClick();
            TestUsers.await(() -> "c".equals(column(id, "TRANS_STATUS")), "transcript");
            StartApp.settle();
            heardOnce(b, id);
            // the first showing after the transcript came opens the panel by itself and tells B it is read; shown closed later, its icon opens it
            if (!rowView(chat, id, R.id.transcript_content_lyt).isShown()) {
                rowView(chat, id, R.id.trans_show_hide_btn).performClick();
            }
            android.widget.TextView shown = (android.widget.TextView) rowView(chat, id, R.id.transcribed_msg_tv);
            StartApp.show(chat, 3);
            assertTrue(shown.isShown() && shown.getText().toString().startsWith("[placeholder transcript"));
            rowView(chat, id, R.id.trans_rate_option_lyt).performClick();
            android.app.AlertDialog rate = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            rate.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            StartApp.settle();
            assertTrue("-1".equals(column(id, "TRANS_USER_RATING")));
            ((android.widget.RatingBar) rate.findViewById(R.id.rate_bar)).setRating(4);
            rate.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            TestUsers.await(() -> "4".equals(column(id, "TRANS_USER_RATING")), "rating");
            StartApp.settle();
        } finally {
            com.welravo.instavoice.mqtt.MqttServiceController.stopMqttService(app);
            Robolectric.buildIntentService(com.welravo.instavoice.mqtt.MqttIntentService.class, started(com.welravo.instavoice.mqtt.MqttIntentService.class)).create().startCommand(0, 1);
        }
    }

    /** how often B's voice message was heard, as B's phone fetches it */
    static int heard(String[] b, long id) throws Exception {
        JSONArray msgs = MessagingTest.fetch(b).getJSONArray("msgs");
        for (int i = 0; i < msgs.length(); i++) {
            if (msgs.getJSONObject(i).getLong("msg_id") == id) {
                return msgs.getJSONObject(i).getInt("msg_read_cnt");
            }
        }
        throw new AssertionError("no message " + id + " for B");
    }

    /** waits, as long as TestUsers.await does, until B's phone sees the message read once */
    static void heardOnce(String[] b, long id) throws Exception {
        for (int i = 0; i < 100 && heard(b, id) == 0; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(heard(b, id) == 1);
    }

    /** a column of a message as A's app stored it */
    static String column(long id, String name) {
        android.database.Cursor c = Engine.getInstance().getDatabase().query(com.welravo.instavoice.database.TableName.MessageTable,
                new String[] {name}, "MESSAGE_ID=?", new String[] {String.valueOf(id)}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** the last start of a service of this class, the starts before it passed over */
    static Intent started(Class<?> service) {
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            last = new android.content.ComponentName(RuntimeEnvironment.getApplication(), service).equals(i.getComponent()) ? i : last;
        }
        return last;
    }

    /** a view of a message's row in the laid out chat list */
    static android.view.View rowView(ConversationActivity chat, long id, int viewId) throws Exception {
        android.widget.ListView list = chat.findViewById(R.id.lv_recording_view);
        android.view.View root = chat.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return list.getChildAt(row(chat, id) - list.getFirstVisiblePosition()).findViewById(viewId);
    }

    /** B's own phone sends A a voice message (multipart, as the app's send_voice); returns its id */
    static long sendVoice(String[] from, String to) throws Exception {
        String boundary = "b" + System.nanoTime();
        JSONObject req = new JSONObject().put("cmd", "send_voice").put("type", "iv").put("msg_type", "a").put("msg_format", "opus").put("duration", 1)
                .put("user_secure_key", from[0]).put("iv_user_id", Long.parseLong(from[1])).put("guid", "g" + System.nanoTime())
                .put("contact_ids", new JSONArray().put(new JSONObject().put("type", "iv").put("contact", from[1]))
                        .put(new JSONObject().put("type", "iv").put("contact", to)));
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"data\"\r\n\r\n" + req + "\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"v.iv\"\r\n\r\n").getBytes("UTF-8"));
        body.write(HomeActionsTest.voice());
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestServer.url + "/iv").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.getOutputStream().write(body.toByteArray());
        return new JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONArray("msgs").getJSONObject(0).getLong("msg_id");
    }

    /** the chat list's position of a message */
    static int row(ConversationActivity chat, long id) throws Exception {
        java.lang.reflect.Field m = ConversationActivity.class.getDeclaredField("messages");
        m.setAccessible(true);
        java.util.List<?> rows = (java.util.List<?>) m.get(chat);
        for (int i = 0; i < rows.size(); i++) {
            if (((com.welravo.instavoice.beans.MessageBean) rows.get(i)).getMessageId() == id) {
                return i;
            }
        }
        throw new AssertionError("message " + id + " is not in the chat");
    }

    /** A holds the record button (hands-free) for the settle time, then taps the running recorder to send */
    static void record(ConversationActivity chat) throws Exception {
        chat.findViewById(R.id.inside_conversation_iv_recording).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        StartApp.settle();
        StartApp.show(chat, 0);
        chat.findViewById(R.id.inside_conversation_circular_progress_bar).performClick();
        StartApp.settle();
        StartApp.show(chat, 1);
    }

    /** the newest voice message B's phone fetches, waited for while the app converts and uploads */
    static JSONObject lastVoice(String[] b) throws Exception {
        for (int i = 0; i < 20; i++) {
            JSONArray msgs = MessagingTest.fetch(b).getJSONArray("msgs");
            for (int j = msgs.length() - 1; j >= 0; j--) {
                if ("a".equals(msgs.getJSONObject(j).getString("msg_content_type"))) {
                    return msgs.getJSONObject(j);
                }
            }
            StartApp.settle();
        }
        throw new AssertionError("no voice message for B");
    }

    /** A opens the conversation with B after B's first text arrived */
    static ConversationActivity open(String[] b, String a) throws Exception {
        MessagingTest.send(b, a, "hi from B " + b[1]);
        MessagingTest.push();
        TestUsers.await(() -> MessagingTest.stored("hi from B " + b[1]), "B's text");
        Robolectric.buildActivity(HomeActivity.class).setup();
        StartApp.settle();
        ConversationActivity chat = MessagingTest.chat(b);
        // Robolectric's TabHost shadow puts tab indicators outside the TabWidget, so the emoticon tabs the
        // record panel opens beside it are taken as already built
        java.lang.reflect.Field tabs = ConversationActivity.class.getDeclaredField("tabHost");
        tabs.setAccessible(true);
        tabs.set(chat, chat.findViewById(R.id.appchatmainctemicons));
        return chat;
    }
}
