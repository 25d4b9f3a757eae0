/*
 * Robolectric tests of the message long-press menu and the chat menu in ConversationActivity. The
 * other user acts only through direct server requests made with MessagingTest's helpers. pair
 * signs up both users, has B text A, delivers a push and waits until the text is in A's local
 * database before starting HomeActivity. longPress lays the screen out and opens the menu of the
 * last row; choose clicks the entry whose text matches a string resource. Each test then asks the
 * server whether the action took effect.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** actions on messages inside a conversation; B is driven by plain requests from its own phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageActionsTest {

    /**
     * Static so the counter keeps counting across test methods, since JUnit builds a new instance
     * for each test; starting at 10 keeps the suffix two digits, so the first pair gets 9825000010
     * and 9825000011.
     */
    private static int next = 10;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void permissions() {
        // Reuses MessagingTest's grants so the app's runtime permission checks pass.
        new MessagingTest().permissions();
    }

    /** B and A signed up, B sent A a text, A signed in; returns {B's session, A's session} */
    private String[][] pair(String text) throws Exception {
        TestUsers.signUp("98250000" + (next++));
        // session() reads whoever is signed in now, so B's key and id must be captured before A
        // signs up and replaces them.
        String[] b = MessagingTest.session();
        // The string signUp returns for A is used as the recipient in send.
        String a = TestUsers.signUp("98250000" + (next++));
        String[] me = MessagingTest.session();
        MessagingTest.send(b, a, text);
        MessagingTest.push();
        // Waiting on the local table rather than on the push itself makes sure the text is in A's
        // database before the home screen loads.
        TestUsers.await(() -> MessagingTest.stored(text), "message for A");
        Robolectric.buildActivity(HomeActivity.class).setup();
        StartApp.settle();
        return new String[][] {b, me};
    }

    private static String activities(String[] who) throws Exception {
        // Activities are fetched from id 0, so the whole history comes back; it is turned into one
        // string for contains checks.
        return MessagingTest.post(who, new org.json.JSONObject().put("cmd", "fetch_msg_activities").put("fetch_after_msg_activity_id", 0)).toString();
    }

    /** long-press the last row and returns the menu's options */
    private static ListView longPress(ConversationActivity chat) {
        ListView list = chat.findViewById(R.id.lv_recording_view);
        // The last row is the newest message, which is the one pair just delivered.
        int pos = list.getCount() - 1;
        View root = chat.getWindow().getDecorView();
        // Without an explicit measure and layout the list has no child views, and getChildAt would
        // return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        // getChildAt counts from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos - list.getFirstVisiblePosition()), pos, 0);
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.longPress_LV);
    }

    /**
     * Returns false when no menu entry has that text, so a missing option makes the caller's
     * assertTrue fail instead of throwing.
     */
    private static boolean choose(ConversationActivity chat, int option) throws Exception {
        ListView options = longPress(chat);
        for (int i = 0; i < options.getCount(); i++) {
            if (chat.getString(option).equals(options.getItemAtPosition(i))) {
                // Only the first matching entry is clicked; the method returns right after
                // settling.
                options.performItemClick(null, i, 0);
                StartApp.settle();
                return true;
            }
        }
        return false;
    }

    /** like a received message, then unlike it; B's copy shows the like, then not */
    @Test
    public void likeAndUnlike() throws Exception {
        String[][] s = pair("like me");
        ConversationActivity chat = MessagingTest.chat(s[0]);
        assertTrue(choose(chat, R.string.like_option));
        assertTrue(activities(s[0]).contains("\"activity_type\":\"like\""));
        chat = MessagingTest.chat(s[0]);
        assertTrue(choose(chat, R.string.unlike_option));
        assertTrue(activities(s[0]).contains("\"activity_type\":\"unlike\""));
    }
    /** a text A sent is withdrawn from its long-press menu after confirming; B no longer has it */
    @Test
    public void withdrawSentMessage() throws Exception {
        String[][] s = pair("say something");
        ConversationActivity chat = MessagingTest.chat(s[0]);
        ((android.widget.EditText) chat.findViewById(R.id.textmsg_editText)).setText("oops wrong chat");
        // The reply is typed and sent from A's own chat screen, so it is A's message that gets
        // withdrawn.
        chat.findViewById(R.id.textmsg_iv_enter_btn).performClick();
        StartApp.settle();
        assertTrue(MessagingTest.fetch(s[0]).toString().contains("oops wrong chat"));
        chat = MessagingTest.chat(s[0]);
        assertTrue(choose(chat, R.string.withdraw_option));
        // Withdrawal only happens after the confirmation dialog's positive button.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        assertTrue(!MessagingTest.fetch(s[0]).toString().contains("oops wrong chat"));
    }

    /** the chat menu's block entry blocks B on the server */
    @Test
    public void blockChat() throws Exception {
        String[][] s = pair("spam spam");
        ConversationActivity chat = MessagingTest.chat(s[0]);
        // Calls the options handler with a fake item carrying the block id, so no menu has to be
        // inflated.
        chat.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.block_contact));
        StartApp.settle();
        String blocked = MessagingTest.post(s[1], new org.json.JSONObject().put("cmd", "fetch_blocked_users")).toString();
        // The whole blocked list is the failure message; it must contain B's user id, which is
        // s[0][1].
        assertTrue(blocked, blocked.contains(s[0][1]));
    }
}
