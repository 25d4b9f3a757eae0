package com.welravo.instavoice.mqtt.core;

/**
 * Callback invoked when an action completes, successfully or not.
 */
public interface MqttActionCallback {
    /**
     * To be implemented by the caller. A method executed if process completes successfully.
     * @param topic the topic of the message.
     * @param message the received message.
     */
    public void onSuccess(MqttTopic topic, MqttMessage message);
    
    /**
     * To be implemented by the caller. A method executed if process fails.
     * @param exception the cause of the failure.
     */
    public void onFailure(Throwable exception);
}
