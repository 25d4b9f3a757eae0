package com.welravo.instavoice.mqtt.core;

/**
 * Behavior for a MQTT topic
 */
public interface MqttTopic {

	public String getTopicName();

	public int getQos();

}
