/*
 * Checks three parts of the app against the local test server, which starts once for the class.
 * Every request code that has a name is built into a request, posted, and must not be rejected as
 * an unknown command. The database helper must create each table in the TableName enum. The
 * settings singleton must keep a stored key across a reset and point its URLs at the test server.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.database.InstavoiceDbHelper;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.network.EngineEvents;
import com.welravo.instavoice.network.RequestCodes;
import com.welravo.instavoice.reqbean.RequestBean;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 4: the code-name mapping, the database helper's tables and the settings store's rules. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /** Every code the models stamp on a request names a command the server serves. */
    @Test
    public void everyRequestCodeNamesAServedCommand() throws Exception {
        int named = 0;
        // Scans codes 0 to 170 and skips any with no name. Each named code fills a bean's common
        // fields, and the bean is serialised and posted.
        for (int code = 0; code <= 170; code++) {
            if (RequestCodes.nameForCode(code) == null) {
                continue;
            }
            RequestBean bean = new RequestBean();
            bean.populateCommonFields(code);
            String json = EngineEvents.getInstance().beanToJson(bean);
            JSONObject reply = post(json);
            // Only an unknown-command reply fails the test; any other error reason is accepted.
            assertFalse(code + " " + json, reply.optString("error_reason").startsWith("Unknown command"));
            named++;
        }
        // Requiring more than 60 named codes stops the scan from passing while testing almost
        // nothing.
        assertTrue(named > 60);
        // a name put twice still leaves each sender's code with its own command
        assertEquals("fetch_msgs", RequestCodes.nameForCode(115));
        assertEquals("fetch_settings", RequestCodes.nameForCode(139));
        // The name-to-code map keeps 122 for fetch_settings, while code 139 also maps to that
        // name.
        assertEquals(Integer.valueOf(122), RequestCodes.codeByName.get("fetch_settings"));
    }

    @Test
    public void databaseHelperCreatesEveryTable() {
        SQLiteDatabase db = new InstavoiceDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (TableName table : TableName.values()) {
            // LIMIT 0 reads no rows but still reports the columns, and a query on a missing table
            // would throw.
            Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            assertTrue(table.toString(), c.getColumnCount() > 0);
            c.close();
        }
    }

    @Test
    public void settingsPersistAndPointAtThisMachine() {
        AppConfig.getInstance().setUserSecureKey("k-123");
        // Resetting drops the singleton, so the next getInstance has to read the key back from
        // storage.
        AppConfig.resetInstance();
        assertEquals("k-123", AppConfig.getInstance().getUserSecureKey());
        assertEquals("k-123", AppConfig.getInstance().getCallEngine());
        assertEquals(TestServer.url + "/iv", AppConfig.getIVServerUrl());
        assertTrue(AppConfig.getHostUrl("files").startsWith(TestServer.url + "/media"));
        assertNotNull(AppConfig.getStunHost());
    }

    private static JSONObject post(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.getIVServerUrl()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Form-encoded body with a single data field that holds the URL-encoded JSON.
            out.write(("data=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
        }
        // The \A delimiter makes next return the whole body, and an empty body becomes {}.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
    }
}
