// Stand-in for Google Maps' BitmapDescriptorFactory. The served play-services-maps is
// AndroidX-based and needs Google Play services, so it cannot run in this android.support app.
// Only the default (coloured) marker the app asks for.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
