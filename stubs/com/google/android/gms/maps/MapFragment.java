/*
 * Stand-in for Google Maps' MapFragment (not served here). No map is drawn: its view is an empty
 * frame; getMap() gives the GoogleMap that keeps the camera, markers, my location and listeners.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
    }

    /**
     * Gives a map once an activity is attached, even before the view exists, unlike Google Maps,
     * where it can be null.
     */
    public final GoogleMap getMap() {
        if (map == null && getActivity() != null) {
            map = new GoogleMap(getActivity());
        }
        return map;
    }
}
