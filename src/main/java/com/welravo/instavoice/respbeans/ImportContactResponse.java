package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class ImportContactResponse extends ResponseBean {
  /**
   * Null until setFriend_list is called, so readers must check before iterating.
   */
  private ArrayList<FriendList> friend_list = null;

  /**
   * @return the friend_list
   */
  public ArrayList<FriendList> getFriend_list() {
    return friend_list;
  }

  /**
   * @param friend_list the friend_list to set
   */
  public void setFriend_list(ArrayList<FriendList> friend_list) {
    this.friend_list = friend_list;
  }
  }
