package com.welravo.instavoice.network;

import android.content.Context;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.constants.HttpResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.contacts.NetworkResponse;

import java.util.ArrayList;

/**
 * 
 * PreemptedRequestNC is a queued network controller which can handle client side
 * pre-emptable requests. It basically extends NetworkController.
 * 
 * 
 */
public class PreemptedRequestNC extends NetworkController
{
    // our singleton instance
    private static PreemptedRequestNC instance = null;

    /**
     * Parse network response
     */
    private NetworkResponse parseResponse(HttpResult resp)
    {
        // Maps a raw HttpResult result to a NetworkResponse code: null gives -10000, index -1001
        // (timeout) gives -10001, index 1 gives 100, and any other index gives -10000.
        NetworkResponse jResp = new NetworkResponse();
        FileLogger app = WelravoApp.getAppHelper();

        if (resp == null)
        {
            if (Engine.debugLog)
                app.logError("parseNetResponse() :network response is null");

            jResp.code = -10000;
            jResp.body = null;
        }
        else
        {
            if (resp.index == -1001)
            {
                if (Engine.debugLog)
                    app.logDebug("parseNetResponse() :network response req time out");

                jResp.code = -10001;
                jResp.body = null;
            }
            else if (resp.index == 1)
            {
                if(Engine.debugLog)
                    app.logDebug("parseNetResponse() :network response is success and response bean is not null");

                // On success the body is left as a new NetworkResponse leaves it; only failures
                // force body to null.
                jResp.code = 100;
            }
            else
            {
                if(Engine.debugLog)
                    app.logError("parseNetResponse() :network response exception :" + resp.index);

                jResp.code = -10000;
                jResp.body = null;
            }

        }

        return jResp;

    }

    /**
     * sends out request
     */
    private HttpResult sendRequest(
            UiEvent uiEvent, int eventType, boolean isZipFile)
    {
        return ConnectionFactory.downloadForEvent(uiEvent, eventType, isZipFile);
    }

    /**
     * Created and initialised on the first call.
     */
    public static synchronized PreemptedRequestNC getInstance()
    {
        if (instance == null)
        {
            instance = new PreemptedRequestNC();
            instance.init(WelravoApp.getAppContext());
        }
        return instance;
    }

    /**
     * Closes the singleton and drops the reference. A second call finds it null and does nothing.
     */
    public static void destroyInstance()
    {
        if (instance != null)
            instance.destroy();

        instance = null;
    }

    /**
     * Clears pending events but keeps the instance, unlike destroyInstance().
     */
    public static void stop()
    {
        if (instance != null)
        {
            instance.clearEvents();
        }
    }

    /**
     * adds to our event queue
     */
    @Override
    public int addEvent(int eventType, Object argObj)
    {
        // Accepts event types 0 to 168 only, with a non-null argObj that must be a UiEvent, or the
        // cast below throws.
        int rc;

        // only process the events we are supposed to handle
        if (eventType >= 0 && eventType < 169
                && argObj != null)
        {
            // If request is preempted request, then put it at the head of the queue
            if (((UiEvent) argObj).preempted)
            {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug(
                            "addEvent() : request event is preepted");

                // The queue is created on first use, so a preempted event can arrive before any
                // other event.
                if (eventQueue == null)
                {
                    // creates the event queue
                    eventQueue = new ArrayList<NetEvent>();
                }

                // create the NetEvent from data
                NetEvent event = new NetEvent();
                event.eventType = eventType;
                event.payload = argObj;
                // Index 0 puts this event ahead of everything already queued, so the newest
                // preempted request is taken first.
                eventQueue.add(0, event);
                event.valid = true;
                // If for same event previous request was there in queue,
                // then mark that invalid.
                if (eventQueue.contains(currentEvent))
                {
                    int indexOfCurrentEvent = eventQueue.indexOf(currentEvent);
                    eventQueue.get(indexOfCurrentEvent).valid = false;
                }
                // Preempted events return 101 here. Non-preempted ones return whatever the parent
                // queue returns.
                rc = 101;
            }
            else
            {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug(
                            "addEvent() : request event is non-preempted");

                rc = super.addEvent(eventType, argObj);

            }

        }
        else
        {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError(
                        "addEvent() : invalid input parameters");

            // -10003 means the type was out of range or argObj was null. Nothing is queued.
            rc = -10003;
        }

        return rc;
    }

    @Override
    public boolean init(Context ctx)
    {
        // A repeat call returns the cached flag without re-initialising. If the parent init
        // failed, the next call tries again.
        if (initialized)
        {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug(
                        "init() : already initialized");
        }
        else
        {
            // call parent class initialize
            initialized = super.init(ctx);

        }

        return initialized;
    }

    @Override
    public boolean handleEvent(int eventType, int arg1, Object argObj)
    {
        FileLogger app = WelravoApp.getAppHelper();

        // only process the events we are supposed to handle
        if (eventType >= 0 && eventType <= 169
                && argObj != null)
        {
            try
            {
                boolean isZipFile = false;

                // Only 65, 94, 103 (plain) and 6 (zip) are sent from here. Every other type goes
                // to the parent and returns false without a request.
                switch (eventType)
                {

                // The following events shall be handled by this class
                case 65:
                    case 94:
                    case 103:
                        isZipFile = false;
                        break;
                    case 6:
                        isZipFile = true;
                        break;
                    default:
                        // not for us, pass it on down the chain
                        super.handleEvent(eventType, arg1, argObj);
                        return false;
                }

                UiEvent uiEvent = (UiEvent) argObj;

                if (Engine.debugLog)
                    app.logInfo("handleEvent() : filePath= " + uiEvent.filePath);

                HttpResult response = sendRequest(uiEvent, eventType, isZipFile);

                // manageEvent sees the raw HttpResult, which may be null, before it is turned into
                // a NetworkResponse.
                manageEvent(response, eventType, uiEvent);

                NetworkResponse jResp = parseResponse(response);
                // The caller's params travel with the response so the engine can match it to the
                // request.
                jResp.params = uiEvent.params;
                Engine.getInstance().addEngineEvent(
                        2, eventType, jResp);

            }
            catch (Throwable t)
            {
                // Any failure, including a bad cast of argObj, is logged and swallowed. Nothing is
                // posted to the engine for that event.
                if (Engine.debugLog)
                {
                    app.logError("PreemptedRequestNC : handleEvent() : exception caught : "
                            + t);
                }

                t.printStackTrace();

            }

        }
        else
        {
            if (Engine.debugLog)
                app.logError("handleEvent() : incorrect parameter");
        }

        // Always false, both for handled events and for delegated ones.
        return false;
    }

}
