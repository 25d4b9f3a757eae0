/*
 * Builds PahoMqttClient instances from a host, port and client id. The method chooses the URL
 * scheme: tcp for plain connections, ssl for TLS.
 */
package com.welravo.instavoice.mqtt.impl.paho;

import com.welravo.instavoice.mqtt.impl.MqttWrapperException;
import com.welravo.instavoice.mqtt.core.MqttClient;
import com.welravo.instavoice.mqtt.core.MqttTokenMarker;

public class MqttClientFactory {

    public MqttClient createClient(String serverHost, int serverPort, String clientId) throws MqttWrapperException {

        String brokerUrl = "tcp://" + serverHost + ":" + serverPort;

        MqttClient client = new PahoMqttClient(brokerUrl, clientId, null);

        return client;
    }

    public MqttClient createSslClient(String serverHost, int serverPort, String clientId, MqttTokenMarker marker) throws MqttWrapperException {

        String brokerUrl = "ssl://" + serverHost + ":" + serverPort;

        MqttNullPersistence persistence = null;

        // A marker switches on MqttNullPersistence, which stores nothing; without a marker, null
        // is passed as in createClient.
        if (marker != null) {
            persistence = new MqttNullPersistence(marker);
        }

        MqttClient client = new PahoMqttClient(brokerUrl, clientId, persistence);

        return client;

    }
}
