/*
 * Robolectric tests that drive the home activity of a user signed up against a local test server,
 * covering chat tiles, voicemail playback, the floating menu, the side drawer, deep links and the
 * in-call bar. Each test seeds server data through TestUsers and MessagingTest, builds
 * HomeActivity into the static HomeTest.home, then settles, lays out and taps views and checks
 * started intents, server replies and the Engine front end. The fragment, tile, layout and frame
 * helpers all read HomeTest.home, so a test must assign it before calling them. The voice and
 * leaveVoice helpers build a one-second tone, encode it and upload it as a multipart voice
 * message.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.chat.ChatsFragment;
import com.welravo.instavoice.chat.VoiceMailFragment;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.reachme.activity.InComingCallActivity;
import com.welravo.reachme.service.VoipService;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** hide/unblock from the Chats tab, voicemail playback, the floating menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeActionsTest {

    /**
     * Runs once before any test of the class, so TestServer.url is ready for the sign-ups and for
     * the upload in leaveVoice.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @org.junit.Before
    public void permissions() {
        // Reuses HomeTest's per-test setup, which installs the fake phone-book provider and grants
        // permissions through static state, so a throwaway instance is enough.
        new HomeTest().permissions();
    }

    /**
     * Scans the fragments attached to HomeTest.home and returns the first one of the requested
     * type, or null; callers dereference the result directly, so the tab must already have been
     * created.
     */
    static <T> T fragment(Class<T> type) {
        for (Fragment f : HomeTest.home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Lays out the window first so the RecyclerView binds its view holders; a position that is not
     * laid out gives a null holder and this line then throws.
     */
    static View tile(RecyclerView list, int position) {
        layout();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void layout() {
        View root = HomeTest.home.getWindow().getDecorView();
        // Exact 720 by 1280 pixel specs match the qualifiers w360dp-h640dp at xhdpi, where density
        // 2 gives 360 × 2 = 720 and 640 × 2 = 1280.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** the screen drawn after a while, as the display draws it: the drawer's slide runs to its end */
    static void frame() throws Exception {
        // Settle, lay out, draw into a throwaway bitmap of window size and settle again, so
        // anything queued by measuring or drawing is run before the test looks at the views.
        StartApp.settle();
        layout();
        HomeTest.home.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888)));
        StartApp.settle();
    }

    static String receiver(int position) {
        // Reads the receiver of the tile at the given position in the list as getAllTiles(false)
        // returns it; the cast expects a ConversationBean there.
        return ((ConversationBean) ChatTilesDataMgr.getInstance().getAllTiles(false).get(position)).receiverId;
    }

    /** a chat tile's drawer hides the tile; a tile blocked from its drawer is unblocked again from the Chats tab */
    @Test
    public void hideAndUnblockChats() throws Exception {
        // Each session is taken straight after its own sign-up, and A signs up last, right before
        // the home activity is built for that user.
        TestUsers.signUp("9885000002");
        String[] b = MessagingTest.session();
        TestUsers.signUp("9885000003");
        String[] c = MessagingTest.session();
        String a = TestUsers.signUp("9885000001");
        MessagingTest.send(b, a, "from B");
        MessagingTest.send(c, a, "from C");
        MessagingTest.push();
        // Waits until both messages are stored, so the Chats tab starts with exactly two tiles,
        // one per sender.
        TestUsers.await(() -> MessagingTest.stored("from B") && MessagingTest.stored("from C"), "messages for A");
        HomeTest.home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StartApp.settle();
        HomeTest.tab(2);
        ChatTilesDataMgr tiles = ChatTilesDataMgr.getInstance();
        assertEquals(2, tiles.getAllTiles(false).size());
        ChatsFragment chatsTab = fragment(ChatsFragment.class);
        RecyclerView list = chatsTab.getView().findViewById(R.id.recyclerChatView);

        // The receiver is read before hiding because position 0 holds a different tile afterwards.
        String hidden = receiver(0);
        // A long click opens the tile's drawer, and a fresh tile() call re-lays out the list so
        // the drawer's button can be found and clicked.
        tile(list, 0).performLongClick();
        tile(list, 0).findViewById(R.id.withdrawCloseBT).performClick();
        StartApp.settle();
        assertTrue(Engine.getInstance().getFrontEnd().getHiddenUserIds().contains(hidden));
        assertEquals(1, tiles.getAllTiles(false).size());

        // The remaining tile is kept because the list is empty once it is blocked, and toggleBlock
        // later needs the bean.
        ConversationBean other = (ConversationBean) tiles.getAllTiles(false).get(0);
        tile(list, 0).performLongClick();
        tile(list, 0).findViewById(R.id.deleteLeaveBlockBT).performClick();
        // Blocking completes asynchronously, so the test waits for the front end's blocked set to
        // hold the receiver before checking the list.
        TestUsers.await(() -> Engine.getInstance().getFrontEnd().getBlockedUserIds().contains(other.receiverId), "block");
        StartApp.settle();
        assertTrue(tiles.getAllTiles(false).isEmpty());
        // Unblocking goes straight through the fragment's toggleBlock with the saved bean.
        chatsTab.toggleBlock(other);
        TestUsers.await(() -> Engine.getInstance().getFrontEnd().getBlockedUserIds().isEmpty(), "unblock");
        StartApp.settle();
        // Confirms on the server side, through a new session, that the blocked list is now empty.
        assertEquals(0, MessagingTest.post(MessagingTest.session(), new JSONObject().put("cmd", "fetch_blocked_users")).getJSONArray("blocked_user_list").length());
        assertEquals(other.receiverId, receiver(0));
        // Saves the screen as number 0.
        HomeTest.screen(HomeTest.home, 0);
    }

    /** play on a voicemail tile downloads the voice from the media server, the audio player plays it and the caller's phone sees it heard */
    @Test
    public void playVoicemail() throws Exception {
        // Every MediaPlayer source reports a 1000 ms duration and no preparation delay, so
        // playback can run to its end under Robolectric.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // The static path is reset so the wait below sees only this test's playback.
        com.welravo.instavoice.utility.AudioPlayer.playingPath = null;
        // User 11 signs up, then user 12 signs up and leaves the voice on 11's number with the 91
        // prefix, and 11 signs up again so the home screen is built for the receiver.
        TestUsers.signUp("9885000011");
        TestUsers.signUp("9885000012");
        String[] b = MessagingTest.session();
        long id = leaveVoice(b, "919885000011");
        TestUsers.signUp("9885000011");
        // the app's screens were hidden; they come back with the home screen
        RuntimeEnvironment.getApplication().onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        HomeTest.home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StartApp.settle();
        MessagingTest.push();
        // Waits until getHiddenTiles holds exactly one entry, which this test treats as the
        // voicemail tile.
        TestUsers.await(() -> ChatTilesDataMgr.getInstance().getHiddenTiles() != null && ChatTilesDataMgr.getInstance().getHiddenTiles().size() == 1, "voicemail tile");
        HomeTest.tab(0);
        RecyclerView list = fragment(VoiceMailFragment.class).getView().findViewById(R.id.misscall_recyclerView);
        HomeTest.screen(HomeTest.home, 1);
        // Drains the services started so far, so the next started service checked below is the one
        // triggered by the play button.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        tile(list, 0).findViewById(R.id.iv_play_pause_img_btn).performClick();
        android.content.Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(com.welravo.instavoice.service.AudioDownloadService.class.getName(), download.getComponent().getClassName());
        // Started services do not run by themselves under Robolectric; the captured intent is used
        // to create the download service and deliver one start command with flags 0 and start id
        // 1.
        Robolectric.buildService(com.welravo.instavoice.service.AudioDownloadService.class, download).create().startCommand(0, 1);
        // the decoded voice is handed to the player, which plays it to its end (the bar's progress runs out)
        TestUsers.await(() -> com.welravo.instavoice.utility.AudioPlayer.playingPath != null, "playback");
        assertTrue(com.welravo.instavoice.utility.AudioPlayer.playingPath.endsWith(".wav"));
        // More than 44 bytes, the header size of a plain PCM WAV like the one built in voice(),
        // means the played file holds sample data.
        assertTrue(new java.io.File(com.welravo.instavoice.utility.AudioPlayer.playingPath).length() > 44);
        StartApp.settle();
        // Checks on the sender's side that the message is marked as heard once.
        VoiceMessageTest.heardOnce(b, id);
        HomeTest.screen(HomeTest.home, 2);
    }

    /** the floating menu's buttons open invite, chat with a number and new group; its menu button, when open, the contacts */
    @Test
    public void floatingMenu() throws Exception {
        TestUsers.signUp("9885000021");
        HomeTest.home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StartApp.settle();
        // Drains the activities started during setup, so each nextStarted below belongs to a
        // click.
        while (HomeTest.nextStarted() != null) {
        }
        // The two arrays are parallel: button i is expected to start screen i.
        int[] buttons = {R.id.fab1, R.id.fab2, R.id.fab3};
        Class<?>[] screens = {InviteFriendsActivity.class, Chatwithmobilenumber.class, CreateGroupActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            HomeTest.home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), HomeTest.nextStarted().getComponent().getClassName());
        }
        com.github.clans.fab.FloatingActionMenu menu = HomeTest.home.findViewById(R.id.menu1);
        menu.open(false);
        StartApp.settle();
        assertTrue(menu.isOpened());
        // Reads the menu's private mMenuButton field by reflection so its click handler can be run
        // while the menu is open.
        java.lang.reflect.Field button = com.github.clans.fab.FloatingActionMenu.class.getDeclaredField("mMenuButton");
        button.setAccessible(true);
        ((View) button.get(menu)).performClick();
        assertEquals(ContactActivity.class.getName(), HomeTest.nextStarted().getComponent().getClassName());
    }

    /** the view showing a text, or the clickable row holding it */
    static View find(View v, String text) {
        // Depth-first search in child order; the first TextView whose text equals the given text
        // wins.
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                // If the match has no click listener but this parent has one, the parent is
                // returned instead, and higher levels keep it because it has listeners. So a label
                // inside a clickable row yields that row, and a label with no clickable ancestor
                // yields the label. Example: a text in a clickable LinearLayout inside a
                // NavigationView yields the LinearLayout.
                return found.hasOnClickListeners() || !v.hasOnClickListeners() ? found : v;
            }
        }
        // Null when no view under v shows the text.
        return null;
    }

    /** the toolbar's menu button (not an up arrow) opens the side drawer; its entries open settings, profile and help */
    @Test
    public void sideDrawer() throws Exception {
        TestUsers.signUp("9801000001");
        HomeTest.home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StartApp.settle();
        android.support.v4.widget.DrawerLayout drawer = HomeTest.home.findViewById(R.id.drawer_layout);
        android.view.ViewGroup bar = HomeTest.home.findViewById(R.id.toolbar);
        View menuButton = null;
        // The last ImageButton child of the toolbar is taken as the navigation button; it stays
        // null if there is none.
        for (int i = 0; i < bar.getChildCount(); i++) {
            menuButton = bar.getChildAt(i) instanceof android.widget.ImageButton ? bar.getChildAt(i) : menuButton;
        }
        // The navigation icon must be a DrawerArrowDrawable, the drawer toggle's icon.
        assertTrue(((android.support.v7.widget.Toolbar) bar).getNavigationIcon() instanceof android.support.v7.graphics.drawable.DrawerArrowDrawable);
        int[] entries = {R.string.menu_settings, R.string.my_profile_title, R.string.settings_help_caps};
        Class<?>[] screens = {UserSettingsActivity.class, MyProfileActivity.class, NeedHelpActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // Drained each round so the nextStarted check below sees only the chosen entry's
            // screen.
            while (HomeTest.nextStarted() != null) {
            }
            menuButton.performClick();
            frame();
            assertTrue(drawer.isDrawerOpen(android.support.v4.view.GravityCompat.START));
            // The open drawer is captured once, on the first round.
            if (i == 0) {
                HomeTest.screen(HomeTest.home, 3);
            }
            // find returns the clickable row holding the entry's text, looked up by the localized
            // string.
            find(HomeTest.home.findViewById(R.id.navigation_view), HomeTest.home.getString(entries[i])).performClick();
            assertEquals(screens[i].getName(), HomeTest.nextStarted().getComponent().getClassName());
            // After an entry is chosen the drawer must have closed once the frame has run.
            frame();
            assertFalse(drawer.isDrawerOpen(android.support.v4.view.GravityCompat.START));
        }
    }

    /** the home screen opened from a link (welravo://home/<segment>), with the tab extra if not null */
    static int openLink(String segment, Integer selectedTab) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("welravo://home/" + segment));
        if (selectedTab != null) {
            link.putExtra("selectedTab", selectedTab);
        }
        // Checks that the manifest's intent filters route this link to HomeActivity before the
        // activity is built with it.
        assertEquals(HomeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        HomeTest.home = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        frame();
        // The selected tab after setup and a frame is what the tests compare.
        return ((android.support.design.widget.TabLayout) HomeTest.home.findViewById(R.id.tab_layout)).getSelectedTabPosition();
    }

    /** a link's last segment picks the tab (over the selectedTab extra), opens the drawer or the rate dialog; an unknown one is dropped; credits not enabled open nothing */
    @Test
    public void deepLinks() throws Exception {
        TestUsers.signUp("9801000011");
        // Segment Voicemails with extra 2 gives tab 0, so the segment wins over the extra.
        assertEquals(0, openLink("Voicemails", 2));
        assertEquals(1, openLink("MissedCalls", null));
        assertEquals(2, openLink("Chats", 0));
        // An unknown segment falls back to the extra (1), and the next line checks that the
        // activity's intent no longer carries the link data.
        assertEquals(1, openLink("Unknown", 1));
        assertEquals(null, HomeTest.home.getIntent().getData());
        openLink("SlideMenu", null);
        assertTrue(((android.support.v4.widget.DrawerLayout) HomeTest.home.findViewById(R.id.drawer_layout)).isDrawerOpen(android.support.v4.view.GravityCompat.START));
        openLink("rate", null);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        HomeTest.screen(HomeTest.home, 4);
        // Drains earlier starts so the last assertion sees only what the credits link started.
        while (HomeTest.nextStarted() != null) {
        }
        openLink("CreditsScreen", null);
        // The toast shows the segment name itself.
        assertEquals("CreditsScreen", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(Engine.getInstance().getFrontEnd().isCreditsEnabled());
        assertEquals(null, HomeTest.nextStarted()); // credits are not enabled for the user's country
    }

    /** during a ReachMe call the home screen shows the call bar with the call time and keeps the speaker as it is; a tap on the bar opens the call screen; the bar goes when the call ends */
    @Test
    public void callBar() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Sets a SIM operator code on the shadow telephony manager before sign-up.
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setSimOperator("40420");
        TestUsers.signUp("9801000021");
        // Waits until the SIP user id is stored, since the VoIP service set up below depends on
        // that account.
        TestUsers.await(() -> com.welravo.reachme.core.PreferenceStore.getUserId() != null, "SIP account");
        org.robolectric.android.controller.ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeTest.home = home.get();
        // Skips started services until the VoIP one; if it was never started, started becomes null
        // and the loop throws.
        Intent started = shadowOf(app).getNextStartedService();
        while (!VoipService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // The service is run by hand, and its binder is registered so bindService calls for that
        // component receive it.
        org.robolectric.android.controller.ServiceController<VoipService> voip = Robolectric.buildService(VoipService.class, started).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, VoipService.class), voip.get().onBind(null));
        View bar = home.get().findViewById(R.id.call_info);
        // With no call the bar is gone.
        assertEquals(View.GONE, bar.getVisibility());

        // a call comes in and is answered on the call screen; then the user goes back to the home screen
        home.pause().stop();
        java.util.Map<String, String> headers = new java.util.HashMap<>();
        headers.put("div", "919801000021");
        // A simulated incoming call from another number, with a div header set to the signed-up
        // user's number.
        org.linphone.core.LinphoneCall call = com.welravo.reachme.voip.VoipManager.getCore().simulateIncomingCall("919801000901", headers);
        org.robolectric.android.controller.ActivityController<InComingCallActivity> screen =
                Robolectric.buildActivity(InComingCallActivity.class, HomeTest.nextStarted()).setup();
        StartApp.settle();
        screen.get().acceptButton.performClick();
        assertTrue(VoipService.callAccepted);
        screen.pause().stop();
        // Restart and resume return to the home screen, which must now show the bar.
        home.restart().resume();
        frame();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A call time of 00: and two digits, so the call is shown as under a minute.
        assertTrue(((android.widget.TextView) home.get().findViewById(R.id.calltime)).getText().toString().matches("00:\\d\\d"));
        int speaker = Engine.getInstance().getFrontEnd().getSpeakerMode();
        home.get().findViewById(R.id.speaker_status).performClick();
        // Clicking the bar's speaker control leaves the front end's speaker mode as it was.
        assertEquals(speaker, Engine.getInstance().getFrontEnd().getSpeakerMode());
        HomeTest.screen(home.get(), 5);
        // Only an ACTION_DOWN at 10,10 is dispatched, and that alone must open the call screen.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(InComingCallActivity.class.getName(), HomeTest.nextStarted().getComponent().getClassName());

        // A remote hangup ends the call, and the frame lets the bar react before the check.
        com.welravo.reachme.voip.VoipManager.getCore().simulateRemoteHangup(call);
        frame();
        assertEquals(View.GONE, bar.getVisibility());
        voip.destroy();
    }

    /** a second of spoken sound, encoded as the app's recorder encodes it (.iv) */
    static byte[] voice() throws Exception {
        java.io.File wav = java.io.File.createTempFile("voice", ".wav");
        java.io.File iv = java.io.File.createTempFile("voice", ".iv");
        // 44 header bytes plus 16000 data bytes: 8000 samples per second for one second at 2 bytes
        // each.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + 16000).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // RIFF size 36 + 16000 is the file size minus 8; fmt chunk of 16 bytes, PCM format 1, 1
        // channel, 8000 Hz, byte rate 16000 = 8000 × 2, block align 2, 16 bits per sample.
        b.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(16000);
        for (int i = 0; i < 8000; i++) {
            // A 440 Hz sine at amplitude 8000; sample i has phase i × 2π × 440 / 8000.
            b.putShort((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 8000)));
        }
        java.nio.file.Files.write(wav.toPath(), b.array());
        // OpusConverter turns the WAV into the .iv file, whose bytes are returned as the upload
        // body.
        com.welravo.opus.codec.OpusConverter.convert(wav.getPath(), iv.getPath());
        return java.nio.file.Files.readAllBytes(iv.toPath());
    }

    /** a voice message left on a number from another user's device (as HomeTest.leaveVoice, with real sound); returns its id */
    static long leaveVoice(String[] from, String toNumber) throws Exception {
        // The sender is listed as the iv contact and the target number as the tel contact; a
        // nanoTime guid keeps repeated uploads distinct.
        JSONObject req = new JSONObject().put("cmd", "send_voice").put("type", "vsms").put("msg_type", "a").put("msg_format", "opus")
                .put("duration", 1).put("user_secure_key", from[0]).put("iv_user_id", Long.parseLong(from[1])).put("guid", "g" + System.nanoTime())
                .put("contact_ids", new org.json.JSONArray().put(new JSONObject().put("type", "iv").put("contact", from[1]))
                        .put(new JSONObject().put("type", "tel").put("contact", toNumber)));
        String boundary = "b" + System.nanoTime();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestServer.url + "/iv").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The JSON request travels in the data header, while the body holds a single multipart
        // part named file.
        c.setRequestProperty("data", req.toString());
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"voice.iv\"\r\n\r\n").getBytes("UTF-8"));
            out.write(voice());
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        // The \A delimiter reads the whole reply as one token, and the id is taken from the first
        // entry of msgs.
        return new JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONArray("msgs").getJSONObject(0).getLong("msg_id");
    }
}
