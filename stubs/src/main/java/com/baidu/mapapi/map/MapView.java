// Stand-in for the Baidu map SDK's MapView: a FrameLayout holding its BaiduMap, with its own controls as children
// (0 the map's surface, 1 the scale, 2 the zoom buttons). The map loads once the view is laid out, and takes the
// touches no child takes.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
    private static boolean customEnable;
    private static String customStylePath;
    private final BaiduMap map = new BaiduMap(this);
    private final TextView scale;
    private final LinearLayout zoomButtons;

    public MapView(Context context) {
        super(context);
        addView(new View(context));
        scale = new TextView(context);
        addView(scale, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        zoomButtons = new LinearLayout(context);
        zoomButtons.setOrientation(LinearLayout.VERTICAL);
        int size = Math.round(40 * context.getResources().getDisplayMetrics().density);
        for (int step : new int[] {1, -1}) {
            TextView button = new TextView(context);
            button.setText(step > 0 ? "+" : "-");
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(v -> map.animateMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom + step)));
            zoomButtons.addView(button, size, size);
        }
        addView(zoomButtons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }

    public BaiduMap getMap() {
        return map;
    }

    /* A hidden control is INVISIBLE, not GONE, so it keeps being measured. */
    public void showScaleControl(boolean show) {
        scale.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void showZoomControls(boolean show) {
        zoomButtons.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /** The point is the zoom buttons' top left corner. */
    public void setZoomControlsPosition(Point point) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = point.x;
        params.topMargin = point.y;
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

    public static void setMapCustomEnable(boolean enable) {
        customEnable = enable;
    }

    public static boolean isMapCustomEnable() {
        return customEnable;
    }

    public static void setCustomMapStylePath(String path) {
        customStylePath = path;
    }

    public static String getCustomMapStylePath() {
        return customStylePath;
    }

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
