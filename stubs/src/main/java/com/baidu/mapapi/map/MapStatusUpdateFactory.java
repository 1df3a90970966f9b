// Stand-in for Baidu's MapStatusUpdateFactory: makes the changes BaiduMap.animateMapStatus plays.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {
    public static MapStatusUpdate newLatLng(LatLng target) { return new MapStatusUpdate(target, Float.NaN); }
    public static MapStatusUpdate zoomTo(float zoom) { return new MapStatusUpdate(null, zoom); }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        // Overlook is dropped here; Baidu's update also applies the status's overlook and
        // rotation.
        return new MapStatusUpdate(status.target, status.zoom);
    }
}
