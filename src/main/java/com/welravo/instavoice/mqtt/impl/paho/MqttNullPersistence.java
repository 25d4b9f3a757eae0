package com.welravo.instavoice.mqtt.impl.paho;

import java.util.Enumeration;

import org.a.a.a.a.h;

import com.welravo.instavoice.mqtt.core.MqttTokenMarker;

/**
 * Every member is a no-op. Nothing is kept, lookups return null or false, and the constructor
 * ignores the marker.
 */
public class MqttNullPersistence implements org.a.a.a.a.c {

    public MqttNullPersistence(MqttTokenMarker marker){}

    @Override
    public void a(String key, h persistable)  {
    }

    @Override
    public h b(String key)  {
        return null;
    }

    @Override
    public void c(String key)  {
    }

    @Override
    public Enumeration c()  {
        return null;
    }

    @Override
    public void b()  {
    }

    @Override
    public void a(String first, String second)  {
    }

    @Override
    public void a()  {
    }


    @Override
    public boolean a(String key)  {
        return false;
    }
}
