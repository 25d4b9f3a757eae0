/*
 * Robolectric scenario of a signed-up user's home screen, contacts list and typed-number chat, run
 * against the local test server, plus static helpers that HomeActionsTest shares. The home field
 * holds the activity under test and is read by tab and by HomeActionsTest's helpers, screen saves
 * and returns a screen's printed texts, and nextStarted pops started activity intents, which also
 * serves to drain them. Server data is seeded first through MessagingTest posts and leaveVoice,
 * the phone book through ContactsSyncTest, and only then is the home activity built for the
 * receiving user. Singletons such as ChatTilesDataMgr and Engine are read directly to check state.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.chat.ChatsFragment;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** home tabs, contacts, chat with a typed number. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

    @BeforeClass
    public static void server() throws Exception {
        // Once per class, before any sign-up reaches the server.
        TestServer.start();
    }

    @org.junit.Before
    public void permissions() {
        // Installs the fake phone-book provider under the contacts authority and stores it where
        // ContactsSyncTest.addContact writes its rows.
        ContactsSyncTest.book = Robolectric.setupContentProvider(ContactsSyncTest.PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
        // HomeActionsTest calls this method too, so both classes start each test with these
        // permissions granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CALL_PHONE, android.Manifest.permission.RECORD_AUDIO);
    }

    /** a voice message left on a number from another user's device (multipart, as the app uploads voice) */
    static JSONObject leaveVoice(String[] from, String toNumber) throws Exception {
        // Same request shape as HomeActionsTest.leaveVoice, but with duration 3 and a body of
        // 48000 zero bytes, and the whole reply is returned instead of a message id.
        JSONObject req = new JSONObject().put("cmd", "send_voice").put("type", "vsms").put("msg_type", "a").put("msg_format", "opus")
                .put("duration", 3).put("user_secure_key", from[0]).put("iv_user_id", Long.parseLong(from[1])).put("guid", "g" + System.nanoTime())
                .put("contact_ids", new JSONArray().put(new JSONObject().put("type", "iv").put("contact", from[1]))
                        .put(new JSONObject().put("type", "tel").put("contact", toNumber)));
        String boundary = "b" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.url + "/iv").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.setRequestProperty("data", req.toString());
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"voice.iv\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(new byte[48000]);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next() return the whole reply.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    /**
     * Each party is "type:contact" or "type:contact:contact_id", and contact_id is the last
     * segment. Example: "iv:5" gives contact 5 and contact_id 5; "iv:5:919880000002" gives contact
     * 5 and contact_id 919880000002.
     */
    static JSONArray ids(String... parties) throws Exception {
        JSONArray a = new JSONArray();
        for (String p : parties) {
            String[] tc = p.split(":");
            a.put(new JSONObject().put("type", tc[0]).put("contact", tc[1]).put("contact_id", tc[tc.length - 1]));
        }
        return a;
    }

    /**
     * Shared with HomeActionsTest; tab and that class's helpers read it, so each test assigns it
     * before use.
     */
    static HomeActivity home;

    /** the texts a screen shows (and its PNG) */
    static String screen(android.app.Activity activity, int n) throws Exception {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        // Standard output is redirected while StartApp.show runs and restored in finally even if
        // it throws, then the captured text is echoed and returned for assertions.
        System.setOut(new java.io.PrintStream(buf, true, "UTF-8"));
        try {
            StartApp.show(activity, n);
        } finally {
            System.setOut(out);
        }
        System.out.print(buf.toString("UTF-8"));
        return buf.toString("UTF-8");
    }

    static void tab(int position) throws Exception {
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(position).select();
        // Settles after selecting so the tab's fragment has run its work before the test reads it.
        StartApp.settle();
    }

    static Intent nextStarted() {
        // Removes and returns the next started activity intent, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * after sign-in the home screen shows the chat, the missed call (a ring) and the voicemail (a voice message
     * left on the number) that the server holds for the user, each in its tab, and a chat tile opens its conversation.
     * the contacts list shows which phone-book contacts are app users and filters by a typed name; each opening of a
     * contact from it is counted.
     * a typed number of an app user opens a chat, a non-user's offers an invite, an invalid one is refused.
     * (One scenario: the app's singletons and its synced phone book carry over between tests of a class.)
     */
    @Test
    public void homeTabsContactsAndTypedNumber() throws Exception {
        // A signs up first; B signs up after, and its session is taken straight after.
        String a = TestUsers.signUp("9880000001");
        TestUsers.signUp("9880000002");
        String[] b = MessagingTest.session();
        // A text, a ring-type missed call and a voicemail from B are seeded on the server before A
        // signs in.
        MessagingTest.post(b, new JSONObject().put("cmd", "send_text").put("type", "iv").put("msg_type", "t").put("msg_text", "hello A")
                .put("contact_ids", ids("iv:" + b[1], "iv:" + a)));
        MessagingTest.post(b, new JSONObject().put("cmd", "send_mc").put("type", "mc").put("msg_type", "t").put("msg_subtype", "ring")
                .put("contact_ids", ids("iv:" + b[1] + ":919880000002", "tel:919880000001")));
        leaveVoice(b, "919880000001");
        // Bala carries B's number and Deepa a number that never signs up, for the user and
        // non-user checks below.
        ContactsSyncTest.addContact("Bala", "+919880000002");
        ContactsSyncTest.addContact("Deepa", "9880000009");
        // Signing up A again makes A the user the home activity is built for.
        TestUsers.signUp("9880000001");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StartApp.settle();
        StartApp.settle();

        ChatTilesDataMgr tiles = ChatTilesDataMgr.getInstance();
        // The server's items end up in two lists: one hidden tile, B's, and one other tile.
        assertEquals(b[1], ((ConversationBean) tiles.getHiddenTiles().get(0)).receiverId);
        assertEquals(1, tiles.getHiddenTiles().size());
        assertEquals(1, tiles.getOtherTiles().size());
        tab(0);
        // Every tab shows the name Bala, so B's number is shown by its phone-book name.
        assertTrue(screen(home, 0).contains("Bala"));
        tab(1);
        assertTrue(screen(home, 1).contains("Bala"));
        tab(2);
        assertTrue(screen(home, 2).contains("Bala"));
        ChatsFragment chatsTab = null;
        // The last ChatsFragment found is kept.
        for (Object f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatsFragment) {
                chatsTab = (ChatsFragment) f;
            }
        }
        RecyclerView chats = chatsTab.getView().findViewById(R.id.recyclerChatView);
        // Discards any pending start so the next call sees only the tile's click.
        nextStarted();
        chats.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = nextStarted();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        // in the chat the missed call and the voicemail show the caller's number, and a tap on it calls it
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        StartApp.settle();
        screen(chat, 6);
        // Phone permissions are granted before the caller taps, which must start dialer intents.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(com.welravo.instavoice.utility.PermissionUtils.phonePermissions);
        android.widget.ListView rows = chat.findViewById(R.id.lv_recording_view);
        int[][] callers = {{R.id.conversation_fromMissedCallNum, R.id.conversation_fromRTmissedCalltextDate},
                {R.id.conversation_fromVsmsNum, R.id.conversation_fromRTVsmstextDate}};
        for (int i = 0; i < 2; i++) {
            // The last two rows are taken in order; the callers array matches them, ring first.
            android.view.View row = rows.getChildAt(rows.getChildCount() - 2 + i); // the ring, then the voicemail
            assertEquals("+91 98800 00002", ((TextView) row.findViewById(callers[i][1])).getText().toString());
            row.findViewById(callers[i][0]).performClick();
            // The decoded data of the started intent is the tel URI of the formatted number.
            assertEquals("tel:+91 98800 00002", android.net.Uri.decode(shadowOf(chat).getNextStartedActivity().getDataString()));
        }
        // call log access off again: this device has none for the contacts screen below to read
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_CALL_LOG);

        // blocking the chat's sender from its tile tells the server and drops the tile from the chats
        chatsTab.toggleBlock((ConversationBean) tiles.getAllTiles(false).get(0));
        // Blocking is asynchronous, so the test waits for the front end's blocked set before
        // checking.
        TestUsers.await(() -> !Engine.getInstance().getFrontEnd().getBlockedUserIds().isEmpty(), "block");
        StartApp.settle();
        // The server now holds exactly one blocked user for A.
        assertEquals(1, MessagingTest.post(MessagingTest.session(), new JSONObject().put("cmd", "fetch_blocked_users")).getJSONArray("blocked_user_list").length());
        assertTrue(tiles.getAllTiles(false).isEmpty());

        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        StartApp.settle();
        String shown = screen(contacts, 3);
        assertTrue(shown.contains("Bala") && shown.contains("Deepa")); // the friends list holds the phone-book contacts
        ((EditText) contacts.findViewById(R.id.friends_edittext_search)).setText("zz");
        StartApp.settle();
        assertFalse(screen(contacts, 4).contains("Bala"));
        ((EditText) contacts.findViewById(R.id.friends_edittext_search)).setText("Ba");
        StartApp.settle();
        assertTrue(screen(contacts, 5).contains("Bala"));
        // a tap near the found row's right-hand end opens the contact, and each opening is counted
        for (int i = 0; i < 2; i++) {
            int[] at = new int[2];
            // find yields Bala's row; its top edge on screen is read again each round because the
            // list may have changed.
            HomeActionsTest.find(contacts.findViewById(R.id.friends_lv_friends_list), "Bala").getLocationOnScreen(at);
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                // A down and an up at x 650, near the right end of the 720 px width, and 5 px
                // below the row's top form a tap.
                contacts.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 650, at[1] + 5, 0));
            }
            StartApp.settle();
            assertEquals(ConversationActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        // The counter row for A must reach TRACK_COUNT 2 after the two taps, and exactly one such
        // row is expected.
        String counted = "SELECT COUNT(*) FROM TrackContactTable WHERE TRACK_COUNT=2 AND IV_USER_ID=" + Engine.getInstance().getFrontEnd().getIvUserId();
        TestUsers.await(() -> android.database.DatabaseUtils.longForQuery(Engine.getInstance().getDatabase().db, counted, null) == 1, "Bala counted twice");

        Chatwithmobilenumber dialer = Robolectric.buildActivity(Chatwithmobilenumber.class).setup().get();
        StartApp.settle();
        EditText number = dialer.findViewById(R.id.dialerscreen_dialer_et);
        // The two-digit number 12 is refused with a toast and starts nothing; the following
        // nextStarted drains any leftover start.
        number.setText("12");
        dialer.findViewById(R.id.dialerscreen_startchat).performClick();
        assertEquals(dialer.getString(R.string.enter_correct_number), ShadowToast.getTextOfLatestToast());
        nextStarted();
        // B's number, an app user, opens a conversation.
        number.setText("9880000002");
        dialer.findViewById(R.id.dialerscreen_startchat).performClick();
        StartApp.settle();
        open = nextStarted();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        // A fresh dialer is built for Deepa's number, a non-user; its invite button must show a
        // dialog whose title holds the formatted number.
        dialer = Robolectric.buildActivity(Chatwithmobilenumber.class).setup().get();
        ((EditText) dialer.findViewById(R.id.dialerscreen_dialer_et)).setText("9880000009");
        dialer.findViewById(R.id.dialerscreen_invitetext).performClick();
        StartApp.settle();
        android.app.Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite.isShowing());
        assertTrue(((TextView) invite.findViewById(R.id.custom_alert_tittle_main)).getText().toString().contains("98800 00009"));
    }
}
