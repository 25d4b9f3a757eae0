package com.welravo.instavoice.mqtt.impl.paho;

import com.welravo.instavoice.mqtt.core.MqttTopic;

import org.a.a.a.a.k;

public class PahoMqttTopic implements MqttTopic {

    private k topic;

    public PahoMqttTopic(k topic) {
        this.topic = topic;
    }

    @Override
    public String getTopicName() {
        return topic.a();
    }

    @Override
    public int getQos() {
        // Always 0, whatever the wrapped topic holds.
        return 0;
    }
}
