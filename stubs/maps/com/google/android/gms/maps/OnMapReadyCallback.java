// Stand-in for Google Maps' OnMapReadyCallback. The served play-services-maps is AndroidX-based
// and needs Google Play services, so it cannot run in this android.support app.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
