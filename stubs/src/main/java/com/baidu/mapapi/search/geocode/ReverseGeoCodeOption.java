// Stand-in for Baidu's ReverseGeoCodeOption: a point to find the address of.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng location;
    /** Metres around the point to look for a place in. */
    int radius;

    public ReverseGeoCodeOption location(LatLng location) { this.location = location; return this; }
    /** The answer's form; there is one here. */
    public ReverseGeoCodeOption newVersion(int version) { return this; }
    public ReverseGeoCodeOption radius(int radius) { this.radius = radius; return this; }
}
