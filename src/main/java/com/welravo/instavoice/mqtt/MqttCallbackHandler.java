/*
 * Handles each message arriving from the client callback: it holds a partial wake lock while the
 * payload, decoded with the platform default charset, is logged when debugging and passed to
 * PushHandler, and lost connections are ignored.
 */
package com.welravo.instavoice.mqtt;

import android.content.Context;
import android.os.PowerManager;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.mqtt.impl.MqttWrapperException;
import com.welravo.instavoice.mqtt.core.MqttActionCallback;
import com.welravo.instavoice.mqtt.core.MqttMessage;
import com.welravo.instavoice.mqtt.core.MqttTopic;
import com.welravo.instavoice.utility.PushHandler;

public class MqttCallbackHandler implements MqttActionCallback {
    private Context context = null;
    FileLogger logger = new FileLogger();

    MqttCallbackHandler(Context context) {
        this.context = context;
        logger.setTag("MqttCallBackHandler");
    }

    @Override
    public void onSuccess(MqttTopic topic, MqttMessage message) {
        PowerManager.WakeLock wakeLock = null;
        try {
            // The lock keeps the CPU, not the screen, awake until the finally block releases it.
            wakeLock = ((PowerManager) context.getSystemService(context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
            wakeLock.acquire();
            if (Engine.debugLog)
                logger.logDebug("messageArrived() " + topic.getTopicName() + ", message=" + new String(message.getPayload()));

            PushHandler.handlePushPayload(new String(message.getPayload()),false);

        }
        catch (MqttWrapperException e) {
            // getPayload can throw this; the error is logged only when debug logging is on and is
            // otherwise dropped.
            if (Engine.debugLog)
            logger.logError("messageArrived error :: " + e.toString());
        }
        finally {
            // If creating the lock failed, it is still null and there is nothing to release.
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    @Override
    public void onFailure(Throwable error) {
    }
}
