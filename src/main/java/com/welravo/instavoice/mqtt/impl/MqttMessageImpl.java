/*
 * Outgoing message holding a payload and a QoS. PahoMqttClient.publish reads the QoS through
 * getMessageId, and retained is always false.
 */
package com.welravo.instavoice.mqtt.impl;

import com.welravo.instavoice.mqtt.core.MqttMessage;

public class MqttMessageImpl implements MqttMessage {

    /**
     * Stays 0 when setQos is never called.
     */
    private int qos = 0;
    private byte[] payload;

    public MqttMessageImpl(byte[] payload) {
        this.payload = payload;
    }

    @Override
    public int getMessageId() {
        return qos;
    }

    public void setQos(int qos) {
        this.qos = qos;
    }

    @Override
    public boolean isRetained() {
        return false;
    }


    @Override
    public byte[] getPayload() {
        return payload;
    }


}
