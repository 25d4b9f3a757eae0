// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API).
package com.google.android.gms.maps.model;

/**
 * Unlike the library's Marker, only getPosition is offered.
 */
public final class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }
}
