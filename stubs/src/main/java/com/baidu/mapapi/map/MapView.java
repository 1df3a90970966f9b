// Stand-in for Baidu's MapView: a FrameLayout holding its BaiduMap, with its controls as children
// (0 the map's surface, 1 the scale, 2 the zoom buttons). The map loads once the view is laid out.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private static boolean customEnable;
    private static String customStylePath;
    private final BaiduMap map = new BaiduMap(this);
    private final View scale;
    private final View zoomButtons;

    public MapView(Context context) {
        super(context);
        int dp = Math.round(context.getResources().getDisplayMetrics().density);
        addView(new View(context));
        addView(scale = new View(context), new LayoutParams(80 * dp, 20 * dp, Gravity.BOTTOM | Gravity.LEFT));
        addView(zoomButtons = new View(context), new LayoutParams(40 * dp, 80 * dp, Gravity.BOTTOM | Gravity.RIGHT));
    }

    public BaiduMap getMap() { return map; }
    /* A hidden control is INVISIBLE, not GONE, so it is still measured. */
    public void showScaleControl(boolean show) { scale.setVisibility(show ? VISIBLE : INVISIBLE); }
    public void showZoomControls(boolean show) { zoomButtons.setVisibility(show ? VISIBLE : INVISIBLE); }

    /** The point is the zoom buttons' top left corner. */
    public void setZoomControlsPosition(Point point) {
        LayoutParams params = new LayoutParams(zoomButtons.getLayoutParams().width, zoomButtons.getLayoutParams().height);
        params.setMargins(point.x, point.y, 0, 0);
        zoomButtons.setLayoutParams(params);
    }

    /* Nothing is drawn, so there is nothing to pause or resume. */
    public void onPause() {
    }

    public void onResume() {
    }

    /** Drops the map's markers and pending moves, and the controls. */
    public void onDestroy() {
        map.destroy();
        removeAllViews();
    }

    public static void setMapCustomEnable(boolean enable) { customEnable = enable; }
    public static boolean isMapCustomEnable() { return customEnable; }
    public static void setCustomMapStylePath(String path) { customStylePath = path; }
    public static String getCustomMapStylePath() { return customStylePath; }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!map.loaded && w > 0 && h > 0) {
            map.loaded = true;
            map.handler.post(map::load);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touch(event);
        return true;
    }
}
