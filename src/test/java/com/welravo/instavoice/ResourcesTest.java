/*
 * Builds and sets up each activity declared in the app's manifest under Robolectric. It records
 * every activity whose failure has, somewhere in its cause chain, a missing resource or a layout
 * inflation error, and the test fails with that list. Any other failure is caught and ignored, so
 * only resource problems count.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.InflateException;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 5: every activity of the manifest opens with its resources (layout, strings, drawables, theme). */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void everyActivityInflatesItsScreen() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> broken = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // Activity aliases name a target activity rather than a class of their own, so they
            // are skipped; their target is checked as a separate entry.
            if (info.targetActivity != null) {
                continue;
            }
            try {
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
            } catch (Throwable t) {
                // Walks from the outer throwable down its causes and records only the first match,
                // so each activity appears in the list at most once.
                for (Throwable c = t; c != null; c = c.getCause()) {
                    if (c instanceof Resources.NotFoundException || c instanceof InflateException) {
                        broken.add(info.name + ": " + c);
                        break;
                    }
                }
            }
        }
        // Stops the test from passing when the package lookup returns few or no activities.
        assertTrue(activities.length > 50);
        assertTrue(broken.toString(), broken.isEmpty());
    }
}
