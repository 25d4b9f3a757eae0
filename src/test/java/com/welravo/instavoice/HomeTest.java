package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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

/** J10-J15: home tabs, contacts, chat with a typed number. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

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

    static String[] session() {
        AppConfig config = Engine.getInstance().getFrontEnd();
        return new String[] {config.getUserSecureKey(), config.getIvUserIdStr()};
    }

    /** a command sent from another user's own device */
    static JSONObject post(String[] from, JSONObject req) throws Exception {
        req.put("user_secure_key", from[0]).put("iv_user_id", Long.parseLong(from[1])).put("guid", "g" + System.nanoTime());
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.url + "/iv").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(req.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    @Test
    public void explore() throws Exception {
        String a = TestUsers.signUp("9880000001");
        TestUsers.signUp("9880000002");
        String[] b = session();
        JSONObject r1 = post(b, new JSONObject().put("cmd", "send_text").put("type", "iv").put("msg_type", "t").put("msg_text", "hello A")
                .put("contact_ids", new JSONArray().put(new JSONObject().put("type", "iv").put("contact", b[1]))
                        .put(new JSONObject().put("type", "iv").put("contact", a))));
        JSONObject r2 = post(b, new JSONObject().put("cmd", "send_mc").put("type", "mc").put("msg_type", "t").put("msg_subtype", "ring")
                .put("contact_ids", new JSONArray().put(new JSONObject().put("type", "iv").put("contact", b[1]).put("contact_id", "919880000002"))
                        .put(new JSONObject().put("type", "tel").put("contact", "919880000001").put("contact_id", "919880000001"))));
        System.out.println("R1 " + r1);
        System.out.println("R2 " + r2);
        ContactsSyncTest.addContact("Bala", "+919880000002");
        ContactsSyncTest.addContact("Deepa", "9880000009");
        TestUsers.signUp("9880000001");
        Engine.debugLog = true;
        StartApp.settle();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StartApp.settle();
        StartApp.settle();
        StartApp.show(home, 0);
        for (int t = 0; t < 2; t++) {
            ((android.support.design.widget.TabLayout) home.findViewById(com.welravo.instavoice.nbv2.R.id.tab_layout)).getTabAt(t).select();
            StartApp.settle();
            StartApp.show(home, t + 1);
        }
    }
}
