/*
 * A shared toolkit for the other test classes, plus two tests of their own. post signs a JSON
 * command with a {secure key, user id} pair from session and form-posts it to TestServer; send and
 * fetch build on post to act as B's phone. push hands the app a messaging event the way the system
 * would, and stored checks A's local message table. chat opens a conversation with B; texts
 * gathers every visible text on a screen for assertions.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A in the app, B on its own phone (plain requests): history, an empty text and a sent text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessagingTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @org.junit.Before
    public void permissions() {
        // Granted on the Robolectric application so permission checks pass without dialogs; other
        // test classes call this method through a new instance.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void twoUsersExchangeMessages() throws Exception {
        TestUsers.signUp("9820000002");
        String[] b = session();
        // B signs up first and its session is read before A's sign-up replaces the signed-in user.
        String a = TestUsers.signUp("9820000001");
        // The id of the first text is kept to check later that B sees it handled exactly once.
        long first = send(b, a, "hello A");
        send(b, a, "second for A");
        push();
        // Only the later text is awaited, since it was sent after the first one.
        TestUsers.await(() -> stored("second for A"), "messages for A");
        Robolectric.buildActivity(HomeActivity.class).setup();
        StartApp.settle();
        // the chat tile opens the conversation with its history, and B's phone sees A read it
        ConversationActivity chat = chat(b);
        StartApp.show(chat, 0);
        assertTrue(texts(chat).contains("hello A"));
        assertTrue(texts(chat).contains("second for A"));
        VoiceMessageTest.heardOnce(b, first);
        // an empty text is not sent; a text reaches B and shows in the open chat, as does B's answer
        EditText input = chat.findViewById(R.id.textmsg_editText);
        // Whitespace only: the assertion on the count below shows it was not sent.
        input.setText("   ");
        chat.findViewById(R.id.textmsg_iv_enter_btn).performClick();
        input.setText("hello B");
        chat.findViewById(R.id.textmsg_iv_enter_btn).performClick();
        StartApp.settle();
        assertTrue(fetch(b).toString().contains("hello B"));
        // B's fetch lists both of B's texts plus "hello B", so 3; had the blank text gone out,
        // there would be 4.
        assertEquals(3, fetch(b).getJSONArray("msgs").length());
        // B answers while the chat is still open, to check it shows without reopening.
        long answer = send(b, a, "answer while open");
        push();
        StartApp.show(chat, 1);
        assertTrue(texts(chat).contains("hello B"));
        assertTrue(texts(chat).contains("answer while open"));
        VoiceMessageTest.heardOnce(b, answer);
    }

    /** a received message deleted from its long-press menu, after confirming, is gone for A only */
    @Test
    public void deleteReceivedMessage() throws Exception {
        TestUsers.signUp("9820000004");
        String[] b = session();
        String a = TestUsers.signUp("9820000003");
        // A's own session is needed at the end, to show the deletion is only on A's side.
        String[] me = session();
        send(b, a, "delete me");
        push();
        TestUsers.await(() -> stored("delete me"), "message for A");
        Robolectric.buildActivity(HomeActivity.class).setup();
        StartApp.settle();
        ConversationActivity chat = chat(b);
        android.widget.ListView list = chat.findViewById(R.id.lv_recording_view);
        // The last row is the message just received.
        int pos = list.getCount() - 1;
        android.view.View root = chat.getWindow().getDecorView();
        // Explicit measure and layout give the list child views; otherwise getChildAt returns
        // null.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos - list.getFirstVisiblePosition()), pos, 0);
        android.widget.ListView options = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.longPress_LV);
        // There is no break, so every entry with the delete text is clicked.
        for (int i = 0; i < options.getCount(); i++) {
            if (chat.getString(R.string.delete_option).equals(options.getItemAtPosition(i))) {
                options.performItemClick(null, i, 0);
            }
        }
        StartApp.settle();
        // Deletion takes effect only after the confirmation dialog's positive button.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        assertTrue(fetch(b).toString().contains("delete me"));
        // B's copy stays while A's server copy is gone.
        assertTrue(!fetch(me).toString().contains("delete me"));
    }

    /** A's conversation with B, opened from its tile */
    static ConversationActivity chat(String[] b) throws Exception {
        // The extra carries B's user id, the same way the chat tile opens it.
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class).putExtra("IV_USER_ID", b[1]);
        // setup() runs create, start and resume, so the screen is live when returned.
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, tile).setup().get();
        StartApp.settle();
        return chat;
    }

    static String[] session() {
        // The order is key first, then id; post reads them as from[0] and from[1].
        return new String[] {Engine.getInstance().getFrontEnd().getUserSecureKey(), Engine.getInstance().getFrontEnd().getIvUserIdStr()};
    }

    /** a command sent from the other user's own phone */
    static org.json.JSONObject post(String[] from, org.json.JSONObject req) throws Exception {
        // A guid built from nanoTime makes each request unique; the id must be numeric or
        // parseLong throws.
        req.put("user_secure_key", from[0]).put("iv_user_id", Long.parseLong(from[1])).put("guid", "g" + System.nanoTime());
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestServer.url + "/iv").openConnection();
        c.setDoOutput(true);
        try (java.io.OutputStream out = c.getOutputStream()) {
            // The JSON travels as a URL-encoded form field named data.
            out.write(("data=" + java.net.URLEncoder.encode(req.toString(), "UTF-8")).getBytes("UTF-8"));
        }
        // The \A delimiter makes next() return the whole body as one token.
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new org.json.JSONObject(in.next());
        }
    }

    /** B's own phone sends a text to A; returns its id */
    static long send(String[] from, String to, String text) throws Exception {
        // contact_ids lists both sender and recipient; the id returned is the msg_id of the first
        // entry in the reply's msgs.
        return post(from, new org.json.JSONObject().put("cmd", "send_text").put("type", "iv").put("msg_type", "t").put("msg_text", text)
                .put("contact_ids", new org.json.JSONArray().put(new org.json.JSONObject().put("type", "iv").put("contact", from[1]))
                        .put(new org.json.JSONObject().put("type", "iv").put("contact", to)))).getJSONArray("msgs").getJSONObject(0).getLong("msg_id");
    }

    /** B's own phone fetches its messages */
    static org.json.JSONObject fetch(String[] from) throws Exception {
        // Fetching after id 0 returns all of this user's messages.
        return post(from, new org.json.JSONObject().put("cmd", "fetch_msgs").put("fetch_after_msgs_id", 0));
    }

    static boolean stored(String text) {
        // Matches on exact message content in A's local database.
        android.database.Cursor c = Engine.getInstance().getDatabase().query(com.welravo.instavoice.database.TableName.MessageTable,
                new String[] {"MESSAGE_ID"}, "MSG_CONTENT=?", new String[] {text}, null, null, null);
        try {
            return c.getCount() > 0;
        } finally {
            // The cursor is closed in finally, so it is released even if getCount throws.
            c.close();
        }
    }

    /** the server's push that new messages wait, handed to the app as the system hands it */
    static void push() throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("cmd", "pe").putExtra("events", "2")
                .putExtra("mid", String.valueOf(System.currentTimeMillis()));
        // The service is created and started directly, with start id 1, as the system would start
        // it.
        Robolectric.buildService(com.welravo.instavoice.fcm.FCMService.class, intent).create().startCommand(0, 1);
        StartApp.settle();
    }

    static java.util.List<String> texts(android.app.Activity activity) {
        java.util.List<String> out = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(android.view.View v, java.util.List<String> out) {
        // EditText is a TextView too, so typed input counts; views that are not shown, including
        // children of hidden parents, are left out.
        if (v instanceof android.widget.TextView && v.isShown()) {
            out.add(String.valueOf(((android.widget.TextView) v).getText()));
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
