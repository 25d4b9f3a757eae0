/*
 * Checked Throwable that carries a library failure as its cause across the wrapper interfaces.
 */
package com.welravo.instavoice.mqtt.impl;

public class MqttWrapperException extends Throwable {

    public MqttWrapperException(){}

    public MqttWrapperException(Throwable t){
        super(t);
    }
}
