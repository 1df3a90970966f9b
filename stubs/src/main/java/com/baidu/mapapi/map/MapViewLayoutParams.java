// Stand-in for Baidu's MapViewLayoutParams: where a view added to a MapView goes. In absoluteMode the
// point, in the map view's pixels, is the view's bottom centre.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.widget.FrameLayout;

public final class MapViewLayoutParams extends FrameLayout.LayoutParams {
    public enum ELayoutMode {
        absoluteMode
    }

    private MapViewLayoutParams(int width, int height) {
        super(width, height);
    }

    public static final class Builder {
        private Point point = new Point();
        private int width;
        private int height;

        /** absoluteMode is the only mode here. */
        public Builder layoutMode(ELayoutMode mode) { return this; }
        public Builder point(Point point) { this.point = point; return this; }
        public Builder width(int width) { this.width = width; return this; }
        public Builder height(int height) { this.height = height; return this; }

        public MapViewLayoutParams build() {
            MapViewLayoutParams params = new MapViewLayoutParams(width, height);
            params.setMargins(point.x - width / 2, point.y - height, 0, 0);
            return params;
        }
    }
}
