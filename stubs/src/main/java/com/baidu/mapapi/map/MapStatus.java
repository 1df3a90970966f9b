// Stand-in for Baidu's MapStatus: the map's target, zoom, overlook and visible bounds at one moment.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final float overlook;
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom, float overlook, LatLngBounds bound) {
        this.target = target;
        this.zoom = zoom;
        this.overlook = overlook;
        this.bound = bound;
    }

    /** Builds a status to move to; what is not set (null, NaN) keeps the map's own. */
    public static final class Builder {
        private LatLng target;

        public Builder target(LatLng target) { this.target = target; return this; }

        public MapStatus build() { return new MapStatus(target, Float.NaN, Float.NaN, null); }
    }
}
