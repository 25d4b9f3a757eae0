package com.welravo.instavoice.mqtt.core;

import javax.net.ssl.SSLSocketFactory;

/**
 * Behavior for an MQTT connection. Takes user name, password, socket factory, keep alive interval
 * and clean session flags.
 */
public interface MqttConnectOptions {

    /**
     * Sets the user name to use for the connection.
     * @param userName
     */
    public void setUserName(String userName);
    
    /**
     * Sets password.
     * @param password
     */
    public void setPassword(char[] password);
    
    /**
     * Sets socket factory.
     * @param factory
     */
    public void setSocketFactory(SSLSocketFactory factory);

    /**
     * Sets the "keep alive" interval.
     * @param keepAliveIntervalInSeconds
     *            the interval in secs
     */
    public void setKeepAliveInterval(short keepAliveIntervalInSeconds);
    
    /**
     * Whether the broker must start a new session or resume an old one for this connection. 
     * @param cleanSession
     *            true for new session, false to resume an old one
     */
    public void setCleanSession(boolean cleanSession);
    
    /**
     * Returns the user name to use for the connection.
     * @return the user name
     */
    public String getUserName();
    
    /**
     * Returns the password to use for the connection.
     * @return char[]
     */
    public char[] getPassword();

    /**
     * Returns the socket factory for this connection
     * @return the socket factory
     */
    public SSLSocketFactory getSocketFactory();
    

    /**
     * Returns the "keep alive" interval.
     * 
     * @return the keep alive interval.
     * @see #setKeepAliveInterval(short)
     */
    public int getKeepAliveInterval();

    
    /**
     * Returns the "clean session" flag
     * @return <code>true</code> if a new session is required
     * otherwise <code>false</code>
     */
    public boolean isCleanSession();
}
