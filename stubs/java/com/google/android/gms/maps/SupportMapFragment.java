// Stand-in for Google Play services' SupportMapFragment: a support Fragment whose view is a plain
// placeholder text of what is drawn, handing a GoogleMap stand-in to getMapAsync.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xdc, 0xe8, 0xd0));
        view.setTextColor(Color.BLACK);
        map = new GoogleMap(view);
        return view;
    }

    /**
     * Like the real map, the callback comes later on the main thread, once the view is made.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
