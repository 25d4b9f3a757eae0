/*
 * Turns a comma-separated list of event ids into a pending list and starts handling its head.
 * handleEvents parses the list, replacing any earlier pending events. processNextEvent then pops
 * one id and either runs ProcessMessageAsyncTask for id 2 or passes the id to
 * PushHandler.dispatchAction. The remaining ids wait for later processNextEvent calls, and
 * pendingEvents is replaced and popped under this object's lock.
 */
package com.welravo.instavoice.mqtt;

import android.os.AsyncTask;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.network.ProcessMessageAsyncTask;
import com.welravo.instavoice.utility.PushHandler;

import java.util.ArrayList;
import java.util.Arrays;

public class NotificationHandler {

    private ArrayList<String> pendingEvents = new ArrayList<String>();

    private static NotificationHandler instance = null;

    public static NotificationHandler getInstance() {
        if (instance == null) {
            instance = new NotificationHandler();
        }
        return instance;
    }

    public void handleEvents(String eventIdListString, String currentId, Long lastEventModifiedTime) {

        try {

            if (Engine.debugLog)
            Engine.getInstance().getLogger().logDebug("startNotificationHandling :: eventId list" + eventIdListString);

            if (eventIdListString != null) {

                parseEventList(eventIdListString, currentId, lastEventModifiedTime);

                processNextEvent();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void setPendingEvents(ArrayList<String> events) {

        synchronized (this) {
            this.pendingEvents = events;
        }

    }

    public Integer popNextEvent() {

        synchronized (this) {
            try {
                if (pendingEvents.size() > 0) {

                    // The head is removed before it is parsed, so a non-integer entry is dropped,
                    // printed, and null is returned. Examples are "" from an empty list, or " 5"
                    // with a leading space.
                    String event = pendingEvents.remove(0);

                    return Integer.valueOf(event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * parse event list
     */

    public void parseEventList(String eventIdListString, String currentId, Long lastEventModifiedTime) {

        if (eventIdListString == null) {
            eventIdListString = "";
        }
        // Unboxed into a long field, so a null time throws here; handleEvents catches and prints
        // that.
        MqttServiceController.lastEventTime = lastEventModifiedTime ;

        ArrayList<String> newEventList = new ArrayList<String>();

        // The regex strips spaces around commas only: "5, 2 ,7" gives 5, 2 and 7, while spaces at
        // either end of the whole string stay.
        newEventList.addAll(Arrays.asList(eventIdListString.split("\\s*,\\s*")));

        if (currentId != null) {
            // Only the first matching entry is removed, so with currentId "2" the example leaves 5
            // and 7.
            newEventList.remove(currentId);
        }

        setPendingEvents(newEventList);
    }

    public void processNextEvent(){

        Integer firstEvent = popNextEvent();

        if (Engine.debugLog)
        Engine.getInstance().getLogger().logDebug("startNotificationHandling :: firstEvent " + firstEvent);

        if (firstEvent != null) {
            // event 2 is handled by processing messages in the background
            if (2 == firstEvent ) {
                new ProcessMessageAsyncTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
            else{
                PushHandler.dispatchAction(firstEvent, null, null, true);
            }
        }
    }

}
