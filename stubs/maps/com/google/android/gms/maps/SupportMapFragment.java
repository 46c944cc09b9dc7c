// Stand-in for the Google Maps v2 fragment (a renderer drawn by the Play services app on a
// device, not rebuilt here). Its view is a plain empty view; getMap() hands out one GoogleMap
// that keeps what Mapa puts on it.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public final GoogleMap getMap() {
        return map;
    }
}
