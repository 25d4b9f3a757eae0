/*
 * Read-only view of a received library message: getMessageId reports its QoS, and the payload and
 * retained flag come straight from it.
 */
package com.welravo.instavoice.mqtt.impl.paho;

import com.welravo.instavoice.mqtt.impl.MqttWrapperException;
import com.welravo.instavoice.mqtt.core.MqttMessage;

public class PahoMqttMessage implements MqttMessage {

    private org.eclipse.paho.client.mqttv3.MqttMessage pahoMessage;

    public PahoMqttMessage(org.eclipse.paho.client.mqttv3.MqttMessage pahoMessage) {
        this.pahoMessage = pahoMessage;
    }

    @Override
    public int getMessageId() {
        return pahoMessage.getQos();
    }

    @Override
    public byte[] getPayload() throws MqttWrapperException {
        return pahoMessage.getPayload();
    }

    @Override
    public boolean isRetained() {
        return pahoMessage.isRetained();
    }

    @Override
    public String toString() {
        // Prints the library message inside a wrapper label for logs.
        return "PahoMqttMessageWrapper{" +
                pahoMessage.toString() +
                '}';
    }
}
