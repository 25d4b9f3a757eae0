/*
 * Adapts the library's synchronous MQTT client to the app's MqttClient interface, converting
 * callbacks, connect options, topics and messages between the two sets of types. Callers set a
 * callback, connect, then subscribe or publish. connect drops any existing connection first, and
 * disconnect does nothing when no connection is open.
 */
package com.welravo.instavoice.mqtt.impl.paho;

import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

import com.welravo.instavoice.mqtt.impl.MqttWrapperException;
import com.welravo.instavoice.mqtt.core.MqttActionCallback;
import com.welravo.instavoice.mqtt.core.MqttClient;
import com.welravo.instavoice.mqtt.core.MqttMessage;
import com.welravo.instavoice.mqtt.core.MqttTopic;

/**
 * Adapts the library client to MqttClient. MqttException becomes MqttWrapperException, while
 * MqttSecurityException in subscribe and MqttPersistenceException in publish are only printed.
 */
public class PahoMqttClient implements MqttClient {

    /**
     * The single library client that every method delegates to, created once in the constructor
     * from the given server URI, client id and persistence.
     */
    private org.eclipse.paho.client.mqttv3.MqttClient client;

    public PahoMqttClient(String serverUri, String clientId, org.eclipse.paho.client.mqttv3.MqttClientPersistence persistence) throws MqttWrapperException {

        try {
            this.client = new org.eclipse.paho.client.mqttv3.MqttClient(serverUri, clientId, persistence);
        } catch (MqttException e) {
            throw new MqttWrapperException(e);
        }

    }

    @Override
    public void setCallback(final MqttActionCallback callback) throws MqttWrapperException {

        // The library keeps one callback, so each call replaces the previous one.
        client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
            @Override
            public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) {
                // Arriving messages are wrapped, with the topic looked up by name through
                // getTopic, so the handler sees a PahoMqttTopic and a PahoMqttMessage.
                callback.onSuccess(new PahoMqttTopic(client.getTopic(topic)), new PahoMqttMessage(message));
            }

            @Override
            public void connectionLost(Throwable cause) {
                callback.onFailure(cause);
            }

            // Delivery confirmations are ignored and never reach the callback.
            @Override
            public void deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken token) {

            }
        });
    }

    @Override
    public void connect(com.welravo.instavoice.mqtt.core.MqttConnectOptions options) throws MqttWrapperException {

        // Reconnecting with new options first closes the current session.
        if (client.isConnected()) {
            disconnect();
        }

        org.eclipse.paho.client.mqttv3.MqttConnectOptions conOpt = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();

        conOpt.setCleanSession(options.isCleanSession());
        conOpt.setKeepAliveInterval(options.getKeepAliveInterval());
        conOpt.setUserName(options.getUserName());
        conOpt.setPassword(options.getPassword());

        SSLSocketFactory socketFactory = options.getSocketFactory();
        // Only a supplied factory replaces the library's default socket factory.
        if (socketFactory != null) {
            conOpt.setSocketFactory(socketFactory);
        }

        // The security subtype is caught first and wrapped in the same way as any other
        // MqttException.
        try {
            client.connect(conOpt);
        } catch (MqttSecurityException e) {
            throw new MqttWrapperException(e);
        } catch (MqttException e) {
            throw new MqttWrapperException(e);
        }

    }

    @Override
    public void publish(MqttTopic topic, MqttMessage message) throws MqttWrapperException {

        // The library topic is looked up by name on each publish.
        org.eclipse.paho.client.mqttv3.MqttTopic pickupTopic = client.getTopic(topic.getTopicName());

        org.eclipse.paho.client.mqttv3.MqttMessage msg = new org.eclipse.paho.client.mqttv3.MqttMessage();
        msg.setRetained(message.isRetained());
        // The QoS comes from getMessageId, which both message wrappers use to report QoS.
        msg.setQos(message.getMessageId());
        msg.setPayload(message.getPayload());

        try {
            pickupTopic.publish(msg);
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            throw new MqttWrapperException(e);
        }

    }

    @Override
    public void subscribe(MqttTopic[] paths) throws MqttWrapperException {

        // Names and QoS values go into parallel arrays with matching indexes, so paths[i] is
        // subscribed with qos[i].
        String[] topicsString = new String[paths.length];

        int[] qos = new int[paths.length];

        for (int i = 0; i < paths.length; i++) {

            topicsString[i] = paths[i].getTopicName();
            qos[i] = paths[i].getQos();
        }

        try {
            client.subscribe(topicsString, qos);
        } catch (MqttSecurityException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            throw new MqttWrapperException(e);
        }

    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }

    @Override
    public void disconnect() throws MqttWrapperException {
        // Without an open connection, this returns without touching the client.
        if (client.isConnected()) {
            try {
                client.disconnect();
            } catch (MqttException e) {
                throw new MqttWrapperException(e);
            }
        }
    }


}
