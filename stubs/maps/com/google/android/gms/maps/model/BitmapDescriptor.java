// Stand-in for Google Maps' BitmapDescriptor. The served play-services-maps is AndroidX-based and
// needs Google Play services, so it cannot run in this android.support app. It only keeps the
// marker hue it was made with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
