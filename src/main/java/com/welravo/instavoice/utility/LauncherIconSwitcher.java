/*
 * Switches the launcher entry between two activity aliases by enabling one and disabling the other
 * through PackageManager. The choice depends on whether a theme color string matches the partner
 * color resource.
 */
package com.welravo.instavoice.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;

import com.welravo.instavoice.nbv2.R;

public class LauncherIconSwitcher {

    Context context;

    public LauncherIconSwitcher(Context context) {
        this.context = context;
    }

    public void applyThemeColor(String themeColor) {

        /*
         * theme color equal to the partner color resource -> partner launcher alias
         * empty/any other color -> default launcher alias
         * */

        if (!TextUtils.isEmpty(themeColor) && Color.parseColor(themeColor) == ResourcesCompat.getColor(context.getResources(), R.color.econet_color, null)) {
            // Both sides are compared as ARGB ints, so "#RRGGBB" input has full alpha and matches
            // only an opaque resource color. A non-empty string that parseColor cannot read throws
            // IllegalArgumentException out of this method.
            context.getPackageManager().setComponentEnabledSetting(
                    new ComponentName("com.welravo.instavoice.nbv2", "com.welravo.instavoice.SplashScreenActivity-econet"),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            // The alias to show is enabled before the other one is disabled, and only the disable
            // step is wrapped in try. If it fails, both aliases stay enabled rather than none, and
            // DONT_KILL_APP keeps the running process alive through the change.
            try {
                context.getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.welravo.instavoice.nbv2", "com.welravo.instavoice.SplashScreenActivity-default"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            context.getPackageManager().setComponentEnabledSetting(
                    new ComponentName("com.welravo.instavoice.nbv2", "com.welravo.instavoice.SplashScreenActivity-default"),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            try {
                context.getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.welravo.instavoice.nbv2", "com.welravo.instavoice.SplashScreenActivity-econet"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
