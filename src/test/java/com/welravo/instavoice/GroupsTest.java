package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J32-J35: create a group, edit it, leave it, and members receiving the changes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void permissions() {
        ContactsSyncTest.book = Robolectric.setupContentProvider(ContactsSyncTest.PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static ProfileBean member(String id, String phone) {
        ProfileBean pb = new ProfileBean();
        pb.ivFlag = 1;
        pb.ivUserId = Long.parseLong(id);
        pb.phoneNumber = phone;
        pb.dispName = "+" + phone;
        return pb;
    }

    @Test
    public void explore() throws Exception {
        String b = TestUsers.signUp("9880000012");
        String c = TestUsers.signUp("9880000013");
        ContactsSyncTest.addContact("Bala", "+919880000012");
        ContactsSyncTest.addContact("Chitra", "9880000013");
        String a = TestUsers.signUp("9880000011");
        Robolectric.buildActivity(HomeActivity.class).setup();
        StartApp.settle();
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        StartApp.settle();
        StartApp.show(create, 0);
        ArrayList<BaseBean> members = new ArrayList<>();
        members.add(member(b, "919880000012"));
        members.add(member(c, "919880000013"));
        ((EditText) create.findViewById(R.id.invite_frnd_group_name)).setText("Friends");
        Engine.getInstance().getNotificationManager().createGroup(create, members, "Friends", null);
        StartApp.settle();
        StartApp.show(create, 1);
        ContactsSyncTest.dump("select * from GroupMemberTable");
        ContactsSyncTest.dump("select MESSAGE_ID, MSG_TYPE, MSG_SUBTYPE, RECEIVER_ID, RECEIVER_TYPE, MSG_CONTENT from MessageTable");
        TestUsers.signUp("9880000012");
        StartApp.settle();
        ContactsSyncTest.dump("select * from GroupMemberTable");
        ContactsSyncTest.dump("select MESSAGE_ID, MSG_TYPE, MSG_SUBTYPE, RECEIVER_ID, RECEIVER_TYPE, MSG_CONTENT from MessageTable");
    }
}
