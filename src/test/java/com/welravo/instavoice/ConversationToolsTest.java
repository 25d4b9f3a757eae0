/*
 * Drives a conversation screen under Robolectric against the local test server. Each test first
 * calls pair, which signs up a contact B and then the app's user A, puts B in A's phone book and
 * waits until a text from B is stored for A. The test then clicks the ring icon, the header, the
 * location share button or a message row, and checks the dialogs and intents that follow and the
 * messages the server holds for B. Before each test the phone book is reset and phone and location
 * permissions are granted, and the static counter gives every pair fresh numbers. Two shadows
 * replace the Play services availability check and geocoding in the tests that install them.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.PermissionUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** location, ring and call from a conversation; B (in A's phone book) is driven by plain requests. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConversationToolsTest {

    /** the phone has Google Play services */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        /**
         * Robolectric runs this instead of the real method, so code that checks for Play services
         * gets success in the tests that install this shadow.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }

        /**
         * The overload with a minimum version is shadowed as well, so the answer is success
         * whichever form the app calls.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** the host's geocoder knows the place at any coordinates */
    @Implements(android.location.Geocoder.class)
    public static class Places {
        /**
         * Ignores the coordinates and the result limit and returns one English-locale address for
         * any point. That is why shareLocationFromMap can expect this sub-locality and locality in
         * the message it sends.
         */
        @Implementation
        protected java.util.List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            android.location.Address place = new android.location.Address(java.util.Locale.ENGLISH);
            place.setThoroughfare("Kasturba Road");
            place.setSubLocality("Shivajinagar");
            place.setLocality("Bengaluru");
            return java.util.Collections.singletonList(place);
        }
    }

    /**
     * Suffix for generated phone numbers. Each pair call takes two, B's first, so afterwards B's
     * number ends in next - 2. Starting at 10 keeps the suffix at two digits, giving 9804000010
     * and 9804000011 for the first pair.
     */
    private static int next = 10;

    /**
     * The server starts once for the whole class, and every test's users sign up on it under
     * distinct numbers.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void phoneBook() {
        // A new instance is built only to run its setup, which replaces the phone book before each
        // test, so contacts from earlier tests do not carry over.
        new ContactsSyncTest().phoneBook(); // a fresh user with a phone book
        // Permissions are granted before any activity is built, so the screens set up in pair and
        // in the tests find them already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.phonePermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** B signed up; A has B in the phone book (with the extra work numbers given) and signed in; B sent A a text. {B's session, A's session} */
    private String[][] pair(String text, String... extra) throws Exception {
        // B's number is taken from the counter before A's; ringContact and callOrMailFromChat
        // rebuild it from next - 2.
        String bNumber = "98040000" + (next++);
        TestUsers.signUp(bNumber);
        // Captures the session of the user who signed up last, which is B, before A signs up; the
        // test uses it to act as B on the server.
        String[] b = MessagingTest.session();
        // The contact is stored with the +91 prefix, and the returned raw contact id ties the
        // extra data rows below to it.
        long raw = ContactsSyncTest.addContact("Bala", "+91" + bNumber);
        for (String entry : extra) {
            ContentValues v = new ContentValues();
            v.put(Data.RAW_CONTACT_ID, raw);
            // An entry containing '@' becomes an e-mail row and anything else a phone row, and
            // both get the work type in DATA2. So 'bala@' is stored as an e-mail row even though
            // it has no domain.
            v.put(Data.MIMETYPE, entry.contains("@") ? android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE);
            v.put(Data.DATA1, entry);
            v.put(Data.DATA2, Phone.TYPE_WORK);
            ContactsSyncTest.book.insert(Data.CONTENT_URI, v);
        }
        // A signs up only after B's contact exists, so the home screen built next runs with a
        // phone book that already holds B.
        String a = TestUsers.signUp("98040000" + (next++));
        String[] me = MessagingTest.session();
        // The home activity is set up and settled so that the work it starts has run before B's
        // text is sent.
        Robolectric.buildActivity(HomeActivity.class).setup();
        StartApp.settle();
        // B sends the text to A's id and push delivers it. The wait ends only once the text is in
        // A's local store, so every test begins with the conversation already present.
        MessagingTest.send(b, a, text);
        MessagingTest.push();
        TestUsers.await(() -> MessagingTest.stored(text), "message for A");
        // Index 0 is B's session and index 1 is A's; element [1] of each is used elsewhere as that
        // user's contact id.
        return new String[][] {b, me};
    }

    /** the row of a list for the entry of a contact's profile whose value ends so */
    private static int rowOf(ListView list, String end) {
        // Scans in adapter order and returns the first match, so if two entries share the suffix,
        // the earlier row wins.
        for (int i = 0; i < list.getCount(); i++) {
            // Matching by suffix lets callers pass a number without the 91 country prefix.
            if (((ProfileContactInfo) list.getItemAtPosition(i)).contactId.endsWith(end)) {
                return i;
            }
        }
        // Throwing an AssertionError turns a missing entry into a test failure instead of an index
        // of -1.
        throw new AssertionError("no row for " + end);
    }

    /** the device's location services have this fix from the provider, which is on */
    private static void deviceAt(String provider, double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled as well as holding a fix. shareLocationFromMap depends on
        // disabled providers to get the refusal toast.
        shadowOf(lm).setProviderEnabled(provider, true);
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current wall-clock time, as a new fix would be.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(provider, fix);
    }

    /** offline the ring button does nothing; online it asks, then which of B's numbers, and the ring reaches the server; a second tap meanwhile is told it is under way */
    @Test
    public void ringContact() throws Exception {
        // One extra work number gives B two numbers, which is why the chooser below must list
        // exactly 2 rows.
        String[][] s = pair("ring me", "+919804000099");
        // next - 2 is B's suffix because pair took two numbers, B's first.
        String bNumber = "98040000" + (next - 2);
        ConversationActivity chat = MessagingTest.chat(s[0]);
        StartApp.show(chat, 0);
        View ring = chat.findViewById(R.id.call_ring_icon);
        assertEquals(View.VISIBLE, ring.getVisibility());
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network makes the app see no connection, so this click must show no
        // alert dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        ring.performClick();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // The saved network info is restored so that both rings in the loop run online.
        shadowOf(cm).setActiveNetworkInfo(online);
        // Rings once to each number: first the extra work number, then B's signed-up number. Each
        // is chosen from the list by its suffix.
        for (String number : new String[] {"9804000099", bNumber}) {
            ring.performClick();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(String.valueOf(shadowOf(confirm).getMessage()).contains("Bala"));
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets the numbers dialog appear after the confirmation is
            // accepted.
            shadowOf(Looper.getMainLooper()).idle();
            ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.list);
            assertEquals(2, numbers.getCount());
            numbers.performItemClick(null, rowOf(numbers, number), 0);
            // This click comes before settle, while the first ring is still pending. So the latest
            // alert must be the already-requested message, not a new confirmation.
            ring.performClick(); // at once again, while the ring is under way
            assertEquals(chat.getString(R.string.ring_mc_already_req_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            StartApp.settle();
            String got = MessagingTest.fetch(s[0]).toString();
            // The server's messages for B must include a ring addressed to the chosen number with
            // its 91 prefix, for example contact_id 919804000099 on the first pass.
            assertTrue(got, got.contains("\"contact_id\":\"91" + number + "\"") && got.contains("\"msg_subtype\":\"ring\""));
        }
    }

    /** the header's call dialog lists B's numbers and e-mail (read once the network is up); e-mail opens a mail chooser; calling asks for the phone permission first, then dials; talk switches the chat to B's other number */
    @Test
    public void callOrMailFromChat() throws Exception {
        String[][] s = pair("call me", "+919804000098", "bala@example.com", "bala@"); // the last, no address, is left out
        // the network comes up: the system tells the app, which then reads the phone book's e-mails
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // Settling lets the phone book read started by the broadcast finish before the chat opens,
        // so the call dialog can list the e-mail.
        StartApp.settle();
        ConversationActivity chat = MessagingTest.chat(s[0]);
        chat.findViewById(R.id.custom_title_ll).performClick();
        StartApp.settle();
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // the call dialog, once
        ListView entries = ShadowDialog.getLatestDialog().findViewById(R.id.inside_conversation_call_list);
        // Three entries: B's two numbers and the one well-formed e-mail.
        assertEquals(3, entries.getCount());
        String bNumber = "98040000" + (next - 2);
        // With CALL_PHONE denied, the call tap starts the permission request instead of dialing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CALL_PHONE);
        // getView builds a row outside the list so its controls can be clicked directly; the same
        // row is used for both call taps.
        View row = entries.getAdapter().getView(rowOf(entries, bNumber), null, entries);
        row.findViewById(R.id.inside_conversation_call_list_call_talk_call).performClick();
        assertTrue(shadowOf(chat).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        // Once the permission is granted, the same tap starts ACTION_CALL with data ending in B's
        // number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        row.findViewById(R.id.inside_conversation_call_list_call_talk_call).performClick();
        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getDataString(), call.getDataString().endsWith(bNumber));
        // Tapping the e-mail row starts a chooser; its EXTRA_INTENT holds the SEND intent that
        // carries the address.
        entries.getAdapter().getView(rowOf(entries, "bala@example.com"), null, entries).findViewById(R.id.inside_conversation_call_list_mobile_layout).performClick();
        Intent mail = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("bala@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The talk control on the extra number's row switches the current conversation to a tel
        // conversation whose receiver id is that number with 91 in front, 919804000098.
        entries.getAdapter().getView(rowOf(entries, "9804000098"), null, entries).findViewById(R.id.inside_conversation_call_list_call_talk_talk_outer).performClick();
        StartApp.settle();
        assertEquals("tel", Engine.getInstance().getNotificationManager().getCurrentConversation().receiverType);
        assertEquals("919804000098", Engine.getInstance().getNotificationManager().getCurrentConversation().receiverId);
    }

    /** with location off the share is refused; on, the map shows the device's fix, its send button hands it back and the chat sends it to B, named */
    @Test
    @Config(shadows = {PlayServices.class, Places.class}, instrumentedPackages = "com.google.android.gms.common")
    public void shareLocationFromMap() throws Exception {
        // No extra entries are passed here, so B has one number only.
        String[][] s = pair("where are you");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the first share click must start nothing and show the
        // disabled-location toast.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ConversationActivity chat = MessagingTest.chat(s[0]);
        chat.findViewById(R.id.inside_conversation_rl_location_share).performClick();
        assertEquals(null, shadowOf(chat).getNextStartedActivityForResult());
        assertEquals(chat.getString(R.string.device_location_disabled), ShadowToast.getTextOfLatestToast());
        // Only GPS is then enabled with a fix, and the second click starts the map screen for a
        // result.
        deviceAt(LocationManager.GPS_PROVIDER, 12.9716, 77.5946);
        chat.findViewById(R.id.inside_conversation_rl_location_share).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(LocateInGoogleMap.class.getName(), pick.intent.getComponent().getClassName());
        // The map screen is built from the exact intent the chat asked to start, so it receives
        // whatever extras the chat put there.
        ActivityController<LocateInGoogleMap> mapScreen = Robolectric.buildActivity(LocateInGoogleMap.class, pick.intent).setup();
        LocateInGoogleMap map = mapScreen.get();
        // Idling the main looper runs the map screen's posted work before the send button's
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View send = map.findViewById(R.id.locate_map_location_send_button);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // Waits until the send button's handler finishes the activity; the screen is then torn
        // down and its result read.
        TestUsers.await(map::isFinishing, "location handed back");
        mapScreen.pause().stop().destroy();
        // The result code and result intent set by the map screen are passed back to the chat, as
        // the system would do on return.
        assertEquals(7, shadowOf(map).getResultCode());
        shadowOf(chat).receiveResult(pick.intent, 7, shadowOf(map).getResultIntent());
        StartApp.settle();
        String got = MessagingTest.fetch(s[0]).toString();
        // B's messages must include a loc_share with the fix's latitude and the shadow geocoder's
        // sub-locality and locality joined by a comma.
        assertTrue(got, got.contains("\"msg_subtype\":\"loc_share\"") && got.contains("12.9716") && got.contains("Shivajinagar, Bengaluru"));
    }

    /** without Play services the chat shares the device's location at once: the alarm it sets starts LocationAlarm, which sends it to B */
    @Test
    public void shareLocationWithoutPlayServices() throws Exception {
        // No PlayServices shadow is installed here, so the click must not start the map screen for
        // a result.
        String[][] s = pair("send your location");
        deviceAt(LocationManager.NETWORK_PROVIDER, 13.0827, 80.2707);
        ConversationActivity chat = MessagingTest.chat(s[0]);
        chat.findViewById(R.id.inside_conversation_rl_location_share).performClick();
        assertEquals(null, shadowOf(chat).getNextStartedActivityForResult());
        android.app.AlarmManager am = (android.app.AlarmManager) chat.getSystemService(Context.ALARM_SERVICE);
        // Fires the next scheduled alarm by hand. Its pending intent starts services, and the loop
        // below skips every one whose component is not LocationAlarm.
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        Intent start;
        // If the queue runs out before LocationAlarm appears, getNextStartedService returns null
        // and the loop fails with an exception.
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (start.getComponent() == null || !com.welravo.instavoice.service.LocationAlarm.class.getName().equals(start.getComponent().getClassName()));
        // Builds the service from that intent and gives it one start command; the wait then polls
        // B's messages for the latitude.
        Robolectric.buildService(com.welravo.instavoice.service.LocationAlarm.class, start).create().startCommand(0, 1);
        TestUsers.await(() -> sent(s[0], "13.0827"), "location for B");
    }

    /**
     * Wraps fetch's checked exception so the call can serve as a wait condition; a fetch error
     * fails the test instead of counting as not yet sent.
     */
    private static boolean sent(String[] to, String text) {
        try {
            return MessagingTest.fetch(to).toString().contains(text);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** B's own phone sends A a location text of this sub-type, its header naming the sub-type; returns the reply */
    private static JSONObject fromB(String[][] s, String subtype, String text, JSONObject header) throws Exception {
        // Posts a send_text as B (s[0]) to two iv contacts, B and A. The sub-type is written into
        // the header object under msg_header_loc_key, which changes the caller's object, and the
        // header is then sent as a string.
        return MessagingTest.post(s[0], new JSONObject().put("cmd", "send_text").put("type", "iv").put("msg_type", "t").put("msg_text", text)
                .put("msg_subtype", subtype).put("msg_header", header.put("msg_header_loc_key", subtype).toString())
                .put("contact_ids", new org.json.JSONArray().put(new JSONObject().put("type", "iv").put("contact", s[0][1]))
                        .put(new JSONObject().put("type", "iv").put("contact", s[1][1]))));
    }

    /** two places B shared open on the map (mode 0); a location request from B is answered that sharing is off */
    @Test
    @Config(shadows = PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void viewSharedLocationsAndAnswerRequest() throws Exception {
        String[][] s = pair("hello");
        // Two places keyed loc0 and loc1, each with coordinates, a name and a time. This map
        // content travels as a JSON string nested inside the message text.
        JSONObject places = new JSONObject()
                .put("loc0", new JSONObject().put("latitude", 12.97).put("longitude", 77.59).put("locationName", "MG Road").put("time", System.currentTimeMillis()))
                .put("loc1", new JSONObject().put("latitude", 12.93).put("longitude", 77.62).put("locationName", "Koramangala").put("time", System.currentTimeMillis()));
        String content = new JSONObject().put("msgContent", "Location shared").put("mapContent", places.toString()).toString();
        // The reply carries the server's msgs array; the first entry's msg_id locates the row in
        // A's chat.
        JSONObject sent = fromB(s, "loc_share", content, new JSONObject());
        MessagingTest.push();
        TestUsers.await(() -> MessagingTest.stored(content), "location for A");
        ConversationActivity chat = MessagingTest.chat(s[0]);
        long id = sent.getJSONArray("msgs").getJSONObject(0).getLong("msg_id");
        // Tapping the row's image starts the map screen. The check reads the mode extra with -1 as
        // its default, so a missing extra fails the test.
        VoiceMessageTest.rowView(chat, id, R.id.conversation_RIImage).performClick();
        Intent show = shadowOf(chat).getNextStartedActivity();
        assertEquals(0, show.getIntExtra(LocateInGoogleMap.modeExtra, -1));
        LocateInGoogleMap map = Robolectric.buildActivity(LocateInGoogleMap.class, show).setup().get();
        // The map screen's progress dialog closes once it has loaded what it shows.
        TestUsers.await(() -> !map.progressDialog.isShowing(), "markers");
        StartApp.show(map, 0);
        // B asks where A is; A's app answers by itself
        fromB(s, "loc_req", "Where are you?", new JSONObject().put("time_req", 0).put("time_delay", 0));
        MessagingTest.push();
        StartApp.settle();
        String got = MessagingTest.fetch(s[0]).toString();
        // B's messages are checked for the answer's loc_share_disabled sub-type.
        assertTrue(got, got.contains("\"msg_subtype\":\"loc_share_disabled\""));
    }

    /** a place B shared opens on the map (mode 0) on a phone where the location permission was never granted */
    @Test
    @Config(shadows = PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void viewSharedLocationWithoutLocationPermission() throws Exception {
        String[][] s = pair("hi");
        // Revokes the location permissions granted in the setup. It runs after pair, so only the
        // map screen runs without them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PermissionUtils.locationPermissions);
        // A single place with no time field.
        JSONObject places = new JSONObject().put("loc0", new JSONObject().put("latitude", 12.97).put("longitude", 77.59).put("locationName", "MG Road"));
        String content = new JSONObject().put("msgContent", "Location shared").put("mapContent", places.toString()).toString();
        JSONObject sent = fromB(s, "loc_share", content, new JSONObject());
        MessagingTest.push();
        TestUsers.await(() -> MessagingTest.stored(content), "location for A");
        ConversationActivity chat = MessagingTest.chat(s[0]);
        VoiceMessageTest.rowView(chat, sent.getJSONArray("msgs").getJSONObject(0).getLong("msg_id"), R.id.conversation_RIImage).performClick();
        LocateInGoogleMap map = Robolectric.buildActivity(LocateInGoogleMap.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        // The test passes once the progress dialog closes, so the map must load even with the
        // permission denied.
        TestUsers.await(() -> !map.progressDialog.isShowing(), "marker");
    }
}
