// Stand-in for Baidu's BaiduMap: status, markers, location layer and UI settings, kept in memory
// (nothing is drawn). Its MapView tells it when it is laid out and hands it the touches no child takes.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    final Handler handler = new Handler(Looper.getMainLooper());
    boolean loaded;
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    /* A new map looks at the centre of Beijing. */
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12;
    private float overlook;
    private boolean indoorEnable;
    private boolean indoorPoi;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private OnMapLoadedCallback loadedCallback;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusListener;
    private OnMapTouchListener touchListener;
    private Point last;
    private boolean dragging;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** reason: 1 a gesture, 2 animateMapStatus. */
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);
        void onMapStatusChangeStart(MapStatus status, int reason);
        void onMapStatusChange(MapStatus status);
        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) { loadedCallback = callback; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) { statusListener = listener; }
    public void setOnMapTouchListener(OnMapTouchListener listener) { touchListener = listener; }
    /**
     * The type is ignored in this stub, unlike Baidu's map, which switches its display to the
     * given type.
     */
    public void setMapType(int type) { }
    public UiSettings getUiSettings() { return uiSettings; }
    public void setCompassEnable(boolean enable) { uiSettings.setCompassEnabled(enable); }
    public void setIndoorEnable(boolean enable) { indoorEnable = enable; }
    public boolean isIndoorEnable() { return indoorEnable; }
    public void showMapIndoorPoi(boolean show) { indoorPoi = show; }
    public boolean isShowMapIndoorPoi() { return indoorPoi; }
    public void setMyLocationEnabled(boolean enable) { myLocationEnabled = enable; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    public void setMyLocationData(MyLocationData data) { locationData = data; }
    public MyLocationData getLocationData() { return locationData; }
    /* Nothing draws the location layer. */
    public void setMyLocationConfiguration(MyLocationConfiguration config) {
    }

    /** Host side: the markers on the map, oldest first. */
    public List<Marker> getMarkers() { return markers; }

    /** Null until the map has loaded. */
    public Projection getProjection() {
        return loaded ? new Projection(target, zoom, view.getWidth(), view.getHeight()) : null;
    }

    /** The bound (the visible area) is null until the map has loaded. */
    public MapStatus getMapStatus() {
        Projection p = getProjection();
        return new MapStatus(target, zoom, overlook, p == null ? null : new LatLngBounds(
                p.fromScreenLocation(new Point(view.getWidth(), 0)), p.fromScreenLocation(new Point(0, view.getHeight()))));
    }

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options);
        marker.shownOn = markers;
        markers.add(marker);
        return marker;
    }

    /** The move is played later on the main looper. */
    public void animateMapStatus(MapStatusUpdate update) {
        // Unlike Baidu's, which moves the map over an animation, this stub sets target and zoom in
        // one posted step, so a listener gets a single change between start and finish.
        handler.post(() -> {
            tell(0, 2);
            target = update.target != null ? update.target : target;
            zoom = Float.isNaN(update.zoom) ? zoom : update.zoom;
            tell(1, 0);
            tell(2, 0);
        });
    }

    /* step: 0 start, 1 change, 2 finish. */
    private void tell(int step, int reason) {
        if (statusListener != null) {
            MapStatus s = getMapStatus();
            if (step == 0) {
                statusListener.onMapStatusChangeStart(s, reason);
            } else if (step == 1) {
                statusListener.onMapStatusChange(s);
            } else {
                statusListener.onMapStatusChangeFinish(s);
            }
        }
    }

    void load() {
        if (loadedCallback != null) {
            loadedCallback.onMapLoaded();
        }
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
        markers.clear();
    }

    /* A drag moves the map with the finger (if scrolling is on); a tap clicks the top marker under it. */
    void touch(MotionEvent event) {
        if (!loaded) {
            return;
        }
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        Point at = new Point((int) event.getX(), (int) event.getY());
        // Only one-finger drags and taps are handled here; Baidu's map also zooms, rotates and
        // tilts with gestures.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            last = at;
        } else if (action == MotionEvent.ACTION_MOVE && last != null && uiSettings.isScrollGesturesEnabled()) {
            if (!dragging) {
                dragging = true;
                tell(0, 1);
            }
            target = getProjection().fromScreenLocation(new Point(view.getWidth() / 2 + last.x - at.x,
                    view.getHeight() / 2 + last.y - at.y));
            last = at;
            tell(1, 0);
        } else if (action == MotionEvent.ACTION_UP) {
            if (dragging) {
                tell(2, 0);
            } else if (markerClickListener != null && markerAt(at) != null) {
                markerClickListener.onMarkerClick(markerAt(at));
            }
            last = null;
            dragging = false;
        }
    }

    /* A marker's image stands on its point: the point is the image's bottom centre. */
    private Marker markerAt(Point at) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point p = marker.fixedScreenPosition != null ? marker.fixedScreenPosition
                    : getProjection().toScreenLocation(marker.getPosition());
            Bitmap image = marker.icon == null ? null : marker.icon.bitmap;
            int w = image == null ? 0 : image.getWidth();
            if (Math.abs(at.x - p.x) <= w / 2 && at.y <= p.y && at.y >= p.y - (image == null ? 0 : image.getHeight())) {
                return marker;
            }
        }
        return null;
    }
}
