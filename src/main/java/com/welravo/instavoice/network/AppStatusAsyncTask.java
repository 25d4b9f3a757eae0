/*
 * Runs on a background thread and, only when the first event's request has a non-empty user secure
 * key, hands that event to the events helper as request 147 with the forceSend flag given to the
 * constructor.
 */
package com.welravo.instavoice.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.welravo.instavoice.contacts.Engine;

public class AppStatusAsyncTask extends AsyncTask<UiEvent, Void, Void>
{
    boolean forceSend = false;

    public AppStatusAsyncTask(boolean forceSend)
    {
        this.forceSend = forceSend;
    }

    protected Void sendAppStatus(UiEvent... argUiEvent)
    {
        // Only the first argument is used, and an empty varargs array throws here.
        UiEvent uiEvent = argUiEvent[0];

        if (!TextUtils.isEmpty(uiEvent.request.getUser_secure_key()))
        {
            Engine.getInstance()
                    .getEventsHelper()
                    .processRequest(147, uiEvent,
                            forceSend);
        }

        return null;

    }

    @Override
    protected Void doInBackground(UiEvent... args)
    {
        return sendAppStatus(args);
    }

}
