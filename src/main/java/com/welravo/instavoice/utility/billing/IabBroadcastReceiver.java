package com.welravo.instavoice.utility.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that forwards every received broadcast to a listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    private final BroadcastListener listener;

    /**
     * Listener interface for notifications sent by the broadcast receiver.
     */
    public interface BroadcastListener {
        public void onBroadcastReceived();
    }

    /**
     * The listener may be null, in which case broadcasts are ignored.
     */
    public IabBroadcastReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The Context and Intent are not passed on; the listener only learns that some broadcast
        // arrived.
        if (this.listener != null) {
            listener.onBroadcastReceived();
        }
    }
}
