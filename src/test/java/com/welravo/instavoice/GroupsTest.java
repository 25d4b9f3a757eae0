package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welravo.instavoice.beans.GroupUpdateDisplayBean;
import com.welravo.instavoice.chat.ChatsFragment;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.fcm.FCMService;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** create a group, edit it, leave it, and the members seeing the changes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // groupIsCreatedEditedAndLeft first: later tests leave other friends under its names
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

    static HomeActivity home;

    /** signs up the other members (their sessions are returned), then the app's user with them in the phone book */
    static String[][] members(String user, String... others) throws Exception {
        String[][] s = new String[others.length][];
        for (int i = 0; i < others.length; i++) {
            TestUsers.signUp(others[i]);
            s[i] = MessagingTest.session();
            ContactsSyncTest.addContact("Friend" + i, "+91" + others[i]);
        }
        TestUsers.signUp(user);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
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

    /** a member's status in the server's view of a group */
    static String statusOn(JSONObject group, String uid) throws Exception {
        JSONArray list = group.getJSONArray("group_user_list");
        for (int i = 0; i < list.length(); i++) {
            if (uid.equals(list.getJSONObject(i).getString("contact_id"))) {
                return list.getJSONObject(i).getString("status");
            }
        }
        return null;
    }

    static JSONArray groupsOf(String[] member) throws Exception {
        JSONObject r = MessagingTest.post(member, new JSONObject().put("cmd", "fetch_group_info").put("all_groups", true));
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

    /**
     * a group with one member is refused; with two it is created and all three see it and a message sent to it.
     * the owner renames it, adds one member and removes another. a member leaves on their own device and the
     * owner's app takes the change from the server. the owner leaves from the chat tile.
     * (One scenario: the app's singletons and its synced phone book carry over between tests of a class.)
     */
    @Test
    public void groupIsCreatedEditedAndLeft() throws Exception {
        String[][] s = members("9880000011", "9880000012", "9880000013", "9880000014");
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

        MessagingTest.post(s[0], new JSONObject().put("cmd", "send_text").put("type", "iv").put("msg_type", "t").put("msg_text", "to the trip")
                .put("contact_ids", new JSONArray().put(new JSONObject().put("type", "iv").put("contact", s[0][1]))
                        .put(new JSONObject().put("type", "g").put("contact", gid))));
        JSONObject forC = MessagingTest.post(s[1], new JSONObject().put("cmd", "fetch_msgs").put("fetch_after_msgs_id", 0));
        assertTrue(forC.toString().contains("to the trip"));
        push("2");
        TestUsers.await(() -> rows("select * from MessageTable where RECEIVER_ID=? and MSG_CONTENT=?", gid, "to the trip") == 1, "group message");

        UiEvent header = new UiEvent(); // the group conversation's header asks for its members
        header.profileId = gid;
        Engine.getInstance().addEngineEvent(1, 129, header);
        TestUsers.await(() -> Engine.getInstance().getMessageEngine().getGroupInfo() != null
                && Engine.getInstance().getMessageEngine().getGroupInfo().groupMembersList.size() == 3, "group members");
        GroupUpdateDisplayBean details = new GroupUpdateDisplayBean();
        details.groupId = gid;
        details.displayName = "Trip";
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CreateGroupActivity.class)
                .putExtra("GROUP_UPDATE_DETAILS", details).putExtra("FROM_CONVERSATION_ACTIVITY", true);
        CreateGroupActivity screen = Robolectric.buildActivity(CreateGroupActivity.class, edit).setup().get();
        StartApp.settle();
        ((EditText) screen.findViewById(R.id.invite_frnd_group_name)).setText("Trip 2");
        pick(screen, "Friend2");
        pick(screen, "Friend0");
        screen.findViewById(R.id.invite_frnd_btn_grp_invite).performClick();
        StartApp.settle();
        JSONObject g = groupsOf(s[1]).getJSONObject(0);
        assertEquals("Trip 2", g.getString("subject"));
        assertEquals(0, groupsOf(s[0]).length());
        assertEquals(1, groupsOf(s[2]).length());
        assertEquals("d", memberStatus(gid, s[0][1]));
        assertEquals("a", memberStatus(gid, s[2][1]));

        MessagingTest.post(s[1], new JSONObject().put("cmd", "update_group").put("group_id", gid).put("group_operation", "u")
                .put("member_updates", new JSONArray().put(new JSONObject().put("type", "iv").put("contact", s[1][1]).put("operation", "l"))));
        push("7");
        TestUsers.await(() -> "l".equals(memberStatus(gid, s[1][1])), "member left");

        StartApp.show(home, 0); // back on the home screen: the chats tab
        for (Object f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatsFragment) {
                ((ChatsFragment) f).confirmLeaveGroup("Trip 2", gid);
            }
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        assertEquals("l", statusOn(groupsOf(s[2]).getJSONObject(0), Engine.getInstance().getFrontEnd().getIvUserIdStr()));
        assertEquals("l", memberStatus(gid, Engine.getInstance().getFrontEnd().getIvUserIdStr()));
    }

    /** the texts of a fresh Home's Chats tab */
    static List<String> chatsTab() throws Exception {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        StartApp.settle();
        c.pause().resume(); // the first resume after the intro an earlier Home opened skips the reload
        StartApp.settle();
        HomeTest.home = c.get();
        HomeTest.tab(2);
        HomeTest.screen(HomeTest.home, 2);
        return MessagingTest.texts(HomeTest.home);
    }

    /** the tile of a group this phone created reads its create event as text, not as the event's data */
    @Test
    public void ownGroupEventReadsAsTextOnTheTile() throws Exception {
        String[][] s = members("9880000021", "9880000022", "9880000023");
        create("Choir practice", s[0], "Friend0", "Friend1");
        List<String> shown = chatsTab();
        assertTrue(shown.contains("Choir practice"));
        assertTrue(shown.contains(home.getString(R.string.group_create_self, "3")));
    }

    /** a group another user made with this phone's user shows its name on its tile once it reaches the phone */
    @Test
    public void receivedGroupShowsItsNameOnTheTile() throws Exception {
        String[][] s = members("9880000031", "9880000032");
        String me = Engine.getInstance().getFrontEnd().getIvUserIdStr();
        MessagingTest.post(s[0], new JSONObject().put("cmd", "create_group").put("group_desc", "Cycling Sundays")
                .put("member_contacts", new JSONArray().put(new JSONObject().put("type", "iv").put("contact", me))));
        MessagingTest.push();
        TestUsers.await(() -> rows("select * from ProfileTable where DISPLAY_NAME=?", "Cycling Sundays") > 0, "group stored");
        assertTrue(chatsTab().contains("Cycling Sundays"));
    }
}
