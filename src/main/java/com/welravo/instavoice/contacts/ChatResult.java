/*
 * Carries a chat list request's outcome: the inherited result code plus the items, left null when
 * empty.
 */
package com.welravo.instavoice.contacts;

import com.welravo.instavoice.beans.BaseBean;

import java.util.ArrayList;

public class ChatResult extends NetworkResponse {

    public ArrayList<BaseBean> items = null;

    public ArrayList<BaseBean> pendingItems = null;

    public Boolean hasMore = null;


}
