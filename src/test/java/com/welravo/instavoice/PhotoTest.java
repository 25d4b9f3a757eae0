package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** photos between A in the app and B on its own phone (plain requests). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void storage() {
        new MessagingTest().permissions();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the phone's storage has room (about 200 MB free)
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    /** A opens the chat with B from its tile, after B's first text came in */
    static org.robolectric.android.controller.ActivityController<ConversationActivity> open(String[] b, String a) throws Exception {
        VoiceMessageTest.open(b, a);
        return Robolectric.buildActivity(ConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class).putExtra("IV_USER_ID", b[1])).setup();
    }

    /** a JPEG photo of the given size, of one colour by its size */
    static byte[] jpeg(int w, int h) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.rgb(w * 3, h * 3, 120));
        photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * in the gallery A picks two photos and, by mistake, a file that is no picture; the send-media screen
     * says so and keeps the photos; with a caption they reach B, whose phone downloads both files.
     */
    @Test
    public void sendPhotosWithCaption() throws Exception {
        TestUsers.signUp("9803000002");
        String[] b = MessagingTest.session();
        String a = TestUsers.signUp("9803000001");
        org.robolectric.android.controller.ActivityController<ConversationActivity> c = open(b, a);
        ConversationActivity chat = c.get();
        byte[][] picked = {jpeg(64, 48), jpeg(48, 64), "not a picture".getBytes("UTF-8")};
        ClipData clip = null;
        for (int i = 0; i < picked.length; i++) {
            Uri uri = Uri.parse("content://media/external/images/" + (i + 1));
            shadowOf(chat.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(picked[i]));
            if (clip == null) {
                clip = ClipData.newRawUri("", uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        chat.findViewById(R.id.inside_conversation_rlmedia_options_gallery).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        GalleryPickerActivity picker = Robolectric.buildActivity(GalleryPickerActivity.class, pick).setup().get();
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(picker).receiveResult(chooser, android.app.Activity.RESULT_OK, result);
        SendMediaActivity send = Robolectric.buildActivity(SendMediaActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        StartApp.settle();
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("1 image is not supported"));
        // a voice annotation: the microphone hears a tone until the 15 s limit stops the take
        new VoiceMessageTest().setUp();
        send.findViewById(R.id.send_media_iv_recording).performClick();
        StartApp.settle();
        StartApp.settle();
        StartApp.show(send, 20);
        ((android.widget.EditText) send.findViewById(R.id.send_media_edittext)).setText("at the beach");
        send.findViewById(R.id.send_media_send).performClick();
        Intent back = shadowOf(send).getNextStartedActivity();
        ConversationActivity after = c.pause().newIntent(back).resume().get();
        StartApp.settle();
        StartApp.show(after, 21);
        JSONObject photo = null;
        for (int i = 0; i < 20 && photo == null; i++) {
            JSONArray msgs = MessagingTest.fetch(b).getJSONArray("msgs");
            for (int j = 0; j < msgs.length(); j++) {
                if ("i".equals(msgs.getJSONObject(j).getString("msg_content_type"))) {
                    photo = msgs.getJSONObject(j);
                }
            }
            StartApp.settle();
        }
        assertTrue("no photo for B", photo != null);
        assertEquals("at the beach", photo.getString("annotation"));
        JSONObject content = new JSONObject(photo.getString("msg_content"));
        assertTrue(content.toString(), content.has("aud"));
        JSONArray imgs = content.getJSONArray("img");
        assertEquals(2, imgs.length());
        for (int i = 0; i < imgs.length(); i++) {
            java.net.HttpURLConnection file = (java.net.HttpURLConnection) new java.net.URL(imgs.getJSONObject(i).getString("url")).openConnection();
            assertTrue(file.getResponseCode() == 200 && file.getContentLength() > 100);
        }
    }

    /** the photo A takes with the camera, written where the app asked, opens the send-media screen with it */
    @Test
    public void cameraPhotoOpensSendScreen() throws Exception {
        com.welravo.instavoice.contacts.AppConfig.resetInstance(); // the settings open on this run's app storage, where the file provider looks
        TestUsers.signUp("9803000006");
        String[] b = MessagingTest.session();
        String a = TestUsers.signUp("9803000005");
        ConversationActivity chat = open(b, a).get();
        chat.findViewById(R.id.inside_conversation_ll_right_of_text_cam).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        try (java.io.OutputStream out = chat.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            out.write(jpeg(64, 48));
        }
        shadowOf(chat).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        Intent send = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(SendMediaActivity.class.getName(), send.getComponent().getClassName());
        assertTrue(new java.io.File(send.getStringArrayListExtra("recordedfilepath").get(0)).length() > 100);
    }

    /**
     * B sends A two photos while A's phone is off Wi-Fi, so they are not fetched by themselves. A taps
     * each: the first tap only fetches the photo, the next opens the viewer, which at last pages over both
     * local files, at the second.
     */
    @Test
    public void viewReceivedPhotos() throws Exception {
        TestUsers.signUp("9803000004");
        String[] b = MessagingTest.session();
        String a = TestUsers.signUp("9803000003");
        ((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE)).setWifiEnabled(false);
        sendPhoto(b, a, jpeg(80, 60));
        sendPhoto(b, a, jpeg(60, 80));
        ConversationActivity chat = open(b, a).get();
        StartApp.settle();
        StartApp.show(chat, 30);
        Intent full = null;
        for (int n = 0; n < 2; n++) {
            assertEquals(null, tapPhoto(chat, n));
            StartApp.settle();
            full = tapPhoto(chat, n);
            assertTrue(new java.io.File(full.getStringExtra("imageName")).length() > 100);
        }
        PopUpImage popup = Robolectric.buildActivity(PopUpImage.class, full).setup().get();
        StartApp.show(popup, 31);
        assertEquals(2, full.getStringArrayListExtra("imageList").size());
        assertEquals(1, ((android.support.v4.view.ViewPager) popup.findViewById(R.id.popup_showImage)).getCurrentItem());
    }

    /** B's photo with a voice annotation reaches A on Wi-Fi; A's phone fetches the annotation by itself and its play button plays it */
    @Test
    public void receiveAndPlayPhotoAnnotation() throws Exception {
        new VoiceMessageTest().setUp();
        TestUsers.signUp("9806000002");
        String[] b = MessagingTest.session();
        String a = TestUsers.signUp("9806000001");
        TestUsers.onWifi();
        ConversationActivity chat = open(b, a).get();
        StartApp.settle();
        long id = sendPhoto(b, a, jpeg(80, 60), HomeActionsTest.voice());
        MessagingTest.push();
        TestUsers.await(() -> VoiceMessageTest.column(id, "MSG_CONTENT") != null, "the photo");
        Robolectric.buildService(com.welravo.instavoice.service.AudioDownloadService.class,
                VoiceMessageTest.started(com.welravo.instavoice.service.AudioDownloadService.class)).create().startCommand(0, 1);
        String annotation = Engine.getInstance().getAppState().parseImageJson(VoiceMessageTest.column(id, "MSG_CONTENT")).getAudioPath();
        TestUsers.await(() -> new java.io.File(annotation).length() > 44, "annotation file");
        com.welravo.instavoice.utility.AudioPlayer.playingPath = null;
        VoiceMessageTest.rowView(chat, id, R.id.conversation_RI_audio_annot).performClick();
        StartApp.show(chat, 40);
        assertEquals(annotation, com.welravo.instavoice.utility.AudioPlayer.playingPath);
    }

    /** taps the n-th received photo on the chat screen; returns the screen it opens, if any */
    static Intent tapPhoto(ConversationActivity chat, int n) {
        android.view.View root = chat.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 4000);
        android.widget.ListView list = chat.findViewById(R.id.lv_recording_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View photo = list.getChildAt(i).findViewById(R.id.conversation_RIImage);
            if (photo != null && photo.isShown() && n-- == 0) {
                photo.performClick();
                return shadowOf(chat).getNextStartedActivity();
            }
        }
        throw new AssertionError("no photo to tap");
    }

    /** B's own phone sends A a photo: send_image with the request in the data header, the file as img_ part and any voice annotation as aud_ part; returns its id */
    static long sendPhoto(String[] from, String to, byte[] jpg, byte[]... annotation) throws Exception {
        JSONObject req = new JSONObject().put("cmd", "send_image").put("type", "iv").put("msg_type", "i")
                .put("contact_ids", new JSONArray().put(new JSONObject().put("type", "iv").put("contact", from[1]))
                        .put(new JSONObject().put("type", "iv").put("contact", to)))
                .put("user_secure_key", from[0]).put("iv_user_id", Long.parseLong(from[1])).put("guid", "g" + System.nanoTime())
                .put("msg_format", annotation.length > 0 ? "opus" : "");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestServer.url + "/iv").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data;boundary=xyz");
        c.setRequestProperty("data", java.net.URLEncoder.encode(req.toString(), "UTF-8"));
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(("--xyz\r\nContent-Disposition: form-data; name=\"img\"; filename=\"img_b.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            out.write(jpg);
            for (byte[] aud : annotation) {
                out.write("\r\n--xyz\r\nContent-Disposition: form-data; name=\"aud\"; filename=\"aud_b.iv\"\r\n\r\n".getBytes("UTF-8"));
                out.write(aud);
            }
            out.write("\r\n--xyz--\r\n".getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        return new JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONArray("msgs").getJSONObject(0).getLong("msg_id");
    }
}
