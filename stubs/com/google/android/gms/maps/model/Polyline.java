// Stand-in for Google Maps' Polyline: a line drawn through points on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final List<Polyline> owner;

    /** Made by GoogleMap.addPolyline; owner is the map's line list, which remove() leaves. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.points = new ArrayList<LatLng>(options.points);
        this.color = options.color;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
