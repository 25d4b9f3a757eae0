package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.chat.ChatsFragment;
import com.welravo.instavoice.chat.VoiceMailFragment;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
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

/** J13 hide/unblock from the Chats tab, J11 voicemail playback, J10 the floating menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeActionsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @org.junit.Before
    public void permissions() {
        ContactsSyncTest.book = Robolectric.setupContentProvider(ContactsSyncTest.PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CALL_PHONE, android.Manifest.permission.RECORD_AUDIO);
    }

    static <T> T fragment(Class<T> type) {
        for (Fragment f : HomeTest.home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    static View tile(RecyclerView list, int position) {
        View root = HomeTest.home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String receiver(int position) {
        return ((ConversationBean) ChatTilesDataMgr.getInstance().getAllTiles(false).get(position)).receiverId;
    }

    /** J13: a chat tile's drawer hides the tile; a tile blocked from its drawer is unblocked again from the Chats tab */
    @Test
    public void hideAndUnblockChats() throws Exception {
        TestUsers.signUp("9885000002");
        String[] b = HomeTest.session();
        TestUsers.signUp("9885000003");
        String[] c = HomeTest.session();
        String a = TestUsers.signUp("9885000001");
        MessagingTest.send(b, a, "from B");
        MessagingTest.send(c, a, "from C");
        MessagingTest.push();
        TestUsers.await(() -> MessagingTest.stored("from B") && MessagingTest.stored("from C"), "messages for A");
        HomeTest.home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StartApp.settle();
        HomeTest.tab(2);
        ChatTilesDataMgr tiles = ChatTilesDataMgr.getInstance();
        assertEquals(2, tiles.getAllTiles(false).size());
        ChatsFragment chatsTab = fragment(ChatsFragment.class);
        RecyclerView list = chatsTab.getView().findViewById(R.id.recyclerChatView);

        String hidden = receiver(0);
        tile(list, 0).performLongClick();
        tile(list, 0).findViewById(R.id.withdrawCloseBT).performClick();
        StartApp.settle();
        assertTrue(Engine.getInstance().getFrontEnd().getHiddenUserIds().contains(hidden));
        assertEquals(1, tiles.getAllTiles(false).size());

        ConversationBean other = (ConversationBean) tiles.getAllTiles(false).get(0);
        tile(list, 0).performLongClick();
        tile(list, 0).findViewById(R.id.deleteLeaveBlockBT).performClick();
        TestUsers.await(() -> Engine.getInstance().getFrontEnd().getBlockedUserIds().contains(other.receiverId), "block");
        StartApp.settle();
        assertTrue(tiles.getAllTiles(false).isEmpty());
        chatsTab.toggleBlock(other);
        TestUsers.await(() -> Engine.getInstance().getFrontEnd().getBlockedUserIds().isEmpty(), "unblock");
        StartApp.settle();
        assertEquals(0, HomeTest.post(HomeTest.session(), new JSONObject().put("cmd", "fetch_blocked_users")).getJSONArray("blocked_user_list").length());
        assertEquals(other.receiverId, receiver(0));
        HomeTest.screen(HomeTest.home, 0);
    }

    /** J11: play on a voicemail tile downloads the voice from the media server and the audio player plays it */
    @Test
    public void playVoicemail() throws Exception {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        com.welravo.instavoice.utility.AudioPlayer.playingPath = null;
        TestUsers.signUp("9885000011");
        TestUsers.signUp("9885000012");
        leaveVoice(HomeTest.session(), "919885000011");
        TestUsers.signUp("9885000011");
        HomeTest.home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StartApp.settle();
        MessagingTest.push();
        TestUsers.await(() -> ChatTilesDataMgr.getInstance().getHiddenTiles() != null && ChatTilesDataMgr.getInstance().getHiddenTiles().size() == 1, "voicemail tile");
        HomeTest.tab(0);
        RecyclerView list = fragment(VoiceMailFragment.class).getView().findViewById(R.id.misscall_recyclerView);
        HomeTest.screen(HomeTest.home, 1);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        tile(list, 0).findViewById(R.id.iv_play_pause_img_btn).performClick();
        android.content.Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(com.welravo.instavoice.service.AudioDownloadService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(com.welravo.instavoice.service.AudioDownloadService.class, download).create().startCommand(0, 1);
        // the decoded voice is handed to the player, which plays it to its end (the bar's progress runs out)
        TestUsers.await(() -> com.welravo.instavoice.utility.AudioPlayer.playingPath != null, "playback");
        assertTrue(com.welravo.instavoice.utility.AudioPlayer.playingPath.endsWith(".wav"));
        assertTrue(new java.io.File(com.welravo.instavoice.utility.AudioPlayer.playingPath).length() > 44);
        HomeTest.screen(HomeTest.home, 2);
    }

    /** J10: the floating menu's buttons open invite, chat with a number and new group; its menu button, when open, the contacts */
    @Test
    public void floatingMenu() throws Exception {
        TestUsers.signUp("9885000021");
        HomeTest.home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StartApp.settle();
        while (HomeTest.nextStarted() != null) {
        }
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
        java.lang.reflect.Field button = com.github.clans.fab.FloatingActionMenu.class.getDeclaredField("mMenuButton");
        button.setAccessible(true);
        ((View) button.get(menu)).performClick();
        assertEquals(ContactActivity.class.getName(), HomeTest.nextStarted().getComponent().getClassName());
    }

    /** a second of spoken sound, encoded as the app's recorder encodes it (.iv) */
    static byte[] voice() throws Exception {
        java.io.File wav = java.io.File.createTempFile("voice", ".wav");
        java.io.File iv = java.io.File.createTempFile("voice", ".iv");
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + 16000).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(16000);
        for (int i = 0; i < 8000; i++) {
            b.putShort((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 8000)));
        }
        java.nio.file.Files.write(wav.toPath(), b.array());
        com.welravo.opus.codec.OpusConverter.convert(wav.getPath(), iv.getPath());
        return java.nio.file.Files.readAllBytes(iv.toPath());
    }

    /** a voice message left on a number from another user's device (as HomeTest.leaveVoice, with real sound) */
    static void leaveVoice(String[] from, String toNumber) throws Exception {
        JSONObject req = new JSONObject().put("cmd", "send_voice").put("type", "vsms").put("msg_type", "a").put("msg_format", "opus")
                .put("duration", 1).put("user_secure_key", from[0]).put("iv_user_id", Long.parseLong(from[1])).put("guid", "g" + System.nanoTime())
                .put("contact_ids", new org.json.JSONArray().put(new JSONObject().put("type", "iv").put("contact", from[1]))
                        .put(new JSONObject().put("type", "tel").put("contact", toNumber)));
        String boundary = "b" + System.nanoTime();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestServer.url + "/iv").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.setRequestProperty("data", req.toString());
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"voice.iv\"\r\n\r\n").getBytes("UTF-8"));
            out.write(voice());
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        assertTrue(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("ok"));
    }
}
