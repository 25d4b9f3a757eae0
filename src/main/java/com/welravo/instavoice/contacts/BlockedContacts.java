package com.welravo.instavoice.contacts;

import java.util.HashSet;

/**
 * The ids of the blocked contacts, kept in the app settings (AppConfig blocked user ids).
 */
public class BlockedContacts {

    private static BlockedContacts instance = null;
    private boolean synced = false;

    public static synchronized BlockedContacts getInstance() {
        if (instance == null)
            instance = new BlockedContacts();
        return instance;
    }

    public synchronized void addBlocked(String contactId) {
        HashSet<String> ids = AppConfig.getInstance().getBlockedUserIds();
        ids.add(contactId);
        AppConfig.getInstance().setBlockedUserIds(ids);
    }

    public synchronized void removeBlocked(String contactId) {
        HashSet<String> ids = AppConfig.getInstance().getBlockedUserIds();
        ids.remove(contactId);
        AppConfig.getInstance().setBlockedUserIds(ids);
    }

    public synchronized void clear() {
        AppConfig.getInstance().setBlockedUserIds(new HashSet<String>());
    }

    public synchronized boolean contains(String contactId) {
        return contactId != null && AppConfig.getInstance().getBlockedUserIds().contains(contactId);
    }

    /**
     * Set once the list has been fetched from the server.
     */
    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
