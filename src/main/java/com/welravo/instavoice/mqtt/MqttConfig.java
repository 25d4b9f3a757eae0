/*
 * Plain holder of broker connection settings: client id, host, port and credentials.
 */
package com.welravo.instavoice.mqtt;

public class MqttConfig {

    public String clientId;

    public String host;

    public int port;

    public String username;

    public String password;
}
