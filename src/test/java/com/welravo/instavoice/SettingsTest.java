package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** J62-J69: settings, help, feedback, credits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
        PrintStream console = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                synchronized (OUT) {
                    OUT.write(b);
                }
            }
        }, true));
    }

    static String serverLog() {
        synchronized (OUT) {
            return OUT.toString();
        }
    }

    /** the user allows what the screen asked for in the system's permission dialog */
    static void allow(android.app.Activity screen) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        if (asked != null) {
            int[] granted = new int[asked.requestedPermissions.length];
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
    }

    static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 5, 0));
    }

    @Test
    public void recordLengthAndLocationSharingAreKeptAfterRestart() throws Exception {
        TestUsers.signUp("9860000101");
        StartApp.settle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        UserSettingsActivity hub = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        StartApp.settle();
        hub.findViewById(R.id.setting_main_view_chat).performClick();
        assertEquals(ChatSettingsActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        ChatSettingsActivity chat = Robolectric.buildActivity(ChatSettingsActivity.class).setup().get();
        StartApp.settle();
        StartApp.show(chat, 0);
        // drag the slider's knob to the middle section: one minute
        View wrapper = chat.findViewById(R.id.setting_chat_slide_wrapper);
        View center = chat.findViewById(R.id.setting_chat_slide_inner_center);
        touch(chat.findViewById(R.id.setting_chat_slide_icon), MotionEvent.ACTION_DOWN, 1);
        touch(wrapper, MotionEvent.ACTION_DOWN, 1);
        touch(wrapper, MotionEvent.ACTION_MOVE, center.getLeft() + center.getWidth() / 2f + 40);
        touch(wrapper, MotionEvent.ACTION_UP, center.getLeft() + center.getWidth() / 2f + 40);
        ((android.widget.CompoundButton) chat.findViewById(R.id.setting_ll_share_loc_on_off)).setChecked(true);
        allow(chat);
        StartApp.settle();
        StartApp.show(chat, 1);
        assertEquals(2, serverLog().split("update_settings user=").length - 1);
        // a restart on a device that kept nothing: the settings come back from the server
        Engine.getInstance().getFrontEnd().setShareLocation(false);
        Engine.getInstance().getFrontEnd().setCustomSettings(null);
        Robolectric.buildActivity(UserSettingsActivity.class).setup();
        StartApp.settle();
        ChatSettingsActivity again = Robolectric.buildActivity(ChatSettingsActivity.class).setup().get();
        StartApp.settle();
        StartApp.show(again, 2);
        assertEquals("1 Min", ((TextView) again.findViewById(R.id.setting_chat_slide_duration)).getText().toString());
        assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.setting_ll_share_loc_on_off)).isChecked());
    }
}
