/*
 * Topic name and QoS pair; PahoMqttClient.subscribe reads both, and QoS stays 0 unless setQos is
 * called.
 */
package com.welravo.instavoice.mqtt.impl;

import com.welravo.instavoice.mqtt.core.MqttTopic;

public class MqttTopicImpl implements MqttTopic {

    private String topic;
    /**
     * Defaults to 0, the value subscribe passes when setQos is not called.
     */
    private int qos;

    public MqttTopicImpl(String topic) {
        this.setTopic(topic);
    }

    /**
     * Returns the name of this topic.
     */
    @Override
    public String getTopicName() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setQos(int qos) {
        this.qos = qos;
    }

    @Override
    public int getQos() {
        return qos;
    }

}
