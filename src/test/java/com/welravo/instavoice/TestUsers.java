package com.welravo.instavoice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.constants.StateFlags;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;

import java.util.function.BooleanSupplier;

/**
 * Signs a user up with an Indian mobile number as the sign-up screen does: join_user (event 150)
 * with the number and the country table's India code, then verify_user (event 1) with the code
 * the server logged. The app is left signed in.
 */
public final class TestUsers {

    private TestUsers() {
    }

    /** national number of India, e.g. "9810000001"; returns the new user's iv_user_id */
    public static String signUp(String number) throws Exception {
        TestServer.start();
        AppConfig config = Engine.getInstance().getFrontEnd();
        signOutLocal();
        UserBean user = new UserBean();
        user.setPhoneNumber(number);
        user.setCountry_code("091");
        Engine.getInstance().joinUser(user, StateFlags.STATE_SECOND);
        await(() -> !config.getRegSecureKey().isEmpty(), "join_user");
        Engine.getInstance().verifyUser(code("91" + number));
        await(() -> config.isLoggedIn() && !config.getUserSecureKey().isEmpty() && config.getIvUserId() > 0, "verify_user");
        StartApp.settle(); // the replies that follow (list_carriers, fetch_settings) and their screen events
        return config.getIvUserIdStr();
    }

    /** the app's local clear of the account (as on a change of user), without a server call */
    public static void signOutLocal() {
        Engine.getInstance().getFrontEnd().setLoggedIn(false);
        Engine.getInstance().getAccountEngine().clearUserData();
    }

    /** the phone's active network becomes a connected Wi-Fi network (the host starts on mobile data) */
    public static void onWifi() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    /** the last code the server logged for a full number, e.g. "919810000001" */
    public static String code(String fullNumber) throws InterruptedException {
        return TestServer.codeFor(fullNumber);
    }

    static void await(BooleanSupplier done, String what) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError(what + " did not complete");
        }
    }
}
