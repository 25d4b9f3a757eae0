/*
 * Sorts a message list in place by message date, oldest first, through one shared instance.
 */
package com.welravo.instavoice.contacts;

import com.welravo.instavoice.beans.MessageBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Puts a message list in the order a conversation shows it: oldest first.
 */
public class MessageListProcessor {

    private static MessageListProcessor instance = null;

    /**
     * Synchronized so that two threads calling it first at the same time still share one instance.
     */
    public static synchronized MessageListProcessor getInstance() {
        if (instance == null)
            instance = new MessageListProcessor();
        return instance;
    }

    /**
     * Reorders the caller's own list; the sort is stable, so messages with equal dates keep their
     * order.
     */
    public void process(ArrayList<MessageBean> messageList) {
        Collections.sort(messageList, new Comparator<MessageBean>() {
            @Override
            public int compare(MessageBean first, MessageBean second) {
                // Long.compare avoids overflow from subtracting the dates; dates 5 and 9 give a
                // negative result, so 5 comes first.
                return Long.compare(first.getMessageDate(), second.getMessageDate());
            }
        });
    }
}
