// Stand-in for Baidu's MyLocationData: the fix the map's location layer shows.
package com.baidu.mapapi.map;

public final class MyLocationData {
    public double latitude;
    public double longitude;
    public float accuracy;
    /** Degrees clockwise from north. */
    public float direction;

    public static final class Builder {
        private final MyLocationData data = new MyLocationData();

        public Builder accuracy(float accuracy) { data.accuracy = accuracy; return this; }
        public Builder direction(float direction) { data.direction = direction; return this; }
        public Builder latitude(double latitude) { data.latitude = latitude; return this; }
        public Builder longitude(double longitude) { data.longitude = longitude; return this; }
        /**
         * Returns the same filled object on every call, unlike Baidu's builder, which makes a new
         * one.
         */
        public MyLocationData build() { return data; }
    }
}
