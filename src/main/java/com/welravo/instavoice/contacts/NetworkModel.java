package com.welravo.instavoice.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.welravo.instavoice.network.PreemptedRequestNC;
import com.welravo.instavoice.network.UiEvent;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the models. The engine hands a model the UI events it owns (dispatchRequest) and the
 * replies to the requests it sent (onNetworkResponse); a model sends a request by putting the
 * request bean on a UiEvent and calling sendRequest.
 */
public abstract class NetworkModel {

    public String modelName = null;
    protected String tag = null;
    protected Context context = null;
    /**
     * Made on first use by acquireLock, so a model may set it to null to start afresh.
     */
    protected ReentrantLock lock = new ReentrantLock();

    protected boolean initialize(Context context) {
        this.context = context;
        if (tag == null)
            tag = modelName;
        return true;
    }

    public boolean dispatchRequest(int eventType, UiEvent uiEvent) {
        return false;
    }

    public boolean onNetworkResponse(int eventType, NetworkResponse networkResponse) {
        return false;
    }

    /**
     * Queues the request on a network controller: the file downloads (6, 65, 94, 103) on the
     * preempting one, the others on the engine's. The upload kind comes from the event: the
     * images described at localPath, the file at filePath, or a plain form post. Returns 101 when
     * queued, -10003 for a null event, or the controller's error code.
     */
    public int sendRequest(int eventType, UiEvent uiEvent) {
        if (uiEvent == null)
            return -10003;
        uiEvent.join();
        if (uiEvent.requestType == 0)
            uiEvent.requestType = !TextUtils.isEmpty(uiEvent.filePath) ? 2 : !TextUtils.isEmpty(uiEvent.localPath) ? 3 : 1;
        if (eventType == 6 || eventType == 65 || eventType == 94 || eventType == 103)
            return PreemptedRequestNC.getInstance().addEvent(eventType, uiEvent);
        return Engine.getInstance().getEventsHelper().addEvent(eventType, uiEvent);
    }

    public void acquireLock() {
        if (lock == null)
            lock = new ReentrantLock();
        lock.lock();
    }

    public void releaseLock() {
        if (lock != null && lock.isHeldByCurrentThread())
            lock.unlock();
    }

    public void release() {
        releaseLock();
        context = null;
    }
}
