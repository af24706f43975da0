/*
 * Lets the user pick a point on a Google map and hands its latitude and longitude back to the
 * calling activity as a result. onCreate loads the layout, asks the map fragment for its map
 * asynchronously and may ask for fine location permission. onMapReady then either requests
 * permissions and stops, or turns on the my-location layer, hides the progress bar and installs a
 * tap handler. Tapped coordinates are kept in static strings, which outlive any single instance of
 * the activity. The confirm button returns them under the "Lan" and "Lon" extras with result code
 * 10, while back returns result code 0.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Static, so the last map delivered to any instance stays reachable, and onCreate can set it
     * up again before the fragment delivers a new one.
     */
    private static GoogleMap mMap;
    static boolean flage = true;
    Marker marker;
    static LatLng locationLtLng;
    static Intent i;
    LocationManager mlocationManager;
    LocationListener mLocationListener;

    /**
     * Latitude text of the last tapped point, returned as the "Lan" extra; it stays an empty
     * string until the user taps.
     */
    static String Langitude = "";
    static String Longtude = "";
    ProgressBar progmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        progmap =(ProgressBar)findViewById(R.id.progmap);
        // A map kept from an earlier instance is set up again at once with this activity's
        // progress bar and permission state, without waiting for the fragment callback.
        if (mMap != null){
            onMapReady(mMap);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The fragment later calls onMapReady on the main thread with its own map, which replaces
        // mMap.
        mapFragment.getMapAsync(this);


        Button btnpengmap =(Button) findViewById(R.id.btnfirstregister);

        btnpengmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent MA = new Intent();
                MA.putExtra("Lan",Langitude);
                MA.putExtra("Lon",Longtude);
                // The caller reads result code 10 and the two extras; if no point was tapped in
                // this process, both extras are empty strings.
                setResult(10,MA);
                finish();

            }
        });

        // Fine location is requested here only when it is not granted and no rationale should be
        // shown; request code 10 sends the answer to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        10);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 10 is the request code used in both onCreate and onMapReady.
        switch (requestCode) {
            case 10: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // Re-runs the map setup with the map stored by an earlier onMapReady call, now
                    // that permission is granted.
                    onMapReady(mMap);
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // setMyLocationEnabled needs fine or coarse location, so setup stops when neither is
        // granted; both are requested and the progress bar stays visible until a later call gets
        // past this check.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    10);
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    10);
            return;
        }
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        progmap.setVisibility(View.GONE);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Tapping the map places a single marker and remembers its coordinates
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (marker != null) {
                    marker.remove();
                }
                // clear removes every marker and shape, so only the newest tap is shown.
                mMap.clear();
                mMap.addMarker(new MarkerOptions().position(latLng)
                        .icon(BitmapDescriptorFactory
                                .defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                System.out.println(latLng);
                // Coordinates become decimal strings by concatenation, e.g. a tap at 24.7136,
                // 46.6753 stores "24.7136" and "46.6753".
                Langitude = latLng.latitude + "";
                Longtude = latLng.longitude + "";

            }
        });
    }

    @Override
    public void onBackPressed() {
        flage = true;
        // Finishes any activity this one started with request code 2, then returns result code 0
        // with no data so the caller sees no chosen point.
        finishActivity(2);
        setResult(0);
        finish();
    }
}
