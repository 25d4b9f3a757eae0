/*
 * Drives the settings, help, feedback, credit and about screens of a signed-up user against the
 * local TestServer. Results are checked on the server, through the same command endpoint the app
 * uses, and again on a freshly built screen. Several tests count "update_settings user=" entries
 * in the server log before and after an action, so only the difference between the two counts
 * matters. post sends commands as the signed-in user, allow answers the last permission dialog,
 * and touch feeds raw gestures to the chat settings slider. Tests call StartApp.settle after
 * actions so the app's background work is done before anything is asserted.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** settings, help, feedback, credits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /** a command sent with the signed-in user's session, as the app sends it */
    static JSONObject post(JSONObject req) throws Exception {
        // Session fields are added only when the caller left them out, so a request can carry
        // another user's key. Otherwise the values come from whichever user the engine currently
        // holds.
        if (!req.has("user_secure_key")) {
            req.put("user_secure_key", Engine.getInstance().getFrontEnd().getUserSecureKey())
                    .put("iv_user_id", Engine.getInstance().getFrontEnd().getIvUserId());
        }
        // The command is posted to the /iv endpoint as one form field, "data", holding the
        // URL-encoded JSON; setDoOutput makes the request a POST.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestServer.url + "/iv").openConnection();
        c.setDoOutput(true);
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(("data=" + java.net.URLEncoder.encode(req.toString(), "UTF-8")).getBytes("UTF-8"));
        }
        // The "\A" delimiter matches only at the start of input, so next() returns the whole body
        // as one token, which is then parsed as a JSON object.
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    /** the user allows what the screen asked for in the system's permission dialog */
    static void allow(android.app.Activity screen) {
        // Only the most recent permission request is answered; when none was recorded, the method
        // does nothing.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        if (asked != null) {
            // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
            // every requested permission is reported as granted.
            int[] granted = new int[asked.requestedPermissions.length];
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
    }

    static void touch(View v, int action, float x) {
        // Down time and event time are the same instant, the y coordinate is fixed at 5 and the
        // metaState is 0, so only x carries a position.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 5, 0));
    }

    /** settings saved while their update was not yet accepted are sent when pending work is synced */
    @Test
    public void pendingSettingsAreSentOnSync() throws Exception {
        TestUsers.signUp("9860000108");
        StartApp.settle();
        long me = Engine.getInstance().getFrontEnd().getIvUserId();
        com.welravo.instavoice.utility.SettingsSupportDao dao = Engine.getInstance().getPermissionHelper();
        // The settings row is written asynchronously after sign-up, so the test waits for it to
        // exist before saving it again.
        TestUsers.await(() -> dao.getUserSettings(me) != null, "settings stored");
        // Writes the stored settings back unchanged with the third argument false, so the only
        // thing under test is whether they are sent later.
        dao.updateUserSettings(me, dao.getUserSettings(me), false);
        // The split length is one more than the number of logged updates. It is taken before the
        // engine event is raised, so the wait below passes only on an update logged after that
        // event.
        int sent = TestServer.log().split("update_settings user=").length;
        Engine.getInstance().addEngineEvent(1, 71, null);
        TestUsers.await(() -> TestServer.log().split("update_settings user=").length > sent, "pending settings sent");
    }

    @Test
    public void recordLengthAndLocationSharingAreKeptAfterRestart() throws Exception {
        TestUsers.signUp("9860000101");
        StartApp.settle();
        // Location permission is granted up front. allow still answers the dialog if the screen
        // asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        UserSettingsActivity hub = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        StartApp.settle();
        // Counted after the hub has settled, so anything the hub sends when it opens is not
        // counted toward the two updates expected below.
        int saved = TestServer.log().split("update_settings user=").length;
        // The click only records the intent, and Robolectric does not start the activity. The test
        // therefore checks the target class and then builds ChatSettingsActivity itself.
        hub.findViewById(R.id.setting_main_view_chat).performClick();
        assertEquals(ChatSettingsActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        ChatSettingsActivity chat = Robolectric.buildActivity(ChatSettingsActivity.class).setup().get();
        StartApp.settle();
        // drag the slider's knob to the middle section: one minute
        View wrapper = chat.findViewById(R.id.setting_chat_slide_wrapper);
        View center = chat.findViewById(R.id.setting_chat_slide_inner_center);
        // The knob gets the down event first, then the wrapper gets down, move and up. The move
        // lands 40 px right of the centre section's midpoint: with that section at left 120 and
        // width 120, x = 120 + 60 + 40 = 220.
        touch(chat.findViewById(R.id.setting_chat_slide_icon), MotionEvent.ACTION_DOWN, 1);
        touch(wrapper, MotionEvent.ACTION_DOWN, 1);
        touch(wrapper, MotionEvent.ACTION_MOVE, center.getLeft() + center.getWidth() / 2f + 40);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the knob is laid out where it was dragged
        touch(wrapper, MotionEvent.ACTION_UP, center.getLeft() + center.getWidth() / 2f + 40);
        ((android.widget.CompoundButton) chat.findViewById(R.id.setting_ll_share_loc_on_off)).setChecked(true);
        allow(chat);
        StartApp.settle();
        // Exactly two updates are expected: one for the recording time and one for location
        // sharing.
        assertEquals(saved + 2, TestServer.log().split("update_settings user=").length);
        // custom_settings comes back as JSON text, so the check is a substring match on that text.
        String custom = post(new JSONObject().put("cmd", "fetch_settings")).getString("custom_settings");
        assertTrue(custom, custom.contains("\"recording_time\":\"1 Min\"") && custom.contains("\"share_location\":true"));
        // A screen built again must read both values back.
        ChatSettingsActivity again = Robolectric.buildActivity(ChatSettingsActivity.class).setup().get();
        StartApp.settle();
        assertEquals("1 Min", ((TextView) again.findViewById(R.id.setting_chat_slide_duration)).getText().toString());
        assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.setting_ll_share_loc_on_off)).isChecked());
    }

    @Test
    public void openingChatSettingsWithSharingOnSavesNothing() throws Exception {
        TestUsers.signUp("9860000108");
        StartApp.settle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        ChatSettingsActivity first = Robolectric.buildActivity(ChatSettingsActivity.class).setup().get();
        StartApp.settle();
        ((android.widget.CompoundButton) first.findViewById(R.id.setting_ll_share_loc_on_off)).setChecked(true);
        allow(first);
        StartApp.settle();
        // Counted after the first screen has saved sharing as on, so any update sent when the
        // second screen opens shows up as a difference.
        int saved = TestServer.log().split("update_settings user=").length;
        ChatSettingsActivity chat = Robolectric.buildActivity(ChatSettingsActivity.class).setup().get();
        StartApp.settle();
        android.widget.CompoundButton share = chat.findViewById(R.id.setting_ll_share_loc_on_off);
        assertTrue(share.isChecked());
        // Opening the screen with sharing already on must send no update.
        assertEquals(saved, TestServer.log().split("update_settings user=").length);
        share.setChecked(false); // off again, as the phone's next user finds it
        StartApp.settle();
    }

    @Test
    public void helpSendsAnEmailRequestTheServerRecords() throws Exception {
        TestUsers.signUp("9860000102");
        StartApp.settle();
        NeedHelpActivity help = Robolectric.buildActivity(NeedHelpActivity.class).setup().get();
        // Opens the email form of the help screen.
        help.findViewById(R.id.needhelp_ll_send_em).performClick();
        ((EditText) help.findViewById(R.id.needhelp_email_subject)).setText("ravi@");
        ((EditText) help.findViewById(R.id.needhelp_email_content)).setText("Voicemail does not ring");
        // The subject field holds the sender address here. The incomplete address is rejected with
        // the sent_email_address toast.
        help.findViewById(R.id.needhelp_btn_send).performClick();
        StartApp.settle();
        assertEquals(help.getString(R.string.sent_email_address), ShadowToast.getTextOfLatestToast());
        ((EditText) help.findViewById(R.id.needhelp_email_subject)).setText("ravi@example.com");
        // With a complete address the send succeeds and the server logs an EMAIL line for it.
        help.findViewById(R.id.needhelp_btn_send).performClick();
        StartApp.settle();
        assertEquals(help.getString(R.string.sent_email), ShadowToast.getTextOfLatestToast());
        assertTrue(TestServer.log().contains("EMAIL from ravi@example.com to support"));
        // The trailing space makes this match only a line logged for the incomplete address, not
        // the complete one, which shares its prefix.
        assertFalse(TestServer.log().contains("EMAIL from ravi@ "));
    }

    @Test
    public void unpaidPurchaseAddsNoCreditsAndHistoryListsWhatTheServerHolds() throws Exception {
        TestUsers.signUp("9860000103");
        StartApp.settle();
        // the store's answer for a purchase that was never paid (purchaseState 1: cancelled)
        com.welravo.instavoice.reqbean.PurchaseCreditsReqBean buy = new com.welravo.instavoice.reqbean.PurchaseCreditsReqBean();
        buy.populateCommonFields(161);
        buy.setUser_secure_key(Engine.getInstance().getFrontEnd().getUserSecureKey());
        buy.setProduct_id(2);
        buy.setPurchase_source("google");
        // The store's answer is passed as JSON text; its purchaseState of 1 is what makes the
        // purchase unpaid.
        buy.setPurchase_app_response(new com.welravo.instavoice.beans.PurchasePojo(new JSONObject().put("orderId", "o-1")
                .put("productId", "credits_200").put("purchaseState", 1).put("purchaseToken", "t-1").toString()));
        com.welravo.instavoice.network.UiEvent event = new com.welravo.instavoice.network.UiEvent();
        event.request = buy;
        // The request rides on a UiEvent handed straight to the engine, without going through the
        // store screens.
        Engine.getInstance().addEngineEvent(1, 161, event);
        StartApp.settle();
        CreditDetailsActivity credits = Robolectric.buildActivity(CreditDetailsActivity.class).setup().get();
        StartApp.settle();
        // vsms_limits is itself a JSON string inside the profile. A limit of 10 after the purchase
        // shows that no credits were added.
        assertEquals(10, new JSONObject(post(new JSONObject().put("cmd", "get_profile_info")).getString("vsms_limits")).getInt("limit"));
        credits.findViewById(R.id.credits_history_tv).performClick();
        // The history screen is built from the intent the credits screen recorded, so that
        // intent's extras reach it.
        PurchaseHistoryActivity history = Robolectric.buildActivity(PurchaseHistoryActivity.class,
                shadowOf(credits).getNextStartedActivity()).setup().get();
        StartApp.settle();
        android.support.v7.widget.RecyclerView list = history.findViewById(R.id.purchase_history_recyclerview);
        // The server holds exactly one purchase, the cancelled one, and it is listed by its
        // product name.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Credits 200", ((TextView) list.getChildAt(0).findViewById(R.id.tv_pur_hist_product_name)).getText().toString());
        // unpaid: the balance after the purchase is the balance before it
        assertFalse(((TextView) list.getChildAt(0).findViewById(R.id.tv_pur_hist_product_amount)).getText().toString().startsWith("-"));
        // A hidden error layout means the history fetch did not fail.
        assertEquals(View.GONE, history.findViewById(R.id.purchase_history_error_layout).getVisibility());
    }

    @Test
    public void voiceBlogIsSavedButAutoPostNeedsAConnectedFacebook() throws Exception {
        TestUsers.signUp("9860000104");
        StartApp.settle();
        ShareSettingsActivity share = Robolectric.buildActivity(ShareSettingsActivity.class).setup().get();
        StartApp.settle();
        // Counted after the screen has opened, so only the toggle below could add an update.
        int updates = TestServer.log().split("update_settings user=").length;
        android.widget.CompoundButton autoFb = share.findViewById(R.id.setting_ll_auto_fb_on_off);
        // Flips whatever the switch currently shows. With no Facebook account connected, it must
        // end up unchecked and send nothing.
        autoFb.setChecked(!autoFb.isChecked());
        StartApp.settle();
        assertFalse(autoFb.isChecked());
        assertEquals(updates, TestServer.log().split("update_settings user=").length);
        ((android.widget.CompoundButton) share.findViewById(R.id.setting_ll_vobolo_on_off)).setChecked(true);
        StartApp.settle();
        String custom = post(new JSONObject().put("cmd", "fetch_settings")).getString("custom_settings");
        assertTrue(custom, custom.contains("\"vb_enable\":true"));
    }

    @Test
    public void analyticsOptInIsReachedFromAboutAndKept() throws Exception {
        // There is no sign-up here, so the choice is checked by reopening the screen, not on the
        // server.
        UserSettingsAboutApp about = Robolectric.buildActivity(UserSettingsAboutApp.class).setup().get();
        about.findViewById(R.id.setting_ll_iv_analytics).performClick();
        android.content.Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(AnalyticsActivity.class.getName(), next.getComponent().getClassName());
        AnalyticsActivity analytics = Robolectric.buildActivity(AnalyticsActivity.class, next).setup().get();
        android.widget.CompoundButton optIn = analytics.findViewById(R.id.setting_ll_analytics_loc_on_off);
        boolean was = optIn.isChecked();
        // Toggled from its current state, so the test does not depend on what an earlier run left
        // behind; the new screen must show the flipped value.
        optIn.setChecked(!was);
        AnalyticsActivity again = Robolectric.buildActivity(AnalyticsActivity.class).setup().get();
        assertEquals(!was, ((android.widget.CompoundButton) again.findViewById(R.id.setting_ll_analytics_loc_on_off)).isChecked());
    }

    @Test
    public void allInOneScreenSavesThePickedRecordTime() throws Exception {
        TestUsers.signUp("9860000105");
        StartApp.settle();
        SettingsActivity all = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        StartApp.settle();
        all.findViewById(R.id.settings_ll_max_recrd_time_select).performClick();
        android.widget.ListView options = all.findViewById(R.id.settings_listview);
        // pick stays -1 if no option reads "30 sec"; if several do, the last match is kept.
        int pick = -1;
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if ("30 sec".equals(String.valueOf(options.getAdapter().getItem(i)))) {
                pick = i;
            }
        }
        // The shadow's item click goes through the list's click listener, as a tap would.
        shadowOf(options).performItemClick(pick);
        StartApp.settle();
        String custom = post(new JSONObject().put("cmd", "fetch_settings")).getString("custom_settings");
        assertTrue(custom, custom.contains("\"recording_time\":\"30 sec\""));
    }

    @Test
    public void recordTimeListClosesWithTheCross() throws Exception {
        TestUsers.signUp("9860000108");
        StartApp.settle();
        SettingsActivity all = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        StartApp.settle();
        all.findViewById(R.id.settings_ll_max_recrd_time_select).performClick();
        assertEquals(View.VISIBLE, all.findViewById(R.id.settings_listview).getVisibility());
        // The left button closes the list but leaves the activity open.
        all.findViewById(R.id.settings_ll_left_btn).performClick();
        assertEquals(View.GONE, all.findViewById(R.id.settings_listview).getVisibility());
        assertFalse(all.isFinishing());
    }

    @Test
    public void feedbackOpensTheChatWithTheSupportTeam() throws Exception {
        TestUsers.signUp("9860000106");
        StartApp.settle();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        StartApp.settle();
        feedback.findViewById(R.id.feedback_ll_send_iv_msg).performClick();
        android.content.Intent next = shadowOf(feedback).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, next).setup().get();
        StartApp.settle();
        assertFalse(chat.isFinishing());
        // The support contacts come from the stored user settings. The one in category IVFeedback
        // must be the receiver of the conversation the chat screen opened.
        com.welravo.instavoice.beans.SupportContactBean feedbackTeam = null;
        for (com.welravo.instavoice.beans.SupportContactBean c : Engine.getInstance().getContactEngine().getUserSettings().getSupportContact()) {
            if ("IVFeedback".equals(c.getSupportCatID())) {
                feedbackTeam = c;
            }
        }
        assertEquals(feedbackTeam.getContactId(), Engine.getInstance().getChatEngine().getCurrentConversation().getReceiverId());
    }

    @Test
    public void helpAndFeedbackFromAboutOpenTheChatWithOrWithoutStorage() throws Exception {
        TestUsers.signUp("9860000107");
        StartApp.settle();
        String[] storage = com.welravo.instavoice.utility.PermissionUtils.storagePermissions;
        // First pass: storage permissions are granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        UserSettingsAboutApp granted = Robolectric.buildActivity(UserSettingsAboutApp.class).setup().get();
        StartApp.settle();
        granted.findViewById(R.id.setting_ll_iv_help).performClick();
        String support = null;
        // Each contact in category IVSupport replaces support, and any other contact leaves it
        // unchanged, so the last match wins.
        for (com.welravo.instavoice.beans.SupportContactBean c : Engine.getInstance().getContactEngine().getUserSettings().getSupportContact()) {
            support = "IVSupport".equals(c.getSupportCatID()) ? c.getContactId() : support;
        }
        // Checked before the chat screen is built, so the conversation is the one the help row
        // itself set.
        assertEquals(support, Engine.getInstance().getChatEngine().getCurrentConversation().getReceiverId());
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, shadowOf(granted).getNextStartedActivity()).setup().get();
        StartApp.settle();
        assertFalse(chat.isFinishing());

        // Second pass: with storage denied, both the help row and the feedback row must still
        // start the chat screen, and it must be buildable.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        UserSettingsAboutApp refused = Robolectric.buildActivity(UserSettingsAboutApp.class).setup().get();
        for (int row : new int[] {R.id.setting_ll_iv_help, R.id.setting_ll_iv_feedback}) {
            refused.findViewById(row).performClick();
            android.content.Intent next = shadowOf(refused).getNextStartedActivity();
            assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
            Robolectric.buildActivity(ConversationActivity.class, next).setup();
            StartApp.settle();
        }
    }
}
