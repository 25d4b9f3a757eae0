package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J58-J61: profile, password, linked numbers, sign-out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void explore() throws Exception {
        TestUsers.signUp("9860000001");
        StartApp.settle();
        MyProfileActivity p = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        StartApp.settle();
        StartApp.show(p, 0);
        ((EditText) p.findViewById(R.id.my_profile_et_screenid)).setText("Asha Rao");
        ((EditText) p.findViewById(R.id.my_profile_et_emailid)).setText("asha@example.com");
        ((EditText) p.findViewById(R.id.my_profile_et_city1)).setText("Pune");
        p.findViewById(R.id.my_profile_iv_save_button).performClick();
        StartApp.settle();
        StartApp.show(p, 1);
        MyProfileActivity p2 = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        StartApp.settle();
        StartApp.show(p2, 2);
    }
}
