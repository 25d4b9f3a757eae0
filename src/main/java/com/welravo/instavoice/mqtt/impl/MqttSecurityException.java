/*
 * Empty Throwable subclass, separate from the library's MqttSecurityException caught in
 * PahoMqttClient.
 */
package com.welravo.instavoice.mqtt.impl;

public class MqttSecurityException extends Throwable {
}
