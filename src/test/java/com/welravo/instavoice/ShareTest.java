/*
 * Exercises sharing from and into the app on Robolectric against the local TestServer. It covers
 * forwarding a received text to app contacts, sending it to the system share sheet, Facebook or
 * the user's blog, taking in text and photos that other apps share, and inviting Facebook friends.
 * Before each test, freshUser clears app state and installs fake content providers. users() then
 * signs up the sender and the friends, and finally A, who stays signed in. The helpers drive the
 * long-press menu, the share-grid popup and the contact picker. Outcomes are checked through
 * messages fetched for other users, server pages, the server log and toasts.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.PermissionUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** forward a message to app contacts, share it outside or on a wall, take in what other apps share, invite Facebook friends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareTest {

    /**
     * Running suffix for phone numbers. It keeps counting across tests, so each sign-up in a run
     * gets a number not used before.
     */
    private static int next = 1000;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void freshUser() {
        // Config and engine data are cleared so no test starts with the previous test's user or
        // messages.
        AppConfig.resetInstance();
        Engine.getInstance().clearAllData();
        // A new PhoneBook provider is registered under the contacts authority and stored where
        // ContactsSyncTest keeps it, so contacts from an earlier test do not carry over.
        ContactsSyncTest.book = Robolectric.setupContentProvider(ContactsSyncTest.PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.allPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA, android.Manifest.permission.CALL_PHONE);
        // The same fake provider answers both call log and media store queries.
        Robolectric.setupContentProvider(DeviceProvider.class, android.provider.CallLog.AUTHORITY);
        Robolectric.setupContentProvider(DeviceProvider.class, android.provider.MediaStore.AUTHORITY);
        // Code that checks the external storage state sees it as mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /** The device's call log (no calls) and media store (the photos in FILES, by their content URI). */
    public static class DeviceProvider extends android.content.ContentProvider {
        /**
         * Maps a content URI string to a file path and is filled by photo(). Because the map is
         * static, entries outlive a test, and reusing an index overwrites the earlier path.
         */
        static final java.util.Map<String, String> FILES = new java.util.HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
            // A null projection falls back to call-log style columns. A URI with no entry gives an
            // empty cursor, so the call log reads as having no calls; a registered URI gives one
            // row holding the file path.
            android.database.MatrixCursor c = new android.database.MatrixCursor(columns != null ? columns : new String[] {"number", "type", "date"});
            if (FILES.containsKey(uri.toString())) {
                c.addRow(new Object[] {FILES.get(uri.toString())});
            }
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /** a photo in the phone's gallery */
    private static android.net.Uri photo(int n, int w, int h) throws Exception {
        java.io.File jpg = java.io.File.createTempFile("gallery", ".jpg");
        java.nio.file.Files.write(jpg.toPath(), PhotoTest.jpeg(w, h));
        android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/" + n);
        DeviceProvider.FILES.put(uri.toString(), jpg.getPath());
        return uri;
    }

    /** the newest photo a user's phone fetches, waited for while the app sends */
    private static org.json.JSONObject lastPhoto(String[] who) throws Exception {
        // Up to ten rounds, each of which fetches the user's messages, scans them newest first for
        // content type "i" and settles the app before retrying. After ten misses the method fails.
        for (int i = 0; i < 10; i++) {
            org.json.JSONArray msgs = MessagingTest.fetch(who).getJSONArray("msgs");
            for (int j = msgs.length() - 1; j >= 0; j--) {
                if ("i".equals(msgs.getJSONObject(j).getString("msg_content_type"))) {
                    return msgs.getJSONObject(j);
                }
            }
            StartApp.settle();
        }
        throw new AssertionError("no photo");
    }

    /** B, who sends A a text, and friends Friend0, Friend1 ... (app users in A's phone book); A signed in and synced. {B, Friend0, ...} */
    private static String[][] users(int friends, String text) throws Exception {
        return users("980500", friends, text);
    }

    private static String[][] users(String area, int friends, String text) throws Exception {
        // s[0] is B and s[1..] are the friends. With area "980500", the counter at 1000 and two
        // friends: B is 9805001000, Friend0 9805001001, Friend1 9805001002 and A 9805001003.
        String[][] s = new String[friends + 1][];
        for (int i = 0; i <= friends; i++) {
            String number = area + (next++);
            TestUsers.signUp(number);
            // The session is captured right after each sign-up, while that user is the current
            // one.
            s[i] = MessagingTest.session();
            if (i > 0) {
                // Friends are added to A's phone book under their own number with +91 in front.
                ContactsSyncTest.addContact("Friend" + (i - 1), "+91" + number);
            }
        }
        // A is signed up last, which leaves A as the engine's user for the rest of the test.
        String a = TestUsers.signUp(area + (next++));
        if (text != null) {
            // Sent from B's session and pushed; the test then waits until the text is stored on
            // A's phone.
            MessagingTest.send(s[0], a, text);
            MessagingTest.push();
            TestUsers.await(() -> MessagingTest.stored(text), "message for A");
        }
        // Opening the home screen and settling lets A's side catch up before the test continues.
        Robolectric.buildActivity(HomeActivity.class).setup();
        StartApp.settle();
        return s;
    }

    /** A's conversation with B, opened from its tile */
    private static ConversationActivity open(String[] b) throws Exception {
        ConversationActivity chat = MessagingTest.chat(b);
        StartApp.show(chat, 1);
        return chat;
    }

    /** the last row long-pressed and the given option chosen */
    private static ConversationActivity longPress(ConversationActivity chat, int option) throws Exception {
        ListView list = chat.findViewById(R.id.lv_recording_view);
        int last = list.getCount() - 1;
        // The long-click listener is called directly, with a freshly built view of the last row,
        // which is the newest message.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(last, null, list), last, 0);
        ListView menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.longPress_LV);
        // The option is looked up by its text among the first two menu entries only, and the entry
        // at that position is clicked.
        int at = java.util.Arrays.asList(menu.getAdapter().getItem(0), menu.getAdapter().getItem(1)).indexOf(chat.getString(option));
        menu.performItemClick(null, at, 0);
        StartApp.settle();
        return chat;
    }

    /** taps the contact rows with these names, then "send" */
    private static void pickAndSend(ShareMsgActivity share, String... names) throws Exception {
        ListView list = share.findViewById(R.id.invite_frnd_listview);
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                // Every row whose name matches exactly is tapped once. With no names, only send is
                // pressed, which is how the empty-selection toast is reached.
                if (((TextView) row.findViewById(R.id.invitefrndlist_tv_friend_name)).getText().toString().equals(name)) {
                    list.performItemClick(row, i, 0);
                }
            }
        }
        share.findViewById(R.id.invite_frnd_btn_invite).performClick();
        StartApp.settle();
    }

    /** a received text forwarded through "share via app" to two app contacts reaches both; nothing picked sends nothing */
    @Test
    public void forwardToTwoAppContacts() throws Exception {
        String[][] s = users(2, "pass it on");
        ConversationActivity chat = longPress(open(s[0]), R.string.share_via_instavioce);
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(ShareMsgActivity.class.getName(), next.getComponent().getClassName());
        ShareMsgActivity share = Robolectric.buildActivity(ShareMsgActivity.class, next).setup().get();
        StartApp.settle();
        StartApp.show(share, 0);
        // Send with nobody picked.
        pickAndSend(share);
        assertEquals(share.getString(R.string.plz_select_frnd_to_share_selected_msg), ShadowToast.getTextOfLatestToast());
        pickAndSend(share, "Friend0", "Friend1");
        assertTrue(MessagingTest.fetch(s[1]).toString().contains("pass it on"));
        assertTrue(MessagingTest.fetch(s[2]).toString().contains("pass it on"));
    }

    /** the share grid of the last row's "share" option */
    private static android.widget.GridView shareGrid(ConversationActivity chat) throws Exception {
        longPress(chat, R.string.share_on_social_network);
        // The grid lives in the latest popup window the long-press option opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_gridView);
    }

    private static void tap(android.widget.GridView grid, int cell) throws Exception {
        // A view for the cell is built from the adapter and passed along with its position.
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, 0);
        StartApp.settle();
    }

    /** a text goes to the system share sheet; Facebook asks to connect first; with blogs on it is posted to A's blog */
    @Test
    public void shareOutsideAndOnTheBlog() throws Exception {
        String[][] s = users(0, "share me");
        // Cell 0 hands the text to the system share sheet. The conversation is reopened and
        // long-pressed again before each later tap.
        tap(shareGrid(open(s[0])), 0);
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("share me", send.getStringExtra(Intent.EXTRA_TEXT));
        // Cell 1 is Facebook, which answers with a toast while no account is connected.
        tap(shareGrid(open(s[0])), 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fb_not_connected), ShadowToast.getTextOfLatestToast());
        ShareSettingsActivity settings = Robolectric.buildActivity(ShareSettingsActivity.class).setup().get();
        StartApp.settle();
        ((android.widget.CompoundButton) settings.findViewById(R.id.setting_ll_vobolo_on_off)).setChecked(true);
        // With blogs turned on in the share settings, cell 3 posts the text, and the server's list
        // of A's blog posts must contain it.
        StartApp.settle();
        tap(shareGrid(open(s[0])), 3);
        String blog = MessagingTest.post(s[0], new org.json.JSONObject().put("cmd", "fetch_iv_user_vobolos")
                .put("user_id", Engine.getInstance().getFrontEnd().getIvUserId())).toString();
        assertTrue(blog, blog.contains("share me"));
    }

    /** with Facebook connected per the app's settings the post reaches the server, which (not connected there) refuses; the screen says so */
    @Test
    public void facebookPostRefusedByTheServerIsReported() throws Exception {
        String[][] s = users(0, "post me");
        android.widget.GridView grid = shareGrid(open(s[0]));
        // The engine event marks Facebook connected only inside the app; the server still refuses
        // the post, and the screen shows its refusal toast.
        Engine.getInstance().addEngineEvent(1, 32, null); // the connect page reported success
        StartApp.settle();
        assertTrue(Engine.getInstance().getFrontEnd().isFacebookConnected());
        tap(grid, 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.auth_error) + " "
                + RuntimeEnvironment.getApplication().getString(R.string.fb_account), ShadowToast.getTextOfLatestToast());
    }

    /** a page of the server, loaded as a browser loads it */
    private static String page(String url) throws Exception {
        // The whole response body is read and decoded as UTF-8.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** the Facebook row of the share settings tapped and its dialog confirmed */
    private static void tapFacebook(ShareSettingsActivity settings) throws Exception {
        // Used both to connect and to disconnect: the Facebook row is tapped and the confirmation
        // dialog's positive button pressed.
        settings.findViewById(R.id.setting_ll_fb_friend_on_off).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
    }

    /** the server's connect page the screen opened, loaded as a browser loads it, until the app sees the account linked and closes it */
    private static WebViewActivity connectPage(android.app.Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        // The WebView is the first child of the content view, and the URL it last loaded must be
        // the server's connect page.
        android.webkit.WebView view = (android.webkit.WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith(TestServer.url + "/connect/fb/"));
        // The page is fetched over HTTP as a browser would fetch it. onPageFinished is then called
        // by hand, because the Robolectric WebView does not run page loads. The test waits until
        // the app finishes the screen.
        assertTrue(page(url).contains("Facebook"));
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        TestUsers.await(web::isFinishing, "connect page closed");
        return web;
    }

    /** once A connects Facebook, the friends listed are the two other users connected there; an invite to one reaches the server */
    @Test
    public void facebookFriendsListedAndOneInvited() throws Exception {
        String[][] s = users("980800", 1, null);
        // B and Friend0 each get the screen name "Fb " plus the second element of their session,
        // and each opens the connect page under that value.
        for (String[] friend : s) { // each on their own phone: a name, then Facebook connected
            MessagingTest.post(friend, new org.json.JSONObject().put("cmd", "update_profile_info").put("screen_name", "Fb " + friend[1]));
            page(TestServer.url + "/connect/fb/" + friend[1]);
        }
        org.robolectric.android.controller.ActivityController<InviteFacebookFriendsActivity> screen =
                Robolectric.buildActivity(InviteFacebookFriendsActivity.class).setup();
        screen.get().findViewById(R.id.invite_frnd_btn_fb).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        // A connects here, through the screen's own connect page.
        connectPage(screen.get());
        // Pausing and resuming lets the screen reload once the connect page has closed.
        screen.pause().resume();
        ListView list = screen.get().findViewById(R.id.invite_frnd_listview);
        TestUsers.await(() -> list.getAdapter().getCount() >= 2, "friends listed");
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.invitefrndlist_tv_friend_name)).getText().toString());
        }
        // Both other users must be listed under their screen names.
        assertTrue(names.toString(), names.contains("Fb " + s[0][1]) && names.contains("Fb " + s[1][1]));
        int at = names.indexOf("Fb " + s[1][1]);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
        screen.get().findViewById(R.id.invite_frnd_btn_invite).performClick();
        StartApp.settle();
        // The server log must hold an invite line addressed to Friend0.
        org.junit.Assert.assertNotNull(TestServer.logged("FB invite to " + s[1][1] + " from", ""));
        ListView again = Robolectric.buildActivity(InviteFacebookFriendsActivity.class).setup().get().findViewById(R.id.invite_frnd_listview);
        assertEquals(names.size(), again.getAdapter().getCount()); // opened again, the stored friends are listed
    }

    /** Facebook connected from the share settings through the server's connect page; a post then reaches A's wall; once disconnected the post is refused */
    @Test
    public void connectFacebookThenPostThenDisconnect() throws Exception {
        String[][] s = users("980700", 0, "to my wall");
        // This is A's session, since A signed up last.
        String[] a = MessagingTest.session();
        org.robolectric.android.controller.ActivityController<ShareSettingsActivity> screen = Robolectric.buildActivity(ShareSettingsActivity.class).setup();
        StartApp.settle();
        tapFacebook(screen.get());
        WebViewActivity web = connectPage(screen.get());
        StartApp.show(screen.pause().resume().get(), 3);
        // Once connected, the Facebook row offers to disconnect.
        assertEquals(web.getString(R.string.fb_tw_disconnect), ((TextView) screen.get().findViewById(R.id.setting_tv_fb_connect)).getText().toString());
        tap(shareGrid(open(s[0])), 1);
        String wall = TestServer.url + "/wall/fb/" + a[1];
        // Errors while fetching the wall count as "not posted yet", so the wait retries.
        TestUsers.await(() -> { try { return page(wall).contains("to my wall"); } catch (Exception e) { return false; } }, "post on the wall");
        tapFacebook(screen.get());
        // After the second tapFacebook, the server must report the account as not connected.
        assertTrue(!MessagingTest.post(a, new org.json.JSONObject().put("cmd", "fetch_settings")).getBoolean("fb_connected"));
        tap(shareGrid(open(s[0])), 1);
        assertEquals(web.getString(R.string.fb_not_connected), ShadowToast.getTextOfLatestToast());
    }

    /** with auto-post on, disconnecting Facebook leaves the auto-post switch off */
    @Test
    public void autoPostSwitchIsOffOnceFacebookIsDisconnected() throws Exception {
        users("980900", 0, null);
        org.robolectric.android.controller.ActivityController<ShareSettingsActivity> screen = Robolectric.buildActivity(ShareSettingsActivity.class).setup();
        StartApp.settle();
        tapFacebook(screen.get());
        connectPage(screen.get());
        screen.pause().resume();
        StartApp.settle();
        android.widget.CompoundButton autoFb = screen.get().findViewById(R.id.setting_ll_auto_fb_on_off);
        // Auto-post can stay on only while Facebook is connected; disconnecting below must switch
        // it off.
        autoFb.setChecked(true);
        StartApp.settle();
        assertTrue(autoFb.isChecked());
        tapFacebook(screen.get());
        org.junit.Assert.assertFalse(autoFb.isChecked());
    }

    /** the file the share sheet was handed, after a tap on the grid's first cell */
    private static java.io.File shared(ConversationActivity chat, String type) throws Exception {
        tap(shareGrid(chat), 0);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, send.getType());
        Object stream = send.getExtras().get(Intent.EXTRA_STREAM);
        // EXTRA_STREAM is either a single Uri or a list of them. In the list case the first one is
        // taken, and its path is read as a local file.
        return new java.io.File((stream instanceof java.util.List ? (android.net.Uri) ((java.util.List<?>) stream).get(0) : (android.net.Uri) stream).getPath());
    }

    /** a received photo and voice message, once on the phone, go to the share sheet as an image and a WAV file; before the voice is downloaded it says it is not there */
    @Test
    public void photoAndVoiceGoToTheShareSheetAsFiles() throws Exception {
        // VoiceMessageTest's setup runs before any users exist, so its preparation is in place for
        // the voice part.
        new VoiceMessageTest().setUp();
        String[][] s = users(0, "a photo next");
        String a = Engine.getInstance().getFrontEnd().getIvUserIdStr();
        TestUsers.onWifi();
        PhotoTest.sendPhoto(s[0], a, PhotoTest.jpeg(80, 60));
        MessagingTest.push();
        ConversationActivity chat = open(s[0]);
        // Clicking the newest row, the photo, gets it onto the phone before it is shared.
        chat.handleMessageClick(((ListView) chat.findViewById(R.id.lv_recording_view)).getCount() - 1);
        StartApp.settle();
        // More than 100 bytes shows that actual image data was handed over.
        assertTrue(shared(chat, "image/*").length() > 100);
        long id = VoiceMessageTest.sendVoice(s[0], a);
        MessagingTest.push();
        chat = open(s[0]);
        tap(shareGrid(chat), 0);
        // Before the voice message is downloaded, sharing it shows the file_not_present_locally
        // toast.
        assertEquals(chat.getString(R.string.file_not_present_locally), ShadowToast.getTextOfLatestToast());
        VoiceMessageTest.rowView(chat, id, R.id.iv_play_pause_img_btn).performClick();
        // Pressing play requests AudioDownloadService. The test builds that service with the
        // intent it was started with, runs one start command, and waits for playback to begin.
        Robolectric.buildService(com.welravo.instavoice.service.AudioDownloadService.class,
                VoiceMessageTest.started(com.welravo.instavoice.service.AudioDownloadService.class)).create().startCommand(0, 1);
        TestUsers.await(() -> com.welravo.instavoice.utility.AudioPlayer.playingPath != null, "playback");
        // A canonical WAV header is 44 bytes, so a longer file holds audio samples.
        assertTrue(shared(chat, "audio/wav").length() > 44);
    }

    /** a text another app shares is sent to the two app contacts picked; with none picked it asks for one */
    @Test
    public void textFromAnotherAppSentToTwoContacts() throws Exception {
        String[][] s = users(2, null);
        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "seen this?")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest must route a plain-text ACTION_SEND aimed at this package to
        // ShareMsgActivity.
        assertEquals(ShareMsgActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(shared, 0).activityInfo.name);
        ShareMsgActivity share = Robolectric.buildActivity(ShareMsgActivity.class, shared).setup().get();
        StartApp.settle();
        pickAndSend(share);
        // Arriving from another app, an empty selection gives select_friend rather than the
        // forwarding toast.
        assertEquals(share.getString(R.string.select_friend), ShadowToast.getTextOfLatestToast());
        pickAndSend(share, "Friend0", "Friend1");
        assertTrue(MessagingTest.fetch(s[1]).toString().contains("seen this?"));
        assertTrue(MessagingTest.fetch(s[2]).toString().contains("seen this?"));
    }

    /** one photo shared from the gallery goes to one contact through the send-media screen; two photos go straight to two */
    @Test
    public void photosFromTheGallerySentToOneAndToTwoContacts() throws Exception {
        String[][] s = users(2, null);
        // Two photos with swapped dimensions, registered under media ids 1 and 2.
        android.net.Uri[] uris = {photo(1, 64, 48), photo(2, 48, 64)};
        Intent one = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uris[0]);
        ShareMsgActivity share = Robolectric.buildActivity(ShareMsgActivity.class, one).setup().get();
        StartApp.settle();
        pickAndSend(share, "Friend0");
        // A single shared photo continues to SendMediaActivity, flagged as a share.
        Intent media = shadowOf(share).getNextStartedActivity();
        assertEquals(SendMediaActivity.class.getName(), media.getComponent().getClassName());
        assertTrue(media.getBooleanExtra("is_sharing", false));
        SendMediaActivity send = Robolectric.buildActivity(SendMediaActivity.class, media).setup().get();
        StartApp.settle();
        StartApp.show(send, 2);
        send.findViewById(R.id.send_media_send).performClick();
        StartApp.settle();
        // msg_content is JSON text, and Friend0's newest photo message must carry exactly one
        // image in its img array.
        assertEquals(1, new org.json.JSONObject(lastPhoto(s[1]).getString("msg_content")).getJSONArray("img").length());
        Intent two = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new java.util.ArrayList<>(java.util.Arrays.asList(uris)));
        share = Robolectric.buildActivity(ShareMsgActivity.class, two).setup().get();
        StartApp.settle();
        // Several photos are sent straight from the picker; Friend1's newest photo message holds
        // both images.
        pickAndSend(share, "Friend0", "Friend1");
        assertEquals(2, new org.json.JSONObject(lastPhoto(s[2]).getString("msg_content")).getJSONArray("img").length());
    }
}
