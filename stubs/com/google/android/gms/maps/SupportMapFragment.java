// Stand-in for play-services-maps' SupportMapFragment (the real map needs Google Play services on the device): a fragment with an empty view that holds one GoogleMap, which draws nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private boolean created;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        for (OnMapReadyCallback callback : waiting) {
            callback.onMapReady(map);
        }
        waiting.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /** Hands the map to the callback at once when the fragment is created, else when it is. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (created) {
            callback.onMapReady(map);
        } else {
            waiting.add(callback);
        }
    }
}
