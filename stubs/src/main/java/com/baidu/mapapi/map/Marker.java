// Stand-in for Baidu's Marker: a point overlay on a BaiduMap, made by addOverlay.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Marker {
    private static int lastId;
    private final int id = ++lastId;
    final BitmapDescriptor icon;
    /* Where it stays on the screen whatever the map does; null to follow its position. */
    final Point fixedScreenPosition;
    private LatLng position;
    /* The markers of the map it is on; set by addOverlay. */
    List<Marker> shownOn;

    Marker(MarkerOptions options) {
        icon = options.icon;
        fixedScreenPosition = options.fixedScreenPosition;
        position = options.position;
    }

    public int getId() { return id; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public void remove() { shownOn.remove(this); }
}
