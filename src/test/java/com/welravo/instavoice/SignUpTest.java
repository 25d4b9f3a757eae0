/*
 * These Robolectric tests drive the sign-up, sign-in and set-password screens through their views
 * and check what the app does in response. Each flow follows one order: open the screen, pick
 * India in the country dialog, type the number, press sign-in or change-password, confirm the
 * alert, then enter the four-digit code or a password. Results are read from the AppConfig
 * returned by Engine.getInstance().getFrontEnd(), from visible error texts, from toasts and from
 * the next activity the shadow records. Permissions granted on the application's shadow, the
 * latest dialog and TestUsers are shared state, so most tests first sign out locally.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.constants.StateFlags;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** sign-up with a number and a code, sign-in with a password, profile, password reset, attribution. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Runs once, before any test in this class.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /** the permissions the screens ask for, as a user who allows them */
    private static WelravoApp allowed() {
        WelravoApp app = (WelravoApp) RuntimeEnvironment.getApplication();
        // Grants persist on the application's shadow across the helpers, so a test that wants a
        // refusal must deny after calling this, as the contacts test does.
        shadowOf(app).grantPermissions(new WelravoActivity().permissions);
        shadowOf(app).grantPermissions(PermissionUtils.phonePermissions);
        shadowOf(app).grantPermissions(PermissionUtils.smsPermissions);
        return app;
    }

    /**
     * setup() takes the activity through create, start and resume, so the returned screen is ready
     * for clicks; the mode goes in as the MODE_OF_USE extra.
     */
    private static WelravoActivity open(int mode) {
        WelravoApp app = allowed();
        Intent intent = new Intent(app, WelravoActivity.class).putExtra("MODE_OF_USE", mode);
        return Robolectric.buildActivity(WelravoActivity.class, intent).setup().get();
    }

    /** taps the country field and picks India from the list, then types the number */
    private static void enterNumber(android.app.Activity screen, String number) throws Exception {
        // The helper serves both screens, and only the view ids differ; any other activity is
        // treated as the sign-up screen.
        boolean forgot = screen instanceof ForgetPwdActivity;
        screen.findViewById(forgot ? R.id.forgot_pass_ll_forgot_drop : R.id.signup_ll_phone_number_drop).performClick();
        // The country list lives inside the latest alert dialog, so find searches its decor view
        // for the first ListView.
        ListView list = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class);
        // The loop does not stop at a match, so every row named India is clicked; with a single
        // such row there is one click.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("India".equals(((CountryBean) list.getAdapter().getItem(i)).getCountryName())) {
                list.performItemClick(null, i, i);
            }
        }
        ((EditText) screen.findViewById(forgot ? R.id.forgot_pass_et_phone_number : R.id.signup_et_phone_number)).setText(number);
    }

    private static void typeCode(android.app.Activity screen, String code) throws Exception {
        boolean forgot = screen instanceof ForgetPwdActivity;
        int[] fields = forgot
                ? new int[] {R.id.forgot_pass_enter_code1, R.id.forgot_pass_enter_code2, R.id.forgot_pass_enter_code3, R.id.forgot_pass_enter_code4}
                : new int[] {R.id.signup_enter_code1, R.id.signup_enter_code2, R.id.signup_enter_code3, R.id.signup_enter_code4};
        // The code needs at least four characters or substring throws; "1234" puts "1", "2", "3"
        // and "4" into the four fields, and anything after the fourth is ignored.
        for (int i = 0; i < 4; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
        // The submit is followed by StartApp.settle, so the assertions after typeCode run once
        // settle has returned.
        screen.findViewById(forgot ? R.id.forgot_pass_btn_entercode : R.id.signup_btn_entercode).performClick();
        StartApp.settle();
    }

    private static String shown(android.app.Activity screen, int id) {
        TextView view = screen.findViewById(id);
        // A hidden or invisible error view yields "", so an assertion on the message fails when
        // the text is set but not shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static void confirm() throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Presses the positive button of the newest alert dialog, whichever dialog that is.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
    }

    /**
     * A depth-first, pre-order search: the root is checked before its children, the first match
     * wins, and null means no view of the type was found.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void newUserSignsUpWithNumberAndCode() throws Exception {
        TestUsers.signOutLocal();
        WelravoActivity screen = open(StateFlags.STATE_SECOND);
        // Each test uses its own number, so codes and accounts from one test do not collide with
        // another.
        enterNumber(screen, "9810000101");
        screen.findViewById(R.id.signup_btn_signin).performClick();
        confirm();
        AppConfig config = Engine.getInstance().getFrontEnd();
        // Confirming the number leaves a non-empty registration key but no session yet.
        assertTrue(config.getRegSecureKey().length() > 0);
        assertTrue(!config.isLoggedIn());

        String code = TestUsers.code("919810000101");
        // Picks a code that differs from the real one: "2222" if the real code is "1111",
        // otherwise "1111".
        typeCode(screen, code.equals("1111") ? "2222" : "1111");
        assertEquals("*The code is not correct.", shown(screen, R.id.signup_entrcode_err));
        assertTrue(!config.isLoggedIn());

        // The same code step accepts the right code after a wrong one, which signs the user in and
        // moves on to EnableVoicemailActivity.
        typeCode(screen, code);
        assertTrue(config.isLoggedIn());
        assertTrue(config.getIvUserId() > 0);
        assertEquals(EnableVoicemailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactsRefusedTwiceLeadsToTheSettingsNote() throws Exception {
        TestUsers.signOutLocal();
        WelravoActivity screen = open(StateFlags.STATE_SECOND);
        WelravoApp app = (WelravoApp) RuntimeEnvironment.getApplication();
        // The denial comes after open, which granted everything, and the rationale flag set to
        // true models a first refusal.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_CONTACTS);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS, true);
        enterNumber(screen, "9810000111");
        screen.findViewById(R.id.signup_btn_signin).performClick();
        // With contacts denied, answer reports a refusal, and the screen then asks again for that
        // single permission.
        answer(screen);
        String[] askedAgain = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(1, askedAgain.length);

        // refused again, with "don't ask again"
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS, false);
        // With the rationale flag now false, the same refusal leads to the dialog whose allow
        // button reads OPEN SETTINGS.
        answer(screen);
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        assertEquals("OPEN SETTINGS", ((TextView) note.findViewById(R.id.allow)).getText().toString());
    }

    /** answers the last permission request as the system would, from what is granted now */
    private static void answer(WelravoActivity screen) {
        // The results come from checkSelfPermission, so a test chooses the outcome by granting or
        // denying first; the callback is then invoked directly on the activity.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = screen.checkSelfPermission(asked.requestedPermissions[i]);
        }
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    @Test
    public void threeWrongCodesEndTheCodeStep() throws Exception {
        TestUsers.signOutLocal();
        WelravoActivity screen = open(StateFlags.STATE_SECOND);
        enterNumber(screen, "9810000105");
        screen.findViewById(R.id.signup_btn_signin).performClick();
        confirm();
        // A code that is sure to be wrong, chosen as in the first test.
        String wrong = TestUsers.code("919810000105").equals("1111") ? "2222" : "1111";
        typeCode(screen, wrong);
        typeCode(screen, wrong);
        // Two wrong codes still leave the code view open.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.signup_enter_Code_view).getVisibility());
        // The third wrong code shows the toast, hides the code view, shows the main view again and
        // leaves the user signed out.
        typeCode(screen, wrong);
        assertEquals("Too many attempts. Try again later.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.signup_enter_Code_view).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.signup_main_view).getVisibility());
        assertTrue(!Engine.getInstance().getFrontEnd().isLoggedIn());
    }

    /** a signed-out user opens the set-password screen, enters the number and confirms: the server sends a code */
    private static ForgetPwdActivity askResetCode(String number) throws Exception {
        // Signing up first gives the number an account, and the local sign-out then leaves the
        // reset screen to act for a signed-out user.
        TestUsers.signUp(number);
        TestUsers.signOutLocal();
        AppUtils.isLoading = false; // as in a fresh process: no sign-up in progress
        WelravoApp app = allowed();
        ForgetPwdActivity reset = Robolectric.buildActivity(ForgetPwdActivity.class,
                new Intent(app, ForgetPwdActivity.class).putExtra("SETPWD", true)).setup().get();
        enterNumber(reset, number);
        // The change-password button plays the part that sign-in plays on the sign-up screen, and
        // confirm answers its alert.
        reset.findViewById(R.id.forgot_pass_change_pass_btn).performClick();
        confirm();
        return reset;
    }

    @Test
    public void userSetsPasswordByCodeAndSignsInWithIt() throws Exception {
        ForgetPwdActivity reset = askResetCode("9810000102");
        typeCode(reset, TestUsers.code("919810000102"));
        // A correct code opens the new-password panel.
        assertEquals(View.VISIBLE, reset.findViewById(R.id.forgot_pass_ll_newpass).getVisibility());
        ((EditText) reset.findViewById(R.id.forgot_pass_et_newpass)).setText("abc");
        ((EditText) reset.findViewById(R.id.forgot_pass_et_newpass_again)).setText("abc");
        // "abc" is rejected on the device with a visible error, before anything is sent.
        reset.findViewById(R.id.forgot_pass_btn_enter_new_password).performClick();
        assertEquals("Password is too short", shown(reset, R.id.forgot_pass_er_np_toast));
        ((EditText) reset.findViewById(R.id.forgot_pass_et_newpass)).setText("secret12");
        ((EditText) reset.findViewById(R.id.forgot_pass_et_newpass_again)).setText("secret12");
        // A valid matching pair signs the user in and starts HomeActivity.
        reset.findViewById(R.id.forgot_pass_btn_enter_new_password).performClick();
        StartApp.settle();
        AppConfig config = Engine.getInstance().getFrontEnd();
        assertTrue(config.isLoggedIn());
        assertEquals(HomeActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

        // a second run: the number has a password now, so the screen asks for it
        TestUsers.signOutLocal();
        WelravoActivity screen = open(StateFlags.STATE_SECOND);
        enterNumber(screen, "9810000102");
        screen.findViewById(R.id.signup_btn_signin).performClick();
        confirm();
        // Because the number now has a password, confirming it shows the password field instead of
        // the code step.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.password_layout).getVisibility());
        ((EditText) screen.findViewById(R.id.signup_et_password)).setText("secre");
        // "secre" fails the local length check, while "wrong12" passes it, so the error after it
        // comes from the sign-in reply.
        screen.findViewById(R.id.signup_btn_signin).performClick();
        assertEquals("Password is too short", shown(screen, R.id.signup_er_2));
        ((EditText) screen.findViewById(R.id.signup_et_password)).setText("wrong12");
        screen.findViewById(R.id.signup_btn_signin).performClick();
        StartApp.settle();
        assertEquals("The password is not correct.", shown(screen, R.id.signup_er_1));
        assertTrue(!config.isLoggedIn());
        ((EditText) screen.findViewById(R.id.signup_et_password)).setText("secret12");
        // The correct password signs in and, as with a code, starts EnableVoicemailActivity.
        screen.findViewById(R.id.signup_btn_signin).performClick();
        StartApp.settle();
        assertTrue(config.isLoggedIn());
        assertEquals(EnableVoicemailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetCodeIsReadFromTheSmsText() throws Exception {
        ForgetPwdActivity reset = askResetCode("9810000112");
        WelravoApp app = (WelravoApp) reset.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.BROADCAST_SMS); // the SMS comes from the system
        // The broadcast carries one PDU in the "pdus" extra, built by smsPdu from the text
        // TestServer.smsFor returns for this number.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {smsPdu("919000000001", TestServer.smsFor("919810000112"))}));
        StartApp.settle();
        // Reading the code from the SMS alone is enough to open the new-password panel, with no
        // typing.
        assertEquals(View.VISIBLE, reset.findViewById(R.id.forgot_pass_ll_newpass).getVisibility());
    }

    @Test
    public void signingInAsAnotherUserWipesTheLastUsersData() throws Exception {
        // signUp returns the first user's id as a string, which the wait below compares against.
        String other = TestUsers.signUp("9810000106");
        com.welravo.instavoice.beans.UserBean password = new com.welravo.instavoice.beans.UserBean();
        password.setPwd("secret34");
        // The password goes to the user who just signed up, so that user can later sign in with
        // it.
        Engine.getInstance().resetPassword(password);
        StartApp.settle();
        TestUsers.signUp("9810000107");
        AppConfig config = Engine.getInstance().getFrontEnd();
        // The flag is set for the second user so the test can see whether switching users clears
        // it.
        config.setReachMeIntro(true);

        com.welravo.instavoice.beans.UserBean login = new com.welravo.instavoice.beans.UserBean();
        login.setPhoneNumber("919810000106");
        login.setPwd("secret34");
        login.setCountry_code("091");
        Engine.getInstance().signInUser(login, StateFlags.STATE_FIRST);
        // Waits, under the label "sign_in", until the config holds the first user's id.
        TestUsers.await(() -> other.equals(config.getIvUserIdStr()), "sign_in");
        StartApp.settle(); // the rest of the sign-in reply, so it does not reach the next test
        assertTrue(config.isLoggedIn());
        // The flag set for the second user is no longer reported once the first user signs in.
        assertTrue(!config.isReachMeIntroShown());
    }

    /** a GSM SMS-DELIVER PDU as the radio hands it over (7-bit text, international sender) */
    static byte[] smsPdu(String from, String body) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Header bytes are written as fixed values; the sender's digit count comes before its type
        // byte, 12 for "919000000001".
        out.write(0);
        out.write(0x04);
        out.write(from.length());
        out.write(0x91);
        // Digits are packed two to a byte with the later digit in the high nibble, so "91" becomes
        // 0x19; an odd count fills the last high nibble with 0xF.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            out.write((high << 4) | (from.charAt(i) - '0'));
        }
        out.write(0);
        out.write(0);
        // Seven fixed bytes, written as given.
        for (int b : new int[] {0x62, 0x21, 0x61, 0x01, 0x00, 0x00, 0x00}) {
            out.write(b);
        }
        // The length is a count of characters, not of bytes written, since each character takes
        // only seven bits.
        out.write(body.length());
        // acc holds bits not yet written and bits counts them; each character adds seven bits at
        // the top, and whole bytes are taken from the bottom.
        int bits = 0;
        int acc = 0;
        // For "12": '1' (0x31) fills bits 0 to 6; '2' (0x32) is shifted by 7, giving acc 0x1931
        // and 14 bits, so 0x31 is written, leaving 0x19 and 6 bits.
        for (char c : body.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // The remaining bits go out as a last byte, 0x19 in the example above; eight characters
        // fill exactly seven bytes and leave none.
        if (bits > 0) {
            out.write(acc & 0xff);
        }
        return out.toByteArray();
    }

    @Test
    public void codeSmsIsReadInAndTheProfileFromSignUpIsKept() throws Exception {
        TestUsers.signOutLocal();
        WelravoApp app = allowed();
        WelravoActivity screen = open(StateFlags.STATE_SECOND);
        enterNumber(screen, "9810000103");
        screen.findViewById(R.id.signup_btn_signin).performClick();
        confirm();
        String code = TestUsers.code("919810000103");

        // no SMS yet: after the wait, "resend" asks for the code by a call
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(40));
        screen.findViewById(R.id.signup_resend_code_wraper).performClick();
        StartApp.settle();
        assertEquals(screen.getString(R.string.call_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Asking again by a call leaves the same code in place.
        assertEquals(code, TestUsers.code("919810000103"));

        // while waiting the user picks a gender in the profile panel
        screen.findViewById(R.id.signup_gender_female_button).performClick();
        shadowOf(app).grantPermissions(android.Manifest.permission.BROADCAST_SMS); // the SMS comes from the system
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {smsPdu("919000000001", TestServer.smsFor("919810000103"))}));
        StartApp.settle();
        // The SMS code is split over the four fields, so joining them gives back the code.
        assertEquals(code, ((EditText) screen.findViewById(R.id.signup_enter_code1)).getText().toString()
                + ((EditText) screen.findViewById(R.id.signup_enter_code2)).getText()
                + ((EditText) screen.findViewById(R.id.signup_enter_code3)).getText()
                + ((EditText) screen.findViewById(R.id.signup_enter_code4)).getText());
        AppConfig config = Engine.getInstance().getFrontEnd();
        assertTrue(config.isLoggedIn());
        assertEquals("F", config.getUserGender());
    }

    @Test
    public void profilePhotoFromTheCameraGoesThroughTheCropScreen() throws Exception {
        AppConfig.resetInstance(); // the settings open on this run's app storage, where the file provider looks
        TestUsers.signOutLocal();
        WelravoActivity screen = open(StateFlags.STATE_SECOND);
        enterNumber(screen, "9810000108");
        screen.findViewById(R.id.signup_btn_signin).performClick();
        confirm();
        // The profile picture opens a list dialog, and its first item starts the camera.
        screen.findViewById(R.id.signup_profile_pic_image).performClick();
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        choices.performItemClick(null, 0, 0);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its picture
        java.io.File shot = new java.io.File(Engine.getInstance().getFrontEnd().getProfilePicDir(), "user_pic_temp.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A successful camera result with no data leads to CropImage, given the shot's path as
        // image-path.
        shadowOf(screen).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(eu.janmuller.android.simplecropimage.CropImage.class.getName(), crop.getComponent().getClassName());
        assertEquals(shot.getPath(), crop.getStringExtra("image-path"));
        shadowOf(screen).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent());

        // Finishing sign-up keeps the cropped picture at the profile path and leaves no temporary
        // shot behind.
        typeCode(screen, TestUsers.code("919810000108"));
        AppConfig config = Engine.getInstance().getFrontEnd();
        assertTrue(config.isLoggedIn());
        assertTrue(new java.io.File(config.getProfilePicPath()).exists());
        assertTrue(!shot.exists());
    }

    @Test
    public void installReferrerBecomesTheTrackerDataSent() throws Exception {
        WelravoApp app = allowed();
        // The referrer is URL-encoded, with %3D for "=" and %26 for "&".
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source%3Dpartner%26utm_medium%3Dsms"));
        StartApp.settle();
        // The stored tracker data is the decoded text.
        assertEquals("utm_source=partner&utm_medium=sms", Engine.getInstance().getFrontEnd().getAppTrackerData());
    }
}
