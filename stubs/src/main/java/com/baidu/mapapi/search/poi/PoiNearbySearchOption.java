// Stand-in for Baidu's PoiNearbySearchOption: what to look for around a point.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {
    String keyword = "";
    LatLng location;
    String tag = "";
    int radius; // metres

    public PoiNearbySearchOption keyword(String keyword) { this.keyword = keyword; return this; }
    public PoiNearbySearchOption location(LatLng location) { this.location = location; return this; }
    public PoiNearbySearchOption tag(String tag) { this.tag = tag; return this; }
    public PoiNearbySearchOption radius(int radius) { this.radius = radius; return this; }
}
