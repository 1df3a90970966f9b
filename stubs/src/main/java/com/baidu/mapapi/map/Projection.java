// Stand-in for Baidu's Projection: points to screen pixels and back, for the map as it stands (Web
// Mercator, a 256 px world at zoom 0, the target at the view's centre).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final double world, left, top;

    Projection(LatLng target, float zoom, int width, int height) {
        world = 256 * Math.pow(2, zoom);
        left = x(target) - width / 2.0;
        top = y(target) - height / 2.0;
    }

    private double x(LatLng p) { return (p.longitude + 180) / 360 * world; }

    private double y(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round(x(p) - left), (int) Math.round(y(p) - top));
    }

    LatLng fromScreenLocation(Point p) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (p.y + top) / world))));
        return new LatLng(lat, (p.x + left) / world * 360 - 180);
    }
}
