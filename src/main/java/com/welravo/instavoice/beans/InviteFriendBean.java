/*
 * Holds a friend's id, name and number as public strings with no accessors.
 */
package com.welravo.instavoice.beans;

public class InviteFriendBean extends BaseBean {

    public String friendId;
    public String friendName;
    public String friendNumber;

}
