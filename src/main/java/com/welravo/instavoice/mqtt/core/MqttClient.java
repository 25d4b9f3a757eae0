package com.welravo.instavoice.mqtt.core;

import com.welravo.instavoice.mqtt.impl.MqttWrapperException;

/**
 * MQTT client behavior.
 */
public interface MqttClient {
    /**
     * Sets the call back for various events.
     * 
     * @param callback
     * @throws MqttWrapperException
     */
    public void setCallback(MqttActionCallback callback)
            throws MqttWrapperException;

    /**
     * Connects to the broker with the appropriate connection options specified
     * 
     * @param connectOptions
     *            the connection options to be used for this connection
     */
    public void connect(MqttConnectOptions connectOptions)
            throws MqttWrapperException;

    /**
     * Gets the current connected status of the client.
     * 
     * @return true if the client is currently connected, false otherwise
     */
    public boolean isConnected();

    /**
     * Publishes a message to a topic on the server.
     * 
     * @param topic
     *            the topic to deliver the message to
     * @param payload
     *            the message to deliver to the server
     * @throws MqttWrapperException
     */
    public void publish(MqttTopic topic, MqttMessage payload)
            throws MqttWrapperException;

    /**
     * Subscribes the client to one or more topics.
     * 
     * @param topics
     *            the topics to subscribe to
     * @throws MqttWrapperException
     */
    public void subscribe(final MqttTopic[] topics)
            throws MqttWrapperException;

    /**
     * Disconnects from the server.
     * 
     * @throws MqttWrapperException
     */
    public void disconnect() throws MqttWrapperException, com.welravo.instavoice.mqtt.impl.MqttSecurityException;
}
