package com.welravo.instavoice.mqtt.core;

import com.welravo.instavoice.mqtt.impl.MqttWrapperException;

/**
 * MQTT message behavior. 
 */
public interface MqttMessage {
    
    /**
     * Gets payload in bytes.
     * @return byte[] of the payload
     */
    public byte[] getPayload() throws MqttWrapperException;

    /**
     * Gets the message id of the message.
     * 
     * @return int - message id
     */
    public int getMessageId();

    /**
     * Whether the message is retained.
     * 
     * @return boolean - retain flag
     */
    public boolean isRetained();
}
