// Stand-in for Baidu's MarkerOptions: what a Marker is made from.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    Point fixedScreenPosition;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    /** Whether the image lies flat when the map tilts; nothing is drawn here. */
    public MarkerOptions flat(boolean flat) { return this; }
    public MarkerOptions fixedScreenPosition(Point point) { fixedScreenPosition = point; return this; }
}
