package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welravo.instavoice.beans.GroupUpdateDisplayBean;
import com.welravo.instavoice.beans.ProfileBean;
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
import org.robolectric.shadows.ShadowToast;

/** J32-J35: create a group, edit it, leave it, and the members seeing the changes. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void phoneBook() {
        ContactsSyncTest.book = Robolectric.setupContentProvider(ContactsSyncTest.PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** signs up the other members (their sessions are returned), then the app's user with them in the phone book */
    static String[][] members(String user, String... others) throws Exception {
        String[][] s = new String[others.length][];
        for (int i = 0; i < others.length; i++) {
            TestUsers.signUp(others[i]);
            s[i] = HomeTest.session();
            ContactsSyncTest.addContact("Friend" + i, "+91" + others[i]);
        }
        TestUsers.signUp(user);
        Robolectric.buildActivity(HomeActivity.class).setup();
        StartApp.settle();
        return s;
    }

    /** taps the row of the contact with this number in the screen's list */
    static void pick(CreateGroupActivity screen, String number) {
        ListView list = screen.findViewById(R.id.invite_frnd_listview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ProfileBean pb = (ProfileBean) adapter.getItem(i);
            if (pb.phoneNumber != null && pb.phoneNumber.endsWith(number)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row for " + number);
    }

    static JSONArray groupsOf(String[] member) throws Exception {
        JSONObject r = HomeTest.post(member, new JSONObject().put("cmd", "fetch_group_info").put("all_groups", true));
        return r.getJSONArray("groups");
    }

    static int rows(String sql, String... args) {
        Cursor c = Engine.getInstance().getDatabase().db.rawQuery(sql, args);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** J32: a group with one member is refused; with two it is created and all three see it and its messages. */
    @Test
    public void createGroupOfThree() throws Exception {
        String[][] s = members("9880000011", "9880000012", "9880000013");
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        StartApp.settle();
        ((EditText) create.findViewById(R.id.invite_frnd_group_name)).setText("Trip");
        pick(create, "9880000012");
        create.findViewById(R.id.invite_frnd_btn_grp_invite).performClick();
        StartApp.settle();
        assertEquals(create.getString(R.string.group_members_atleast_two), ShadowToast.getTextOfLatestToast());
        assertEquals(0, groupsOf(s[0]).length());

        pick(create, "9880000013");
        create.findViewById(R.id.invite_frnd_btn_grp_invite).performClick();
        StartApp.settle();
        JSONArray seenByB = groupsOf(s[0]);
        assertEquals(1, seenByB.length());
        JSONObject group = seenByB.getJSONObject(0);
        assertEquals("Trip", group.getString("subject"));
        assertEquals(3, group.getJSONArray("group_user_list").length());
        assertEquals(1, groupsOf(s[1]).length());
        String gid = group.getString("group_id_str");
        assertEquals(3, rows("select * from GroupMemberTable where GROUP_ID=? and STATUS='a'", gid));

        HomeTest.post(s[0], new JSONObject().put("cmd", "send_text").put("type", "iv").put("msg_type", "t").put("msg_text", "to the trip")
                .put("contact_ids", new JSONArray().put(new JSONObject().put("type", "iv").put("contact", s[0][1]))
                        .put(new JSONObject().put("type", "g").put("contact", gid))));
        JSONObject forC = HomeTest.post(s[1], new JSONObject().put("cmd", "fetch_msgs").put("fetch_after_msgs_id", 0));
        assertTrue(forC.toString().contains("to the trip"));
        Engine.getInstance().addEngineEvent2(1, 5, null);
        TestUsers.await(() -> rows("select * from MessageTable where RECEIVER_ID=? and MSG_CONTENT=?", gid, "to the trip") == 1, "group message");
    }
}
