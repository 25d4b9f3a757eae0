/*
 * Starts, feeds and stops the MQTT service by sending intents whose mode extra tells
 * MqttIntentService what to do. A start is skipped when the push device id is -1 or a connection
 * already exists; otherwise it also registers a screen receiver. On screen off, that receiver
 * stops the service, and stopping unregisters the receiver. The class also keeps a fixed set of
 * event ids and the last event time that NotificationHandler sets.
 */
package com.welravo.instavoice.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welravo.instavoice.contacts.Engine;

import java.util.HashSet;

public class MqttServiceController {

    private static ScreenReceiver screenReceiver = null;

    public static void startMqttService( Context context)
    {

        Long  pnDeviceId  = Engine.getInstance().getFrontEnd().getPnDeviceId();
        if (Engine.debugLog)
        Engine.getInstance().getLogger().logDebug("status of pnDeviceId " + pnDeviceId);

        // With -1, neither the service nor the screen receiver is started.
        if ( pnDeviceId == -1) {
            return;
        }

        if (MqttIntentService.isConnected()) {
            return;
        }

        Intent connectIntent = new Intent(context, MqttIntentService.class);
        connectIntent.putExtra("mode", MqttIntentService.MODE_CONNECT);
        context.startService(connectIntent);

        registerScreenReceiver(context);
    }

    /**
     * Each call starts the service with a publish intent that carries the message text and event
     * type; the service does the sending.
     */
    public static void sendEvent(String message, Context context, int eventType) {

        Intent connectIntent = new Intent(context, MqttIntentService.class);
        connectIntent.putExtra("mode", MqttIntentService.MODE_PUBLISH);
        connectIntent.putExtra("data", message);
        connectIntent.putExtra("evType", eventType);
        context.startService(connectIntent);
    }

    public static void stopMqttService(Context context) {

        Intent disconnectIntent = new Intent(context, MqttIntentService.class);
        disconnectIntent.putExtra("mode", MqttIntentService.MODE_DISCONNECT);
        context.startService(disconnectIntent);

        // Clearing the field lets the next startMqttService register a fresh receiver.
        if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    private static class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                // The filter also delivers screen-on broadcasts, but only screen off is acted on,
                // and only while the engine exists.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) && !Engine.isDestroyed()) {

                    // The first screen off sets initFlagN, and while it stays true, later
                    // screen-off broadcasts return here without stopping anything.
                    if (Engine.getInstance().initFlagN) {
                        return;
                    }

                    if (Engine.debugLog)
                    Engine.getInstance().getLogger().logDebug("ScreenReceiver onReceive screen off");
                    Engine.getInstance().initFlagN = true;
                    Engine.sAppReady = false;

                    MqttServiceController.stopMqttService(context);

                }
            }
        }
    }

    private static void registerScreenReceiver(Context context) {
        // The null check keeps a single registration however often startMqttService runs.
        if (screenReceiver == null) {
            screenReceiver = new ScreenReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(screenReceiver, filter);
        }
    }

    public static HashSet<Integer> eventIds = new HashSet<Integer>();

    public static long lastEventTime = 0;
    static {
        eventIds.add(43);
        eventIds.add(152);
        eventIds.add(16);
        eventIds.add(73);
    }
}
