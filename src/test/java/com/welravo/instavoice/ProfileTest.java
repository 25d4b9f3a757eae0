/*
 * Robolectric tests of the account screens: profile editing, passwords, linking and choosing a
 * primary number, sign-out (local and pushed), and profile photo upload. Each test signs up a
 * fresh number, drives the screens, and checks three things. sent counts the commands in
 * TestServer's log to see whether a request went out. SettingsTest.post reads what the server now
 * holds. AppConfig holds what the app stored. linkNumber and enterCode form the two-step flow for
 * a second number; the code comes from TestServer.codeFor.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** profile, password, linked numbers, sign-out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static int sent(String cmd) {
        // Counts the times "cmd user=" appears in the shared server log: with two matches followed
        // by more text, split gives 3 pieces, so 2. Tests compare counts taken before and after an
        // action because the log keeps entries from earlier tests.
        return TestServer.log().split(cmd + " user=").length - 1;
    }

    @Test
    public void editedProfileIsKeptAndShownAgainAfterSigningInAgain() throws Exception {
        TestUsers.signUp("9860000001");
        StartApp.settle();
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        StartApp.settle();
        // The sign-up number is shown with the 91 country code and grouped as +91 98600 00001.
        assertEquals("+91 98600 00001", ((TextView) profile.findViewById(R.id.my_profile_et_loginid)).getText().toString());
        type(profile, R.id.my_profile_et_screenid, "Asha Rao");
        // An address with nothing after @ must be rejected.
        type(profile, R.id.my_profile_et_emailid, "asha@");
        type(profile, R.id.my_profile_et_city1, "Pune");
        int updates = sent("update_profile_info");
        profile.findViewById(R.id.my_profile_iv_save_button).performClick();
        StartApp.settle();
        assertEquals(profile.getString(R.string.email_not_valid), ShadowToast.getTextOfLatestToast());
        // The count is unchanged, so no update_profile_info was sent for the invalid form.
        assertEquals(updates, sent("update_profile_info"));
        profile.findViewById(R.id.my_profile_et_emailid).performClick();
        type(profile, R.id.my_profile_et_emailid, "asha@example.com");
        profile.findViewById(R.id.my_profile_iv_save_button).performClick();
        StartApp.settle();
        // Exactly one update goes out, and the screen closes after a good save.
        assertEquals(updates + 1, sent("update_profile_info"));
        assertTrue(profile.isFinishing());

        JSONObject held = SettingsTest.post(new JSONObject().put("cmd", "get_profile_info"));
        // The three fields are joined so one assertion shows all server values on failure.
        assertEquals("Asha Rao|asha@example.com|Pune", held.getString("screen_name") + "|" + held.getString("email") + "|" + held.getString("city"));

        // the same number signs in again and opens the profile
        TestUsers.signUp("9860000001");
        StartApp.settle();
        MyProfileActivity again = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        StartApp.settle();
        assertEquals("Asha Rao", ((TextView) again.findViewById(R.id.my_profile_et_screenid)).getText().toString());
        assertEquals("asha@example.com", ((TextView) again.findViewById(R.id.my_profile_et_emailid)).getText().toString());
        assertEquals("Pune", ((TextView) again.findViewById(R.id.my_profile_et_city1)).getText().toString());
    }

    @Test
    public void newPasswordNeedsTheOldOne() throws Exception {
        TestUsers.signUp("9860000002");
        StartApp.settle();
        // The config reference is kept so the stored password can be read after each dialog.
        AppConfig config = Engine.getInstance().getFrontEnd();
        // no password yet: the account screen sets the first one
        UserAccountSettings account = Robolectric.buildActivity(UserAccountSettings.class).setup().get();
        StartApp.settle();
        account.findViewById(R.id.setting_account_view_password_title).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.useraccounts_dialog_change_password_newpass)).setText("secret11");
        ((EditText) dialog.findViewById(R.id.useraccounts_dialog_change_password_confirmpass)).setText("secret11");
        // With no password yet, the dialog asks only for the new one twice, with no old password.
        dialog.findViewById(R.id.useraccounts_dialog_change_password_change).performClick();
        StartApp.settle();
        assertEquals("secret11", config.getPassword());

        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(change, R.id.change_pass_et_old_pass, "wrong111");
        type(change, R.id.change_pass_et_new_pass, "secret22");
        type(change, R.id.change_pass_et_new_pass_again, "secret22");
        int updates = sent("update_profile_info");
        change.findViewById(R.id.change_pass_change_pass_btn).performClick();
        StartApp.settle();
        assertEquals(change.getString(R.string.old_pwd_not_matched), ShadowToast.getTextOfLatestToast());
        assertEquals(updates, sent("update_profile_info"));
        type(change, R.id.change_pass_et_old_pass, "secret11");
        change.findViewById(R.id.change_pass_change_pass_btn).performClick();
        StartApp.settle();
        assertEquals(change.getString(R.string.pwd_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("secret22", config.getPassword());
        // The new password must work for a fresh sign_in with the country-code login id; an empty
        // key and user id 0 stand for no current session.
        assertEquals("ok", SettingsTest.post(new JSONObject().put("cmd", "sign_in").put("login_id", "919860000002")
                .put("pwd", "secret22").put("user_secure_key", "").put("iv_user_id", 0)).getString("status"));
    }

    static void enterCode(android.app.Activity screen, String code) throws Exception {
        int[] ids = {R.id.user_account_setting_enter_code1, R.id.user_account_setting_enter_code2,
            R.id.user_account_setting_enter_code3, R.id.user_account_setting_enter_code4};
        // Each of the four boxes takes one character, so the code must be at least four characters
        // or substring throws.
        for (int i = 0; i < 4; i++) {
            type(screen, ids[i], code.substring(i, i + 1));
        }
        screen.findViewById(R.id.user_account_setting_btn_entercode).performClick();
        StartApp.settle();
    }

    /** the user asks to link another number to the account and confirms it */
    private static void linkNumber(UserAccountSettings account, String number) throws Exception {
        account.findViewById(R.id.setting_link_new_number_btn).performClick();
        Dialog link = ShadowDialog.getLatestDialog();
        ((EditText) link.findViewById(R.id.setting_account_et_phone_number)).setText(number);
        link.findViewById(R.id.send).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
    }

    @Test
    public void secondNumberIsVerifiedWithTheLoggedCodeAndMadePrimary() throws Exception {
        TestUsers.signUp("9860000003");
        StartApp.settle();
        UserAccountSettings account = Robolectric.buildActivity(UserAccountSettings.class).setup().get();
        StartApp.settle();
        linkNumber(account, "9860000203");
        // The code is the first space-separated word of what the server logged for that number.
        String code = TestServer.codeFor("919860000203").split(" ")[0];
        // Picks a code sure to differ from the real one: 2222 when the real one is 1111, otherwise
        // 1111.
        enterCode(account, code.equals("1111") ? "2222" : "1111");
        TextView error = account.findViewById(R.id.user_account_setting_entrcode_err);
        assertEquals(android.view.View.VISIBLE, error.getVisibility());
        enterCode(account, code);
        StartApp.settle();
        // After the right code, the linked number appears in the app's stored contacts.
        assertTrue(Engine.getInstance().getFrontEnd().getUserContacts().contains("919860000203"));

        account.findViewById(R.id.setting_account_changenumber).performClick();
        Dialog primary = ShadowDialog.getLatestDialog();
        ListView numbers = primary.findViewById(R.id.settings_account_primary_daolog_listview);
        ((com.welravo.instavoice.adapter.GroupMembersAdapter) numbers.getAdapter()).setSelectedPosition(0);
        primary.findViewById(R.id.settings_account_primary_daolog_ok).performClick();
        StartApp.settle();
        JSONObject held = SettingsTest.post(new JSONObject().put("cmd", "get_profile_info"));
        assertEquals("919860000203", held.getString("primary_contact"));
        assertEquals("+91 98600 00203", ((TextView) account.findViewById(R.id.setting_account_phone_number)).getText().toString());
        // the number list shows the primary number, and a tap on it opens the set-up for it
        PhoneListActivity list = Robolectric.buildActivity(PhoneListActivity.class).setup().get();
        TextView primaryRow = list.findViewById(R.id.primaryNumberText);
        assertEquals("+91 98600 00203", primaryRow.getText().toString());
        primaryRow.performClick();
        Intent setup = shadowOf(list).getNextStartedActivity();
        // Class name and extra are joined to check both in one assertion.
        assertEquals(InstaVoiceSetupActivity.class.getName() + " 919860000203", setup.getComponent().getClassName() + " " + setup.getStringExtra("ph_number"));
    }

    @Test
    public void secondNumberCodeIsReadFromTheSmsText() throws Exception {
        TestUsers.signUp("9860000008");
        StartApp.settle();
        UserAccountSettings account = Robolectric.buildActivity(UserAccountSettings.class).setup().get();
        StartApp.settle();
        linkNumber(account, "9860000209");
        // the screen asks for SMS access (request 121) and the user allows it
        String[] sms = com.welravo.instavoice.utility.PermissionUtils.smsPermissions;
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(sms);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every SMS
        // permission reads as allowed for request 121.
        account.onRequestPermissionsResult(121, sms, new int[sms.length]);
        shadowOf(app).grantPermissions(android.Manifest.permission.BROADCAST_SMS); // the SMS comes from the system
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {SignUpTest.smsPdu("919000000001", TestServer.smsFor("919860000209"))}));
        StartApp.settle();
        // the code was taken and accepted: the code entry closes
        assertEquals(android.view.View.GONE, account.findViewById(R.id.user_account_setting_user_validation).getVisibility());
    }

    @Test
    public void linkingAnotherNumberKeepsTheVerifiedOne() throws Exception {
        TestUsers.signUp("9860000007");
        StartApp.settle();
        UserAccountSettings account = Robolectric.buildActivity(UserAccountSettings.class).setup().get();
        StartApp.settle();
        for (String number : new String[] {"9860000207", "9860000208"}) {
            linkNumber(account, number);
            // Only the first number is verified; the second is linked and left unverified.
            if (number.endsWith("207")) {
                enterCode(account, TestServer.codeFor("919860000207").split(" ")[0]);
                StartApp.settle();
            }
        }
        String stored = Engine.getInstance().getFrontEnd().getUserContacts();
        // Both numbers must remain stored, so linking the second did not drop the verified first.
        assertTrue(stored, stored.contains("919860000207") && stored.contains("919860000208"));
    }

    @Test
    public void signingOutClearsTheUserAndReturnsToSignUp() throws Exception {
        TestUsers.signUp("9860000004");
        StartApp.settle();
        AppConfig config = Engine.getInstance().getFrontEnd();
        // The key is kept to check afterwards that the server no longer accepts it.
        String key = config.getUserSecureKey();
        UserAccountSettings account = Robolectric.buildActivity(UserAccountSettings.class).setup().get();
        StartApp.settle();
        account.findViewById(R.id.setting_main_view_account_disconnect).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartApp.settle();
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(WelravoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(config.getUserSecureKey().isEmpty());
        // The old key now gets an error status from the server.
        assertEquals("error", SettingsTest.post(new JSONObject().put("cmd", "fetch_settings").put("user_secure_key", key)).getString("status"));
    }

    @Test
    public void signOutPushedByTheServerClearsTheUser() throws Exception {
        TestUsers.signUp("9860000005");
        StartApp.settle();
        AppConfig config = Engine.getInstance().getFrontEnd();
        // The count taken before the push shows that the app reported one sign_out to the server.
        int signOuts = sent("sign_out");
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("cmd", "pe").putExtra("events", "9")
                .putExtra("mid", String.valueOf(System.currentTimeMillis()));
        Robolectric.buildService(com.welravo.instavoice.fcm.FCMService.class, push).create().startCommand(0, 1);
        // The push is handled asynchronously, so the test waits for the stored key to empty.
        TestUsers.await(() -> config.getUserSecureKey().isEmpty(), "remote sign-out");
        StartApp.settle();
        assertEquals(signOuts + 1, sent("sign_out"));
    }

    @Test
    public void photoPickedFromTheGalleryIsUploaded() throws Exception {
        TestUsers.signUp("9860000006");
        StartApp.settle();
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        StartApp.settle();
        int uploads = sent("upload_pic");
        profile.findViewById(R.id.my_profile_iv_user_photo_image).performClick();
        profile.findViewById(R.id.tv_change).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the chooser is the gallery entry, which starts a picker for result.
        shadowOf(chooser.getListView()).performItemClick(1);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        // A real 40 by 40 JPEG in a temp file stands in for the picked picture.
        java.io.File picture = java.io.File.createTempFile("pic", ".jpg");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // the crop screen keeps the whole picture
        shadowOf(profile).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent());
        StartApp.settle();
        // The upload runs in the background, so the test waits until the log shows one more
        // upload_pic.
        TestUsers.await(() -> sent("upload_pic") > uploads, "upload_pic");
        JSONObject held = SettingsTest.post(new JSONObject().put("cmd", "get_profile_info"));
        // The server marks the profile picture as set.
        assertTrue(held.getBoolean("is_profile_pic_set"));
    }

    @Test
    public void photoUploadCutOffByTheNetworkIsReported() throws Exception {
        TestUsers.signUp("9860000009");
        StartApp.settle();
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        StartApp.settle();
        profile.findViewById(R.id.my_profile_iv_user_photo_image).performClick();
        profile.findViewById(R.id.tv_change).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        java.io.File picture = java.io.File.createTempFile("pic", ".jpg");
        // Three bytes are enough here; this test is about losing the network, not the picture
        // itself.
        java.nio.file.Files.write(picture.toPath(), new byte[] {1, 2, 3});
        shadowOf(profile).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // the network drops while the crop screen is open (its broadcast has not arrived yet)
        shadowOf(profile.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(profile).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent());
        // The toast may come from background work, so the test waits for its text instead of
        // checking once.
        TestUsers.await(() -> profile.getString(R.string.no_network_access).equals(ShadowToast.getTextOfLatestToast()), "no network toast");
    }
}
