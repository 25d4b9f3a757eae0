/*
 * Reads and writes one colour string under a single key in its own private preferences file.
 */
package com.welravo.instavoice.contacts;

import android.content.Context;

/**
 * The carrier's theme colour, kept in its own preferences file.
 */
public class CarrierThemePrefs {

    private static final String PREFS_NAME = "carrier_theme";
    private static final String THEME_COLOR = "theme_color";

    public static String getThemeColor(Context context) {
        // Returns "#DA4336" until setThemeColor has stored a value.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(THEME_COLOR, "#DA4336");
    }

    public static void setThemeColor(String color, Context context) {
        // apply() saves in the background, and later reads see the new colour at once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(THEME_COLOR, color).apply();
    }
}
