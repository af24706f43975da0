// Stand-in for Google Maps' Marker. The served play-services-maps is AndroidX-based and needs
// Google Play services, so it cannot run in this android.support app. A marker knows the list it
// sits in on its map, so remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final List<Marker> owner;

    /** Made by GoogleMap.addMarker, which passes its own marker list as owner. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.position = options.getPosition();
        this.owner = owner;
    }

    public LatLng getPosition() {
        return position;
    }

    /** Takes the marker off its map; removing it again does nothing. */
    public void remove() {
        synchronized (owner) {
            owner.remove(this);
        }
    }
}
