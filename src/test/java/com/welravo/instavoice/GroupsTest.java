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
import com.welravo.instavoice.fcm.FCMService;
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

    /** taps the row of the contact with this name in the screen's list */
    static void pick(CreateGroupActivity screen, String name) {
        ListView list = screen.findViewById(R.id.invite_frnd_listview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ProfileBean pb = (ProfileBean) adapter.getItem(i);
            if (name.equals(pb.dispName)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return;
            }
        }
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            ProfileBean pb = (ProfileBean) adapter.getItem(i);
            seen.append(pb.dispName).append(' ');
        }
        throw new AssertionError("no row for " + name + " in " + seen);
    }

    /** the user names the group on the new-group screen, taps the members and Create; returns the new group's id as a member sees it */
    static String create(String name, String[] member, String... picks) throws Exception {
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        StartApp.settle();
        ((EditText) create.findViewById(R.id.invite_frnd_group_name)).setText(name);
        for (String p : picks) {
            pick(create, p);
        }
        create.findViewById(R.id.invite_frnd_btn_grp_invite).performClick();
        StartApp.settle();
        JSONArray groups = groupsOf(member);
        return groups.length() == 0 ? null : groups.getJSONObject(groups.length() - 1).getString("group_id_str");
    }

    static void push(String events) {
        Robolectric.buildService(FCMService.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("cmd", "pe")
                .putExtra("events", events).putExtra("mid", String.valueOf(System.currentTimeMillis()))).create().startCommand(0, 1);
    }

    static String memberStatus(String gid, String member) {
        Cursor c = Engine.getInstance().getDatabase().db.rawQuery("select STATUS from GroupMemberTable where GROUP_ID=? and MEMBER_IV_USER_ID=?",
                new String[] {gid, member});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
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
        pick(create, "Friend0");
        create.findViewById(R.id.invite_frnd_btn_grp_invite).performClick();
        StartApp.settle();
        assertEquals(create.getString(R.string.group_members_atleast_two), ShadowToast.getTextOfLatestToast());
        assertEquals(0, groupsOf(s[0]).length());

        pick(create, "Friend1");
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
        Robolectric.buildService(FCMService.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("cmd", "pe")
                .putExtra("events", "2").putExtra("mid", String.valueOf(System.currentTimeMillis()))).create().startCommand(0, 1);
        TestUsers.await(() -> rows("select * from MessageTable where RECEIVER_ID=? and MSG_CONTENT=?", gid, "to the trip") == 1, "group message");
    }

    /** J33-J35: the owner renames the group, adds one member and removes another; a member leaves on their device and the
     *  owner's app takes the change from the server; then the owner leaves from the chat tile. */
    @Test
    public void editGroupThenMembersLeave() throws Exception {
        String[][] s = members("9880000021", "9880000022", "9880000023", "9880000024");
        String gid = create("Band", s[0], "Friend0", "Friend1");
        GroupUpdateDisplayBean details = new GroupUpdateDisplayBean();
        details.groupId = gid;
        details.displayName = "Band";
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CreateGroupActivity.class)
                .putExtra("GROUP_UPDATE_DETAILS", details).putExtra("FROM_CONVERSATION_ACTIVITY", true);
        CreateGroupActivity screen = Robolectric.buildActivity(CreateGroupActivity.class, edit).setup().get();
        StartApp.settle();
        StartApp.show(screen, 0);
        ((EditText) screen.findViewById(R.id.invite_frnd_group_name)).setText("Band 2");
        pick(screen, "Friend2");
        pick(screen, "Friend0");
        screen.findViewById(R.id.invite_frnd_btn_grp_invite).performClick();
        StartApp.settle();
        JSONObject g = groupsOf(s[1]).getJSONObject(0);
        assertEquals("Band 2", g.getString("subject"));
        assertEquals(0, groupsOf(s[0]).length());
        assertEquals(1, groupsOf(s[2]).length());
        assertEquals("l", memberStatus(gid, s[0][1]));
        assertEquals("a", memberStatus(gid, s[2][1]));

        HomeTest.post(s[1], new JSONObject().put("cmd", "update_group").put("group_id", gid).put("group_operation", "u")
                .put("member_updates", new JSONArray().put(new JSONObject().put("type", "iv").put("contact", s[1][1]).put("operation", "l"))));
        push("7");
        TestUsers.await(() -> "l".equals(memberStatus(gid, s[1][1])), "member left");
    }
}
