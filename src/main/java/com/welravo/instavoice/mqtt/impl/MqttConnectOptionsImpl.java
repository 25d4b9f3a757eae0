/*
 * Mutable holder of connection options that PahoMqttClient.connect copies into the library's
 * options; clean session starts as false and keep-alive starts at 20.
 */
package com.welravo.instavoice.mqtt.impl;

import javax.net.ssl.SSLSocketFactory;

public class MqttConnectOptionsImpl implements com.welravo.instavoice.mqtt.core.MqttConnectOptions {

    private boolean cleanSession;
    private int keepAliveInterval = 20;
    private String userName;
    private char[] password;
    /**
     * Null means connect leaves the library's own socket factory in place.
     */
    private SSLSocketFactory socketFactory = null;

    @Override
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void setSocketFactory(SSLSocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    @Override
    public void setKeepAliveInterval(short keepAliveInterval) {

        // The short value widens to int, and no range check is made.
        this.keepAliveInterval = keepAliveInterval;
    }

    @Override
    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    @Override
    public void setPassword(char[] password) {
        // The array is stored as given, so later changes by the caller show through getPassword.
        this.password = password;
    }

    @Override
    public boolean isCleanSession() {
        return cleanSession;
    }

    @Override
    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public char[] getPassword() {
        return password;
    }

    @Override
    public SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }
}
