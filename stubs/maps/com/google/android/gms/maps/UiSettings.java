// Stand-in for Google Maps' UiSettings. The served play-services-maps is AndroidX-based and needs
// Google Play services, so it cannot run in this android.support app. It draws no controls.
package com.google.android.gms.maps;

public final class UiSettings {

    /** Nothing is drawn, so there is no button to show. */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
