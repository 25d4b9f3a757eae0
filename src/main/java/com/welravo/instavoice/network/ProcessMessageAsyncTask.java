/*
 * Fetches messages in the background: each attempt builds a fetch request, sends it as request 5,
 * and passes a successful response to the message engine. Up to three attempts are made. If the
 * request JSON is empty or the code is not 100, the loop throws, the catch logs it, and the loop
 * retries; a success breaks out. If the third attempt fails, the engine is shut down. After the
 * fetch finishes, onPostExecute asks the notification handler to process its next event.
 */
package com.welravo.instavoice.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.contacts.MessageHandler;
import com.welravo.instavoice.contacts.NetworkResponse;
import com.welravo.instavoice.mqtt.NotificationHandler;
import com.welravo.instavoice.reqbean.FetchMsg;

public class ProcessMessageAsyncTask extends AsyncTask<Void, Void, NetworkResponse>
{
    /**
     * Rebuilt on each attempt and attached to the ChatResult, so the message engine receives the
     * request together with its response.
     */
    private FetchMsg fetchMsg = null;

    protected NetworkResponse fetchMessage(Void... args)
    {
        NetworkResponse jResp = null;
        int noOfTimes = 0;

        while (noOfTimes < 3)
        {
            noOfTimes++;
            try
            {
                UiEvent uiEvent = new UiEvent();
                uiEvent.chunked = true;
                uiEvent.useCache = true;

                fetchMsg = MessageHandler.buildFetchMsg(null);

                Engine.getInstance().getFileHelper();

                EngineEvents eventFactory = EngineEvents.getInstance();

                String strReq = eventFactory.beanToJson(fetchMsg);

                if (!TextUtils.isEmpty(strReq))
                {
                    // call engine to handle this request
                    jResp = eventFactory.sendRequest(5,
                            strReq);

                    // check if we were able to fetch the message
                    if (jResp == null || 100 != jResp.code)
                    {
                        String errorMsg = "ProcessMessageAsyncTask : doInBackground() not able to fetch message, RC : "
                                + (jResp == null ? "null" : String.valueOf(jResp.code));

                        WelravoApp.getAppHelper().logError(errorMsg);
                        // Throwing sends control to the catch below, which counts this as a failed
                        // attempt; when noOfTimes is already 3 it also shuts the engine down.
                        throw new RuntimeException(errorMsg);
                    }
                    else
                    {
                        ChatResult result = new ChatResult();
                        result.code = jResp.code;
                        result.body = jResp.body;
                        result.fetchMsg = fetchMsg;
                        result.join();
                        // if there is a response that needs to be handled
                        Engine.getInstance().getMessageEngine()
                                .handleFetchMsgsResponse(result, true);
                        if (Engine.debugLog)
                        {
                            WelravoApp
                                    .getAppHelper()
                                    .logDebug(
                                            "ProcessMessageAsyncTask : Fetch message processed sucessfuly");
                        }
                        // Leaves the retry loop at once, so the jResp returned below holds the
                        // response with code 100.
                        break;
                    }

                }
                else
                {
                    WelravoApp
                            .getAppHelper()
                            .logError(
                                    "ProcessMessageAsyncTask : doInBackground() not able to create request json");
                    throw new RuntimeException(
                            "ProcessMessageAsyncTask : doInBackground() not able to create request json");
                }

            }
            catch (Throwable t)
            {
                t.printStackTrace();

                if (Engine.debugLog)
                {
                    WelravoApp.getAppHelper().logError(t.getMessage());
                }

                // The engine is shut down only after the last failed attempt, so earlier retries
                // still run on the same engine.
                if (noOfTimes >= 3)
                {
                    Engine.shutdown();
                }
            }
        }

        // After three failures this is whatever the last sendRequest call returned, or null if no
        // request was ever sent because the JSON was empty every time.
        return jResp;
    }

    protected void onFetchDone(NetworkResponse result)
    {
        // The base onPostExecute runs first, and then the notification handler's queue is
        // advanced, so the next event is asked for only after this fetch has finished.
        super.onPostExecute(result);
        NotificationHandler.getInstance().processNextEvent();
    }

    @Override
    protected NetworkResponse doInBackground(Void... params)
    {
        return fetchMessage(params);
    }

    @Override
    protected void onPostExecute(NetworkResponse result)
    {
        onFetchDone(result);
    }

}
