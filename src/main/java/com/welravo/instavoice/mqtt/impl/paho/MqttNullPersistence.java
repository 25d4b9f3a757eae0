/*
 * Persistence for the library client that stores nothing. Puts are dropped, lookups find nothing,
 * and the marker passed in is ignored, so nothing written is ever read back.
 */
package com.welravo.instavoice.mqtt.impl.paho;

import java.util.Enumeration;

import org.eclipse.paho.client.mqttv3.MqttPersistable;

import com.welravo.instavoice.mqtt.core.MqttTokenMarker;

public class MqttNullPersistence implements org.eclipse.paho.client.mqttv3.MqttClientPersistence {

    public MqttNullPersistence(MqttTokenMarker marker){}

    @Override
    public void put(String key, MqttPersistable persistable)  {
    }

    @Override
    public MqttPersistable get(String key)  {
        // Every lookup misses, matching containsKey returning false.
        return null;
    }

    @Override
    public void remove(String key)  {
    }

    @Override
    public Enumeration keys()  {
        // Returns null rather than an empty enumeration.
        return null;
    }

    @Override
    public void clear()  {
    }

    @Override
    public void open(String first, String second)  {
    }

    @Override
    public void close()  {
    }


    @Override
    public boolean containsKey(String key)  {
        return false;
    }
}
