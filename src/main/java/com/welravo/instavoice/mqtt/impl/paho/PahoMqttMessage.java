package com.welravo.instavoice.mqtt.impl.paho;

import org.a.a.a.a.g;

import com.welravo.instavoice.mqtt.impl.MqttWrapperException;
import com.welravo.instavoice.mqtt.core.MqttMessage;

/**
 * Delegates every getter to the wrapped message. getPayload declares MqttWrapperException, so
 * callers such as MqttCallbackHandler must catch it.
 */
public class PahoMqttMessage implements MqttMessage {

    private g pahoMessage;

    public PahoMqttMessage(g pahoMessage) {
        this.pahoMessage = pahoMessage;
    }

    @Override
    public int getMessageId() {
        return pahoMessage.c();
    }

    @Override
    public byte[] getPayload() throws MqttWrapperException {
        return pahoMessage.a();
    }

    @Override
    public boolean isRetained() {
        return pahoMessage.b();
    }

    @Override
    public String toString() {
        return "PahoMqttMessageWrapper{" +
                pahoMessage.toString() +
                '}';
    }
}
