/*
 * Runs the app under Robolectric one screen at a time. start picks the first activity, either from
 * the start.activity property or from the manifest's launcher entry, and fills its intent with
 * extras parsed from start.extras. Each round then builds the activity, lets the main looper run,
 * and prints and screenshots it. The next activity that screen started becomes the following
 * round, up to start.hops rounds after the first. settle and show are static and package-visible,
 * so other tests reuse them to let queued work finish and to record a screen.
 */
package com.welravo.instavoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start: Robolectric is the host. WelravoApp is created from the manifest, then the
 * launcher activity (or -Dstart.activity=FullClassName with -Dstart.extras=key=value,key:int=1,...)
 * is started as Android would; the screens it leads to (-Dstart.hops, default 2) are followed.
 * Each screen's texts are printed and a PNG is written to target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The app may contact the server while it starts, so the server must be running before any
        // activity is built.
        TestServer.start();
        Intent intent;
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            // targetActivity is set only when the launcher entry is an activity-alias; otherwise
            // the entry's own name is the activity. With no launcher match the splash screen is
            // used.
            name = found.isEmpty() ? SplashScreenActivity.class.getName() : found.get(0).activityInfo.targetActivity != null
                    ? found.get(0).activityInfo.targetActivity : found.get(0).activityInfo.name;
        } else {
            // An empty intent is enough, because the component is set on each round just before
            // the activity is built.
            intent = new Intent();
        }
        // For example, "id=abc,count:int=3,on:bool=true" gives the extras id="abc", count=3 and
        // on=true. An unset property splits to one empty entry without '=' and is skipped. Values
        // may contain '=' because only the first one splits, but they cannot contain commas.
        for (String kv : System.getProperty("start.extras", "").split(",")) {
            if (!kv.contains("=")) {
                continue;
            }
            String key = kv.substring(0, kv.indexOf('='));
            String value = kv.substring(kv.indexOf('=') + 1);
            if (key.endsWith(":int")) {
                // The suffix ":int" is 4 characters long and ":bool" is 5. A non-numeric int value
                // throws and ends the run, while parseBoolean reads anything other than "true" (in
                // any case) as false.
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":bool")) {
                intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        // If the property is missing or not a number, the value is 2. The value counts screens
        // after the first, so 2 shows at most screens 0, 1 and 2.
        int hops = Integer.getInteger("start.hops", 2);
        // An unknown name throws ClassNotFoundException, and a class that is not an Activity
        // throws ClassCastException.
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        for (int hop = 0; ; hop++) {
            intent.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            settle();
            show(activity, hop);
            // Only the oldest activity this screen started is followed; any others it started are
            // ignored.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An implicit intent has no component and cannot be built as a class, so it ends the
            // walk as well.
            if (hop >= hops || next == null || next.getComponent() == null) {
                break;
            }
            // The started intent is reused as it is, so its extras reach the next screen.
            intent = next;
            cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        }
    }

    /**
     * Each of the 30 rounds advances the main looper's clock by 500 ms, about 15 s in all, and
     * runs whatever falls due. The 50 ms real sleep gives background threads time to post their
     * results before the next round.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    static void show(Activity activity, int hop) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("=== screen " + hop + ": " + activity.getClass().getName());
        for (String t : texts) {
            System.out.println("  " + t);
        }
        // 720 by 1280 px is 360 by 640 dp at xhdpi's 2x scale, which matches the @Config
        // qualifiers.
        int w = 720;
        int h = 1280;
        // EXACTLY forces the root to this size whatever the window reported, so every screenshot
        // has the same dimensions.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("build.dir", "target"), "screenshots");
        dir.mkdirs();
        // A file with the same hop and activity class overwrites the earlier one, for example
        // start-1-HomeActivity.png.
        File png = new File(dir, "start-" + hop + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream os = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("  [png] " + png.getPath());
    }

    /**
     * Walks the views depth first in child order. A view that is not VISIBLE is skipped together
     * with its whole subtree. A TextView, which includes buttons and edit fields, adds its text,
     * or "(hint)" when the text is empty.
     */
    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (t != null && t.length() > 0) {
                texts.add(t.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("(" + hint + ")");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
