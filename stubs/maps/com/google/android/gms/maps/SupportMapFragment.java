// Stand-in for Google Maps' SupportMapFragment. The served play-services-maps is AndroidX-based,
// so it cannot sit in this android.support FragmentActivity, and it needs Google Play services to
// draw. Its view is a blank View: a tap on it becomes a LatLng (top edge latitude 90, bottom -90;
// left edge longitude -180, right 180) handed to the map's click listener. A touch's ACTION_UP
// gives the point.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    tap(v, event.getX(), event.getY());
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> ready = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : ready) {
            callback.onMapReady(map);
        }
    }

    /** Delivers the map at once when the view exists, otherwise as soon as it is created. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            callback.onMapReady(map);
        } else {
            pending.add(callback);
        }
    }

    private void tap(View v, float x, float y) {
        float width = Math.max(v.getWidth(), 1);
        float height = Math.max(v.getHeight(), 1);
        double latitude = 90.0 - 180.0 * y / height;
        double longitude = -180.0 + 360.0 * x / width;
        map.click(new LatLng(latitude, longitude));
    }
}
