// A plain stand-in for Google Maps' SupportMapFragment (a support-v4 Fragment), used by
// MapRouteActivity and SmartTrackAddNewCustomerActivity. It shows its GoogleMap as a plain text
// view of what is on the map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A fragment holding one map. The map is there once the fragment's view has been made; before
 * that getMap returns null.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        if (map == null) {
            map = new GoogleMap();
        }
        map.attach(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (map != null) {
            map.attach(null);
        }
        super.onDestroyView();
    }

    /**
     * The map, or null until the fragment's view is first made.
     */
    public GoogleMap getMap() {
        return map;
    }
}
