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

/** J18, J27: voice messages between A in the app and B on its own phone (plain requests). */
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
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

    /** J18: A records on the conversation screen and sends; B's phone finds the voice message and fetches its .iv file */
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

    /** J27: A asks for the text of its voice message; the request reaches the server and the message is marked as being transcribed */
    @Test
    public void transcribeVoice() throws Exception {
        TestUsers.signUp("9890000004");
        String[] b = MessagingTest.session();
        String a = TestUsers.signUp("9890000003");
        ConversationActivity chat = open(b, a);
        record(chat);
        long id = lastVoice(b).getLong("msg_id");
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class).putExtra("IV_USER_ID", b[1]);
        chat = Robolectric.buildActivity(ConversationActivity.class, tile).setup().get();
        StartApp.settle();
        java.lang.reflect.Field f = ConversationActivity.class.getDeclaredField("itemClickListener");
        f.setAccessible(true);
        java.lang.reflect.Field m = ConversationActivity.class.getDeclaredField("messages");
        m.setAccessible(true);
        java.util.List<?> rows = (java.util.List<?>) m.get(chat);
        android.view.View button = new android.view.View(chat);
        button.setId(R.id.trans_show_hide_btn);
        for (int i = 0; i < rows.size(); i++) {
            if (((com.welravo.instavoice.beans.MessageBean) rows.get(i)).getMessageId() == id) {
                button.setTag(i);
            }
        }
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
        Engine.getInstance().getNotificationManager().setUIEventType2(1);
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class).putExtra("IV_USER_ID", b[1]);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, tile).setup().get();
        StartApp.settle();
        // Robolectric's TabHost shadow puts tab indicators outside the TabWidget, so the emoticon tabs the
        // record panel opens beside it are taken as already built
        java.lang.reflect.Field tabs = ConversationActivity.class.getDeclaredField("tabHost");
        tabs.setAccessible(true);
        tabs.set(chat, chat.findViewById(R.id.appchatmainctemicons));
        return chat;
    }
}
