/*
 * Static shortcut to the BlockedContacts check; a null id is never blocked.
 */
package com.welravo.instavoice.contacts;

public class ContactBlockHelper {

    public static boolean isBlocked(String contactId) {
        return BlockedContacts.getInstance().contains(contactId);
    }
}
