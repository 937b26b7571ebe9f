// Stand-in for Google Maps' Marker: an icon pinned to a point of the map (bottom centre on the point).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final List<Marker> owner;

    /** Made by GoogleMap.addMarker; owner is the map's marker list, which remove() leaves. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.position = options.position;
        this.icon = options.icon;
        this.owner = owner;
    }

    public LatLng getPosition() {
        return position;
    }

    /** No caller sets a snippet, so there is none. */
    public String getSnippet() {
        return null;
    }

    public void remove() {
        owner.remove(this);
    }

    /**
     * True when a touch dx, dy pixels away from the marker's point falls on its icon (a 48 x 48
     * pixel box when it has none).
     */
    public boolean hit(float dx, float dy) {
        int w = 48, h = 48;
        if (icon != null && icon.bitmap != null) {
            w = icon.bitmap.getWidth();
            h = icon.bitmap.getHeight();
        }
        return Math.abs(dx) <= w / 2f && dy <= 0 && dy >= -h;
    }
}
