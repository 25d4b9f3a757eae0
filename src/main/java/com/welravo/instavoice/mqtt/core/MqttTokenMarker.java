package com.welravo.instavoice.mqtt.core;

/**
 * Marker behavior for a mqtt token.
 */
public interface MqttTokenMarker {
}
