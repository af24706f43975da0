// Stand-in for Google Maps' LatLng. The served play-services-maps is AndroidX-based and needs
// Google Play services, so it cannot run in this android.support app. A point by latitude and
// longitude.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
