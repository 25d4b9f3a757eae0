package com.welravo.instavoice.contactsync;

/**
 * Process-wide switches, read statically by the sync service.
 */
public class SyncFlags {
    // When true, the sync adapter is neither created nor bound
    public static boolean syncDisabled = false;

    public static boolean syncActive = false;
}
