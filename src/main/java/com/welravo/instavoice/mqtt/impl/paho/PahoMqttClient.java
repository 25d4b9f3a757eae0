package com.welravo.instavoice.mqtt.impl.paho;

import javax.net.ssl.SSLSocketFactory;

import org.a.a.a.a.f;
import org.a.a.a.a.g;
import org.a.a.a.a.i;
import org.a.a.a.a.j;
import org.a.a.a.a.k;

import com.welravo.instavoice.mqtt.impl.MqttWrapperException;
import com.welravo.instavoice.mqtt.core.MqttActionCallback;
import com.welravo.instavoice.mqtt.core.MqttClient;
import com.welravo.instavoice.mqtt.core.MqttMessage;
import com.welravo.instavoice.mqtt.core.MqttTopic;

/**
 * Adapts the library client to MqttClient. Exceptions of type f become MqttWrapperException, while
 * j and i are only printed.
 */
public class PahoMqttClient implements MqttClient {

    private org.a.a.a.a.b_2 client;

    public PahoMqttClient(String serverUri, String clientId, org.a.a.a.a.c persistence) throws MqttWrapperException {

        try {
            this.client = new org.a.a.a.a.b_2(serverUri, clientId, persistence);
        } catch (f e) {
            throw new MqttWrapperException(e);
        }

    }

    /**
     * Wraps the (topic, message) callback in Paho adapters for onSuccess and passes the Throwable
     * callback to onFailure. The token callback does nothing.
     */
    @Override
    public void setCallback(final MqttActionCallback callback) throws MqttWrapperException {

        client.a(new org.a.a.a.a.a_2() {
            @Override
            public void a(k topic, g message) {
                callback.onSuccess(new PahoMqttTopic(topic), new PahoMqttMessage(message));
            }

            @Override
            public void a(Throwable cause) {
                callback.onFailure(cause);
            }

            @Override
            public void a(org.a.a.a.a.e token) {

            }
        });
    }

    @Override
    public void connect(com.welravo.instavoice.mqtt.core.MqttConnectOptions options) throws MqttWrapperException {

        // Uses the same check as isConnected, so a live connection is closed before options are
        // rebuilt.
        if (client.b()) {
            disconnect();
        }

        org.a.a.a.a.d conOpt = new org.a.a.a.a.d();

        conOpt.a(options.isCleanSession());
        conOpt.a(options.getKeepAliveInterval());
        conOpt.a(options.getUserName());
        conOpt.a(options.getPassword());

        SSLSocketFactory socketFactory = options.getSocketFactory();
        if (socketFactory != null) {
            conOpt.a(socketFactory);
        }

        try {
            client.a(conOpt);
        } catch (j e) {
            e.printStackTrace();
        } catch (f e) {
            throw new MqttWrapperException(e);
        }

    }

    @Override
    public void publish(MqttTopic topic, MqttMessage message) throws MqttWrapperException {

        k pickupTopic = client.a(topic.getTopicName());

        g msg = new g();
        msg.a(message.isRetained());
        msg.b(message.getMessageId());
        msg.a(message.getPayload());

        try {
            pickupTopic.a(msg);
        } catch (i e) {
            e.printStackTrace();
        } catch (f e) {
            throw new MqttWrapperException(e);
        }

    }

    @Override
    public void unsubscribe(MqttTopic[] paths) throws MqttWrapperException {

        // Parallel arrays where index i holds the name and qos of paths[i]. An empty input passes
        // two empty arrays.
        String[] topicsString = new String[paths.length];

        int[] qos = new int[paths.length];

        for (int i = 0; i < paths.length; i++) {

            topicsString[i] = paths[i].getTopicName();
            qos[i] = paths[i].getQos();
        }

        try {
            client.a(topicsString, qos);
        } catch (j e) {
            e.printStackTrace();
        } catch (f e) {
            throw new MqttWrapperException(e);
        }

    }

    @Override
    public boolean isConnected() {
        return client.b();
    }

    @Override
    public void disconnect() throws MqttWrapperException {
        // Does nothing when not connected, so a second call is harmless.
        if (client.b()) {
            try {
                client.a();
            } catch (f e) {
                throw new MqttWrapperException(e);
            }
        }
    }


}
