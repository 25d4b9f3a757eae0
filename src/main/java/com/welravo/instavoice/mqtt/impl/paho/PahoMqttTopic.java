/*
 * Wraps a library topic for incoming messages and exposes its name; QoS is always reported as 0,
 * whatever the subscription used.
 */
package com.welravo.instavoice.mqtt.impl.paho;

import com.welravo.instavoice.mqtt.core.MqttTopic;

public class PahoMqttTopic implements MqttTopic {

    private org.eclipse.paho.client.mqttv3.MqttTopic topic;

    public PahoMqttTopic(org.eclipse.paho.client.mqttv3.MqttTopic topic) {
        this.topic = topic;
    }

    @Override
    public String getTopicName() {
        return topic.getName();
    }

    @Override
    public int getQos() {
        return 0;
    }
}
