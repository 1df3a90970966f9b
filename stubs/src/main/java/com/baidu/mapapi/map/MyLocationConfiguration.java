// Stand-in for Baidu's MyLocationConfiguration: how the location layer would draw the fix (nothing is
// drawn here, so it keeps nothing).
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
