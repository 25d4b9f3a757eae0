/*
 * Walks through app start the way the system would. The first test empties local state, checks the
 * manifest's launcher entry, and then drives each step from splash to privacy terms, the
 * permission request, the account dialog and finally sign-up. Results, permission answers and
 * dialog clicks are handed to the splash by hand between settle calls. The second test signs a
 * user in and checks that the splash goes home. It also checks that install data received while
 * the server could not be reached is sent by the next launch and not by the launch after it.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.PermissionUtils;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** the launcher opens the splash, a first launch shows the privacy terms, accepting leads to sign-up; a signed-in user goes home; install data left unsent goes once. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void firstLaunchLeadsThroughPrivacyToPhoneNumberScreen() throws Exception {
        // a first launch: nobody signed in, terms not yet accepted
        TestUsers.signOutLocal();
        Engine.getInstance().getFrontEnd().setUserAcceptedPrivacy(false);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // There must be exactly one launcher entry. Its targetActivity being the splash means the
        // entry is an alias of that activity.
        assertEquals(1, launchers.size());
        assertEquals(SplashScreenActivity.class.getName(), launchers.get(0).activityInfo.targetActivity);
        assertTrue(RuntimeEnvironment.getApplication() instanceof WelravoApp);

        // These permissions are granted up front. Whatever the splash still asks for later is
        // granted from its own request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.GET_ACCOUNTS,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_CALL_LOG,
                android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_SMS,
                android.Manifest.permission.SEND_SMS, android.Manifest.permission.RECORD_AUDIO);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        StartApp.settle();
        // The first screen the splash starts must be the terms. A null here would mean the splash
        // started nothing.
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(PrivacyDetailsActivity.class.getName(), privacy.getComponent().getClassName());

        PrivacyDetailsActivity terms = Robolectric.buildActivity(PrivacyDetailsActivity.class, privacy).setup().get();
        terms.findViewById(R.id.next_btn).performClick();
        assertTrue(terms.isFinishing());
        // Robolectric does not return results on its own, so the terms screen's code and data are
        // passed to the splash, matched by the intent that opened it.
        shadowOf(splash).receiveResult(privacy, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        StartApp.settle();

        // the splash asks for the permissions it still lacks; the user allows them
        assertNotNull(shadowOf(splash).getNextStartedActivity());
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The new array is all zeros, and PERMISSION_GRANTED is 0, so every permission is answered
        // as allowed.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        StartApp.settle();
        // no Google account on the device: the optional account dialog, "Not now"
        android.app.AlertDialog account = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(account);
        // The negative button is "Not now", which lets the splash go on without an account.
        account.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        StartApp.settle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WelravoActivity.class.getName(), next.getComponent().getClassName());
        Activity signUp = Robolectric.buildActivity(WelravoActivity.class, next).setup().get();
        // This runs the tasks posted during setup before the phone number field is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(signUp.findViewById(R.id.signup_et_phone_number));
        // the country table was loaded from the assets at start
        assertEquals("India", Engine.getInstance().getCountryManager().getCountriesByIsd("91").get(0).getCountryName());
    }

    @Test
    public void signedInUserIsTakenHome() throws Exception {
        // The user is left signed in, so the splash should skip sign-up.
        TestUsers.signUp("9810000104");
        AppConfig config = Engine.getInstance().getFrontEnd();
        config.setUserAcceptedPrivacy(true);
        config.setVoicemailScreenStatus(7); // voicemail set up before
        // With these permissions already held, the splash has no reason to stop and ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.storageContactsPhonePermissions);
        // the install referrer came while the server could not be reached
        String server = System.getProperty("iv.server.url");
        // The saved URL is never null because the server's start in @BeforeClass set it. While
        // this address is in place, the referrer data cannot be sent.
        System.setProperty("iv.server.url", "http://127.0.0.1:9/iv");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("referrer", "utm_source%3Dpartner"));
        // The receiver's failed attempt must finish before the URL is restored; otherwise it could
        // reach the server.
        StartApp.settle();
        System.setProperty("iv.server.url", server);
        // This is the baseline for the final count, for example 3 before both launches.
        int sent = ProfileTest.sent("iv_install_update");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        StartApp.settle();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // A missing extra reads as 0, so this fails unless the splash sets tab 2.
        assertEquals(2, home.getIntExtra("selectedTab", 0));
        // the launch sent the install data, and the next launch does not send it again
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        StartApp.settle();
        assertEquals(sent + 1, ProfileTest.sent("iv_install_update"));
    }
}
