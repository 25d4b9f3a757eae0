package com.welravo.instavoice.sendqueue;

import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.contacts.Engine;

/**
 * Sends the messages still waiting in a conversation.
 */
public class MessageSendQueue {

    /**
     * Makes the conversation the one new and pending messages belong to.
     */
    public void setConversation(ConversationBean conversation) {
        Engine.getInstance().saveConversation(conversation);
    }

    /**
     * Posts event 64 with no message on the given engine slot, which sends every message not
     * sent yet.
     */
    public void send(int slot) {
        Engine.getInstance().addEngineEvent(slot, 64, null);
    }
}
