/*
 * Holds a private static instance that resetInstance sets back to null.
 */
package com.welravo.instavoice.utility;

public class InstanceHolder {
    private static InstanceHolder instance = null;

    public static void resetInstance() {
        instance = null;
    }
}
