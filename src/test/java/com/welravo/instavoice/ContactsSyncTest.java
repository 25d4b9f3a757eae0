/*
 * Robolectric tests that drive the app's contact features (phone-book upload, user discovery, the
 * sync account, blocking, and e-mail, SMS and Facebook invites) against an in-memory contacts
 * provider. Before each test, PhoneBook is registered under the contacts authority, so every
 * ContactsContract URI the app opens lands in its SQLite tables, which addContact fills. A test
 * signs up numbers, adds contacts, starts activities, services or receivers, lets background work
 * finish with StartApp.settle, and then checks the app's ContactTable through ivUserOf, the fake
 * phone book, the TestServer log or the shadowed SmsManager. The static book and the reset Engine
 * and AppConfig are the state shared between a test and its helpers.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.IContentService;
import android.content.DialogInterface;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.ContactBlockHelper;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.contactsync.SyncService;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.receiver.UpdateReceiver;
import com.welravo.instavoice.service.ContactsSyncService;
import com.welravo.instavoice.service.SyncOnUpgrade;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionUtils;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/** phone-book sync and discovery, the sync account, invites, Facebook invite, blocked contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {

    static PhoneBook book;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void phoneBook() {
        // the app's sign-out clearing, and its settings on this test's application, so each test starts as a fresh user
        AppConfig.resetInstance();
        Engine.getInstance().clearAllData();
        // Creates a new PhoneBook, runs its onCreate and registers it for
        // ContactsContract.AUTHORITY, replacing the previous test's provider.
        book = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // the user allowed everything the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.allPermissions);
        // These four are granted separately from PermissionUtils.allPermissions, so a test that
        // needs them does not depend on that list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA, android.Manifest.permission.CALL_PHONE, android.Manifest.permission.GET_ACCOUNTS);
        // With SIM country "in", numbers without a country code are read as Indian: the first test
        // expects "098300 00013" to be stored as "919830000013".
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("in");
    }

    /** opening the home screen after sign-up reads the phone book, uploads it and marks the app users in it. */
    @Test
    public void phoneBookIsSyncedAndAppUsersMarked() throws Exception {
        // The returned string is the id that ivUserOf must later find for this number; these
        // numbers are signed up before 9830000011, the number signed up right before the home
        // screen opens.
        String bala = TestUsers.signUp("9830000012");
        String chitra = TestUsers.signUp("9830000013");
        // Four formats of one kind: +91 with spaces, a leading 0, ten bare digits, and a two-digit
        // number that no country code can complete.
        addContact("Bala", "+91 98300 00012");
        addContact("Chitra", "098300 00013");
        addContact("Deepa", "9830000014");
        addContact("Wrong", "12");
        TestUsers.signUp("9830000011");
        Robolectric.buildActivity(HomeActivity.class).setup();
        StartApp.settle();
        assertEquals(bala, ivUserOf("919830000012"));
        assertEquals(chitra, ivUserOf("919830000013"));
        // "0" marks a number that was synced but is no user; a number that never reached
        // ContactTable gives null instead, as the second test checks.
        assertEquals("0", ivUserOf("919830000014"));
        // The two-digit number is stored unchanged, without the 91 prefix the others get.
        assertEquals("0", ivUserOf("12"));
        assertTrue(Engine.getInstance().getFrontEnd().isContactsSynced());
    }

    /** a contact added to the phone book after the first sync is noticed by the contacts watcher and discovered too. */
    @Test
    public void laterPhoneBookChangeIsSynced() throws Exception {
        String hema = TestUsers.signUp("9830000062");
        addContact("Jaya", "9830000064");
        TestUsers.signUp("9830000061");
        Robolectric.buildActivity(HomeActivity.class).setup();
        StartApp.settle();
        Intent watcher = new Intent(RuntimeEnvironment.getApplication(), ContactsSyncService.class);
        // Flags 0 and start id 1, as the system would pass for the first start of the service.
        Robolectric.buildService(ContactsSyncService.class, watcher).create().startCommand(0, 1);
        // Clearing the last change time makes the next phone-book change count as far from any
        // earlier one, so Hema is handled at once.
        AppUtils.lastTimestamp = 0;
        addContact("Hema", "+919830000062");
        StartApp.settle();
        assertEquals(hema, ivUserOf("919830000062"));
        addContact("Indu", "+919830000063"); // within 10 s of the last change: left for a later pass
        StartApp.settle();
        // null rather than "0": Indu's number never reached ContactTable at all.
        assertEquals(null, ivUserOf("919830000063"));
    }

    /** after the sync, SyncOnUpgrade hands the app users to the sync adapter, which adds them under the app's account. */
    @Test
    public void appUsersAppearUnderTheSyncAccount() throws Exception {
        TestUsers.signUp("9830000022");
        addContact("Esha", "+919830000022");
        addContact("Farah", "+919830000023");
        TestUsers.signUp("9830000021");
        Robolectric.buildActivity(HomeActivity.class).setup();
        StartApp.settle();
        Engine.getInstance().getFrontEnd().setPassword("secret1");
        // the system's sync manager, asked whether a sync is pending: none is
        ReflectionHelpers.setStaticField(ContentResolver.class, "sContentService", java.lang.reflect.Proxy.newProxyInstance(
                IContentService.class.getClassLoader(), new Class<?>[] {IContentService.class}, (p, m, args) -> m.getReturnType() == boolean.class ? false : null));
        // the app is updated: the system tells the app, which starts its upgrade sync
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + RuntimeEnvironment.getApplication().getPackageName()));
        // The receiver is called directly with the package-replaced broadcast, as the system would
        // deliver it.
        new UpdateReceiver().onReceive(RuntimeEnvironment.getApplication(), replaced);
        Intent started;
        // Services started earlier, for example by the home screen, are still queued; this loop
        // drops them until it reaches SyncOnUpgrade or the queue runs empty.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && (started.getComponent() == null || !SyncOnUpgrade.class.getName().equals(started.getComponent().getClassName())));
        // Fails when the receiver never started SyncOnUpgrade.
        assertTrue(started != null);
        Robolectric.buildService(SyncOnUpgrade.class, started).create().startCommand(0, 1);
        // Its type is also the account_type filter of the raw-contacts queries below.
        Account account = new Account("InstaVoice", "com.welravo.sync");
        // Robolectric only records the sync request and does not run it, so runSync plays the
        // system's part.
        assertTrue(ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests > 0);
        runSync(account);
        runSync(account); // the handed-over list was used up: a second run adds none
        Cursor raw = book.query(RawContacts.CONTENT_URI, new String[] {"_id", "contact_id", "sourceid"}, "account_type=?",
                new String[] {"com.welravo.sync"}, null);
        // One row: Esha's number was signed up and Farah's was not, and the second run added no
        // duplicate.
        assertEquals(1, raw.getCount());
        raw.moveToFirst();
        // The sync adapter stores the user id as the raw contact's sourceid.
        assertEquals(ivUserOf("919830000022"), raw.getString(2));
        Cursor esha = book.query(ContactsContract.Contacts.CONTENT_URI, new String[] {"_id"}, "display_name=?", new String[] {"Esha"}, null);
        esha.moveToFirst();
        // The app's raw contact starts with contact_id equal to its own _id; it equals Esha's
        // contact only after an aggregation-exception update moved it, and the contacts view still
        // lists Esha only because her own raw contact kept _id equal to contact_id.
        assertEquals(esha.getLong(0), raw.getLong(1));
        // The app's own data kind; its data1 carries the user id.
        Cursor profile = book.query(Data.CONTENT_URI, new String[] {"data1"}, "mimetype=?",
                new String[] {"vnd.android.cursor.item/vnd.welravo.profile"}, null);
        assertTrue(profile.moveToFirst());
        assertEquals(ivUserOf("919830000022"), profile.getString(0));
    }

    /** the system binds the app's sync service and starts a sync through its binder */
    static void runSync(Account account) throws Exception {
        // The action the system uses when it binds a sync adapter service.
        Intent bind = new Intent("android.content.SyncAdapter");
        IBinder binder = Robolectric.buildService(SyncService.class, bind).create().get().onBind(bind);
        // The binder is called as the system uid, the caller the system's sync manager would be;
        // reset afterwards so later binder calls do not inherit it.
        ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(binder).startSync(null, ContactsContract.AUTHORITY, account, new Bundle());
        ShadowBinder.reset();
        // The sync runs on its own thread, so this polls every 100 ms, at most 50 times (5 s),
        // until a raw contact of the app's account appears. On the second call that row already
        // exists, so only the 300 ms wait below applies.
        for (int i = 0; i < 50 && book.query(RawContacts.CONTENT_URI, null, "account_type='com.welravo.sync'", null, null).getCount() == 0; i++) {
            Thread.sleep(100);
        }
        // Extra time for the rows written after the first raw contact, such as the profile data
        // row.
        Thread.sleep(300);
    }

    /** a blocked contact shows in the blocked list; confirming the row unblocks it on the server. */
    @Test
    public void blockedContactIsListedAndUnblocked() throws Exception {
        String gita = TestUsers.signUp("9830000032");
        addContact("Gita", "+919830000032");
        TestUsers.signUp("9830000031");
        Robolectric.buildActivity(HomeActivity.class).setup();
        StartApp.settle();
        ConversationBean chat = new ConversationBean();
        chat.receiverType = "iv";
        chat.receiverId = gita;
        // Gita is not blocked yet, so this call blocks her, as the next assertion checks.
        Engine.getInstance().getMessageEngine().blockOrUnblockContact(chat);
        StartApp.settle();
        assertTrue(ContactBlockHelper.isBlocked(gita));
        BlockedContactsActivity screen = Robolectric.buildActivity(BlockedContactsActivity.class).setup().get();
        StartApp.settle();
        StartApp.show(screen, 0);
        RecyclerView list = screen.findViewById(R.id.rv_blocked_contacts);
        // RecyclerView creates no child views until it is measured and laid out; a 720 x 1000 area
        // leaves room for the first row, so getChildAt(0) exists.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1000);
        View row = list.getChildAt(0).findViewById(R.id.rv_blocked_list);
        assertEquals("Gita", ((TextView) list.getChildAt(0).findViewById(R.id.blocked_userName)).getText().toString());
        row.performClick();
        // The positive button confirms the unblock dialog that the row click opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        assertFalse(ContactBlockHelper.isBlocked(gita));
        // The blocked chat list is null, not an empty list, once nothing is blocked.
        assertEquals(null, ChatTilesDataMgr.getInstance().getBlockedChats());
    }

    /** an e-mail typed on the invite screen goes to the server as an invite; a malformed one is not sent. */
    @Test
    public void inviteByEmailReachesServer() throws Exception {
        TestUsers.signUp("9830000041");
        InviteFriendsActivity menu = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        Engine.getInstance().getNotificationManager().trackInvite("e");
        Engine.getInstance().getNavigator().navigate(menu, 18, false, 2);
        // The invite screen is read from the intents the menu activity started and built from that
        // intent, so it gets the same extras the navigator set.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(InviteFriendActivity.class.getName(), next.getComponent().getClassName());
        InviteFriendActivity screen = Robolectric.buildActivity(InviteFriendActivity.class, next).setup().get();
        StartApp.settle();
        StartApp.show(screen, 1);
        EditText email = screen.findViewById(R.id.invite_frnd_invite_fbemil);
        email.setText("not-an-address");
        screen.findViewById(R.id.invite_send_bt).performClick();
        StartApp.settle();
        // null means the server log holds no entry for the malformed address.
        assertEquals(null, TestServer.logged("invite to not-an-address", ""));
        email.setText("hari@example.com");
        screen.findViewById(R.id.invite_send_bt).performClick();
        StartApp.settle();
        assertTrue(TestServer.logged("EMAIL invite to hari@example.com", "") != null);
    }

    /** each invite SMS carries the invite link once, also the second one sent. */
    @Test
    public void inviteSmsCarriesLinkOnce() throws Exception {
        TestUsers.signUp("9830000071");
        String link = Engine.getInstance().getFrontEnd().getInviteUrlSms();
        // An empty link would make the position check below meaningless, so it must be non-empty.
        assertFalse(link.isEmpty());
        Engine.getInstance().getTimeHelper().sendInviteSms("919830000072");
        Engine.getInstance().getTimeHelper().sendInviteSms("919830000073");
        // Only the second SMS, the last one sent, is read.
        String text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        // Equal first and last positions rule out a second copy of the link in that text.
        assertEquals(text.indexOf(link), text.lastIndexOf(link));
    }

    /** an invite confirmed on the dialer before phone access is allowed: its permission dialog pauses the screen, and the SMS goes once allowed. */
    @Test
    public void dialerInviteSentAfterPhoneAccessAllowed() throws Exception {
        // The typed number is expected to come back with +91 prepended.
        assertEquals("+919830000082", inviteFromDialerOnceAllowed("9830000081", "9830000082", PermissionUtils.phonePermissions));
    }

    /** an invite confirmed on the dialer before SMS access is allowed: the SMS goes once the user allows it. */
    @Test
    public void dialerInviteSentAfterSmsAccessAllowed() throws Exception {
        assertEquals("+919830000084", inviteFromDialerOnceAllowed("9830000083", "9830000084", PermissionUtils.smsPermissions));
    }

    /** the user invites a typed number from the dialer while the given access is not allowed, then allows it; returns where the SMS went */
    private static String inviteFromDialerOnceAllowed(String user, String invitee, String[] denied) throws Exception {
        TestUsers.signUp(user);
        // Removes the given permissions from those granted in @Before, so the dialer must ask for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(denied);
        ActivityController<Chatwithmobilenumber> dialer = Robolectric.buildActivity(Chatwithmobilenumber.class).setup();
        ((EditText) dialer.get().findViewById(R.id.dialerscreen_dialer_et)).setText(invitee);
        // The invite text opens a confirmation dialog, whose positive button is pressed below.
        dialer.get().findViewById(R.id.dialerscreen_invitetext).performClick();
        StartApp.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        // Only after this grant does the SMS go, so the last sent message read below is the
        // invite.
        allowAsked(dialer);
        // Separators are stripped so the address compares as one string such as "+919830000082".
        return PhoneNumberUtils.stripSeparators(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    /** the system permission dialog pauses the screen; the user allows what it asked for, and the screen resumes */
    static void allowAsked(ActivityController<? extends android.app.Activity> screen) {
        // The permission request covers the screen, so it is paused first, as the system dialog
        // would do.
        screen.pause();
        // Grants exactly the permissions the screen last asked for, nothing more.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions);
        SettingsTest.allow(screen.get());
        // Resuming lets the screen continue once the permissions are granted.
        screen.resume();
    }

    /** the app still takes Facebook as connected; the server answers that it is not, and no friend is imported or listed. */
    @Test
    public void facebookInviteWithoutConnection() throws Exception {
        TestUsers.signUp("9830000051");
        // Only the local flag is set; the server was never told of a connection.
        Engine.getInstance().getFrontEnd().setFacebookConnection(true);
        InviteFacebookFriendsActivity screen = Robolectric.buildActivity(InviteFacebookFriendsActivity.class).setup().get();
        StartApp.settle();
        StartApp.show(screen, 2);
        // The server's answer to the friends fetch is logged with error 74.
        assertTrue(TestServer.logged("fetch_friends user=", "").contains("error 74"));
        android.widget.ListAdapter friends = ((android.widget.ListView) screen.findViewById(R.id.invite_frnd_listview)).getAdapter();
        // Either no adapter or an empty one counts as no friends listed.
        assertTrue(friends == null || friends.getCount() == 0);
        // A null friends list counts as zero.
        assertEquals(0, Engine.getInstance().getSettingsHelper().getFriends() == null ? 0 : Engine.getInstance().getSettingsHelper().getFriends().size());
    }

    /**
     * Returns the first IV_USER_ID stored for the exact number, or null when no row matches;
     * numbers are looked up in their stored form, such as "919830000012".
     */
    static String ivUserOf(String number) {
        Cursor cur = Engine.getInstance().getDatabase().db.rawQuery(
                "select IV_USER_ID from ContactTable where CONTACT_DATA_VALUE=?", new String[] {number});
        String id = cur.moveToFirst() ? cur.getString(0) : null;
        cur.close();
        return id;
    }

    /** prints the rows of an app table query */
    static void dump(String sql) {
        // A debugging aid: prints the result of any app database query row by row.
        Cursor cur = Engine.getInstance().getDatabase().db.rawQuery(sql, null);
        System.out.println("DUMP " + sql + " rows=" + cur.getCount());
        while (cur.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cur.getColumnCount(); i++) {
                // Blob columns are printed as a placeholder, since their bytes are not text.
                sb.append(cur.getColumnName(i)).append('=').append(cur.getType(i) == Cursor.FIELD_TYPE_BLOB ? "<blob>" : cur.getString(i)).append(' ');
            }
            System.out.println("  " + sb);
        }
        cur.close();
    }

    /**
     * Writes one raw contact with a name row and a mobile phone row, and returns the raw contact
     * id; in a new book the first call returns 1.
     */
    static long addContact(String name, String number) {
        ContentValues v = new ContentValues();
        // The empty values are inserted through the "_id" null-column hack; the new id is the last
        // path segment of the returned URI.
        Uri raw = book.insert(RawContacts.CONTENT_URI, v);
        long id = Long.parseLong(raw.getLastPathSegment());
        // The same ContentValues object, still empty after the raw-contact insert, now carries the
        // name row; it is cleared before the phone row.
        v.put(Data.RAW_CONTACT_ID, id);
        v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.DISPLAY_NAME, name);
        v.put(StructuredName.GIVEN_NAME, name);
        book.insert(Data.CONTENT_URI, v);
        v.clear();
        v.put(Data.RAW_CONTACT_ID, id);
        v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        v.put(Phone.NUMBER, number);
        v.put(Phone.TYPE, Phone.TYPE_MOBILE);
        book.insert(Data.CONTENT_URI, v);
        return id;
    }

    /** The device's contacts provider, kept in SQLite with the columns the app reads. */
    public static class PhoneBook extends ContentProvider {
        /**
         * An in-memory database; it lives only as long as this provider object.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory SQLite database.
            db = SQLiteDatabase.create(null);
            StringBuilder cols = new StringBuilder();
            // data1 to data14 as text and data15 as a blob, the generic columns of a contacts data
            // row.
            for (int i = 1; i <= 14; i++) {
                cols.append(", data").append(i).append(" TEXT");
            }
            // Rows are never flagged deleted by this provider, but the views still filter on
            // deleted.
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT,"
                    + " account_type TEXT, sourceid TEXT, display_name TEXT, deleted INTEGER DEFAULT 0, version INTEGER DEFAULT 1,"
                    + " dirty INTEGER DEFAULT 0, starred INTEGER DEFAULT 0, photo_id INTEGER, updated INTEGER)");
            db.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT"
                    + cols + ", data15 BLOB, data_version INTEGER DEFAULT 0, is_primary INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, ungrouped_visible INTEGER)");
            // Joins each data row with its raw contact, so readers of the data URI see contact_id,
            // display_name and account columns; the lookup key is the contact id as text.
            db.execSQL("CREATE VIEW data AS SELECT d.*, r.contact_id, r.display_name, r.account_name, r.account_type,"
                    + " r.photo_id, r.starred, 1 AS in_visible_group, r.updated AS contact_last_updated_timestamp,"
                    + " CAST(r.contact_id AS TEXT) AS lookup FROM data_rows d JOIN raw_contacts r ON r._id = d.raw_contact_id"
                    + " WHERE r.deleted = 0");
            // One row per contact: only the raw contact whose _id equals its contact_id is listed,
            // so a raw contact merged into another contact adds no row of its own.
            db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name, photo_id, starred, 1 AS in_visible_group,"
                    + " CAST(contact_id AS TEXT) AS lookup, 1 AS has_phone_number, updated AS contact_last_updated_timestamp"
                    + " FROM raw_contacts WHERE deleted = 0 AND _id = contact_id");
            return true;
        }

        /**
         * Maps the first path segment to a table; writes to data go to data_rows because the data
         * view cannot be written, and any other segment throws.
         */
        private static String table(Uri uri, boolean write) {
            List<String> p = uri.getPathSegments();
            switch (p.get(0)) {
                case "raw_contacts":
                    return "raw_contacts";
                case "data":
                    return write ? "data_rows" : "data";
                case "contacts":
                    return "contacts";
                case "settings":
                    return "settings";
                default:
                    throw new IllegalArgumentException("no table for " + uri);
            }
        }

        /**
         * Turns a second path segment into a filter: phones or emails restrict the mimetype, and a
         * numeric segment becomes an _id match. The caller's selection is wrapped in parentheses
         * so its OR terms stay inside, e.g. data/phones with "data1=?" gives
         * "mimetype='vnd.android.cursor.item/phone_v2' AND (data1=?)".
         */
        private static String where(Uri uri, String selection) {
            List<String> p = uri.getPathSegments();
            String w = selection;
            if (p.size() > 1 && p.get(1).equals("phones")) {
                w = "mimetype='" + Phone.CONTENT_ITEM_TYPE + "'" + (selection == null ? "" : " AND (" + selection + ")");
            } else if (p.size() > 1 && p.get(1).equals("emails")) {
                w = "mimetype='vnd.android.cursor.item/email_v2'" + (selection == null ? "" : " AND (" + selection + ")");
            } else if (p.size() > 1) {
                w = "_id=" + Long.parseLong(p.get(1)) + (selection == null ? "" : " AND (" + selection + ")");
            }
            return w;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone lookups compare the number in the last path segment with every phone row using
            // PhoneNumberUtils.compare, so differently formatted numbers can match.
            if (uri.getPathSegments().get(0).equals("phone_lookup")) {
                String[] cols = projection != null ? projection : new String[] {"_id", "number", "display_name"};
                MatrixCursor out = new MatrixCursor(cols);
                Cursor c = db.rawQuery("SELECT contact_id, data1, display_name FROM data WHERE mimetype=?", new String[] {Phone.CONTENT_ITEM_TYPE});
                while (c.moveToNext()) {
                    if (PhoneNumberUtils.compare(c.getString(1), uri.getLastPathSegment())) {
                        Object[] row = new Object[cols.length];
                        for (int i = 0; i < cols.length; i++) {
                            // _id gets the contact id, number gets the stored number, and any
                            // other requested column gets the display name.
                            row[i] = cols[i].equals("_id") ? c.getLong(0) : cols[i].equals("number") ? c.getString(1) : c.getString(2);
                        }
                        out.addRow(row);
                    }
                }
                c.close();
                return out;
            }
            // COLLATE LOCALIZED is removed because plain SQLite has no such collation.
            return db.query(table(uri, false), projection, where(uri, selection), args, null, null,
                    sort == null ? null : sort.replace("COLLATE LOCALIZED", ""));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String t = table(uri, true);
            if (uri.getPathSegments().get(0).equals("aggregation_exceptions")) {
                update(uri, values, null, null);
                return uri;
            }
            if (t.equals("data_rows")) {
                // Each new data row starts at version 1; updates raise it by one.
                values.put("data_version", 1);
            }
            long id = db.insert(t, "_id", values);
            if (t.equals("raw_contacts")) {
                // Each new raw contact starts as its own contact, with contact_id equal to _id,
                // until an aggregation exception moves it.
                db.execSQL("UPDATE raw_contacts SET contact_id=_id, updated=? WHERE _id=?", new Object[] {System.currentTimeMillis(), id});
            } else if (t.equals("data_rows")) {
                touch(values.getAsLong(Data.RAW_CONTACT_ID), values);
            }
            // Every write notifies the Contacts URI, so observers of the phone book see any
            // change.
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
            return ContentUrisWith(uri, id);
        }

        private static Uri ContentUrisWith(Uri uri, long id) {
            // The query part, such as sync-adapter flags, is dropped and the new id appended, the
            // form addContact parses.
            return uri.buildUpon().clearQuery().appendPath(String.valueOf(id)).build();
        }

        /**
         * A name row copies its display name onto the raw contact, and any data row marks the raw
         * contact updated now.
         */
        private void touch(Long rawId, ContentValues values) {
            if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE)) && values.containsKey(StructuredName.DISPLAY_NAME)) {
                db.execSQL("UPDATE raw_contacts SET display_name=? WHERE _id=?", new Object[] {values.getAsString(StructuredName.DISPLAY_NAME), rawId});
            }
            db.execSQL("UPDATE raw_contacts SET updated=? WHERE _id=?", new Object[] {System.currentTimeMillis(), rawId});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            if (uri.getPathSegments().get(0).equals("aggregation_exceptions")) {
                // keep together: the second raw contact joins the first one's contact
                db.execSQL("UPDATE raw_contacts SET contact_id=(SELECT contact_id FROM raw_contacts WHERE _id=?) WHERE _id=?",
                        new Object[] {values.getAsLong(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2),
                                values.getAsLong(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1)});
                return 1;
            }
            String t = table(uri, true);
            if (t.equals("data_rows")) {
                // The version bump uses the same filter and arguments as the update that follows,
                // so exactly the rows about to change are counted.
                db.execSQL("UPDATE data_rows SET data_version=data_version+1" + (selection == null ? "" : " WHERE " + where(uri, selection)), args == null ? new Object[0] : args);
            }
            int n = db.update(t, values, where(uri, selection), args);
            // Every raw contact is marked updated, not just the rows this update touched.
            db.execSQL("UPDATE raw_contacts SET updated=?", new Object[] {System.currentTimeMillis()});
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
            return n;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Rows are removed outright rather than flagged deleted.
            int n = db.delete(table(uri, true), where(uri, selection), args);
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
            return n;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
