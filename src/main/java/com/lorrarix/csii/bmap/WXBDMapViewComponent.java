/*
 * Hosts a Baidu map inside a Weex container component and turns it into a location picker. It
 * shows a fixed red center marker, a keyword search box and cancel and confirm buttons, and it
 * reverse-geocodes whatever point sits under the marker. The host FrameLayout is built first. On
 * the first layout pass a posted runnable creates the map view and adds the overlay controls, then
 * initMap attaches the map listeners and runs setUpMap, which configures location, UI settings and
 * permissions. Weex property setters wrap their work in MapTask objects passed to postTask, which
 * queues them until the map reports loaded and then drains them in order. Each settled map move
 * re-places the center marker and starts a reverse geocode, and the confirm button sends the last
 * good result as onReceiveLocation; LocationReceiver fires the same event name for each location
 * fix, with a different payload.
 */
package com.lorrarix.csii.bmap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.lorrarix.csii.utils.DensityUtils;
import com.lorrarix.csii.utils.LogUtils;
import com.lorrarix.csii.utils.ScreenUtils;
import com.lorrarix.zlife.mnt.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.permission.PermissionListener;
import tech.belnevex.core.permission.Rationale;
import tech.belnevex.core.permission.RationaleListener;
import tech.belnevex.core.utils.MADPLogger;

/**
 * Implements OnGetGeoCoderResultListener so the one GeoCoder, created lazily in either
 * reverseRequest overload, reports its results back to this component; the listener is set to this
 * instance on every request.
 */
public class WXBDMapViewComponent extends WXVContainer<FrameLayout>
        implements OnGetGeoCoderResultListener {
    private static final String TAG = "WXBDMapViewComponent";
    /**
     * Radius passed to every reverse geocode request, from both reverseRequest overloads.
     */
    private static final int sDefaultRGCRadius = 500;
    /**
     * Host view returned to Weex. The map view, the two buttons and the search box are added to it
     * in that order, so the later ones are drawn above the map.
     */
    private FrameLayout mapContainer;
    /**
     * Obtained once in initMap and kept after onActivityDestroy. Many tasks and callbacks
     * dereference it without a null check, so they rely on initMap having run.
     */
    private BaiduMap mBaiduMap;
    /**
     * Null until the first layout pass creates it in a posted runnable, and null again after
     * onActivityDestroy; postTask checks it to decide whether to queue a task.
     */
    private TextureMapView mMapView;
    /**
     * Last zoom seen. It is seeded in onMapLoaded and updated on each status change, so the status
     * listener can tell whether the zoom moved.
     */
    private float mZoomLevel;
    /**
     * Assigned in setUpMap. updateGestureSetting and the gesture setters use it, so they must run
     * after setUpMap.
     */
    private UiSettings mUiSettings;
    /**
     * These flags mirror Weex properties. setUpMap reads them when it configures the map, and the
     * matching setters update both the flag and the live map.
     */
    private boolean isScaleEnable = false;
    private boolean isZoomEnable = false;
    private boolean isCompassEnable = true;
    private boolean isMyLocationEnable = false;
    /* 手势位: 1 平移, 2 缩放, 4 俯视, 8 旋转 */
    private int mGesture = 15;
    private boolean isIndoorSwitchEnable = false;
    /**
     * Returned as is by getCachedInfoWindow; nothing in this class adds entries to it.
     */
    private HashMap<String, WXBDMapInfoWindowComponent> mInfoWindowHashMap = new HashMap<>();
    /**
     * Set true only in onMapLoaded and reset to false at the top of initMap; together with
     * mMapView it decides whether postTask runs a task now or queues it.
     */
    private AtomicBoolean isMapLoaded = new AtomicBoolean(false);
    /**
     * Set on the first setHostLayoutParams call, so later layout passes do not create a second map
     * view.
     */
    private AtomicBoolean isInited = new AtomicBoolean(false);
    /**
     * FIFO queue of tasks posted before the map loaded; execPendingTasks empties it in insertion
     * order.
     */
    private Queue<MapTask> pendingTasks = new LinkedList<>();
    /**
     * Background of the host container, visible before the map view is added and wherever the map
     * has not drawn yet.
     */
    private int fakeBackgroundColor = Color.rgb(242, 238, 232);
    /**
     * Marker icon decoded on first use and reused for each replacement center marker; it is
     * recycled in onActivityDestroy.
     */
    private BitmapDescriptor bitmapDescriptor;
    /**
     * The single center marker; createCenterMarker removes the previous one before it adds a new
     * one.
     */
    private Marker centerMarker;
    /* 百度定位 */
    private LocationClient mLocationClient = null;
    /**
     * City of the latest location fix. suggestionSearch scopes its queries with it and falls back
     * to a fixed city name while it is empty.
     */
    private String curCity;
    /**
     * Context handed to initComponentHostView, used to build the overlay buttons and the search
     * box.
     */
    private Context context;
    /**
     * True selects bd09ll coordinates for location fixes in setUpMap, false selects gcj02;
     * setCoordType sets it.
     */
    private boolean isBdType = true;

    /**
     * Shared by both reverseRequest overloads and destroyed in onActivityDestroy.
     */
    private GeoCoder mGeoCoder = null;
    /**
     * Last successful reverse geocode; the confirm button reads it.
     */
    private ReverseGeoCodeResult mReverseGeoCodeResult = null;

    public WXBDMapViewComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * Decodes the whole stream into a bitmap, closes the stream and wraps the bitmap, so the
     * caller hands over ownership of the stream.
     */
    private Drawable InputStream2Drawable(InputStream is) throws IOException {
        Bitmap bm = BitmapFactory.decodeStream(is);
        is.close();
        return new BitmapDrawable(bm);
    }

    /**
     * Builds a two-entry map keyed latitude and longitude, the shape used for each corner of
     * visibleRegion in the zoomchange event.
     */
    private Map<String, Object> convertLatLng(LatLng latLng) {
        Map<String, Object> latlng = new HashMap<>(2);
        latlng.put("latitude", latLng.latitude);
        latlng.put("longitude", latLng.longitude);
        return latlng;
    }

    /* 添加固定中心点和屏幕同步移动 */
    private void createCenterMarker() {
        // With no projection the map cannot convert coordinates to screen points yet, so no marker
        // is placed.
        Projection projection = mBaiduMap.getProjection();
        if (projection == null) {
            return;
        }
        LatLng latlng = mBaiduMap.getMapStatus().target;
        // Screen point of the current center. fixedScreenPosition pins the marker to this pixel,
        // so it stays in place while the map pans underneath it.
        Point point = projection.toScreenLocation(latlng);
        if (bitmapDescriptor == null) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_point_red);
        }
        MarkerOptions markerOption = new MarkerOptions()
                .position(latlng)
                .icon(bitmapDescriptor)
                .flat(false)
                .fixedScreenPosition(point);
        // Removing the old marker keeps exactly one center marker on the map across repeated
        // calls.
        if (centerMarker != null) {
            centerMarker.remove();
        }
        centerMarker = (Marker) mBaiduMap.addOverlay(markerOption);
    }

    /* 自定义按钮 */
    private void customBtn() {
        // Cancel button sits at the top left, 15 dp from the left edge and 55 dp from the top, and
        // is 60 by 30 dp.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.setMargins(DensityUtils.dp2px(getContext(), 15), DensityUtils.dp2px(getContext(), 55), 0, 0);
        TextView tvCancel = new TextView(context);
        tvCancel.setWidth(DensityUtils.dp2px(getContext(), 60));
        tvCancel.setHeight(DensityUtils.dp2px(getContext(), 30));
        tvCancel.setText("取消");
        tvCancel.setTextSize(14);
        tvCancel.setTextColor(Color.parseColor("#FFFFFF"));
        tvCancel.setBackground(context.getResources().getDrawable(R.drawable.shape_btn_gray));
        tvCancel.setGravity(Gravity.CENTER);
        tvCancel.setLayoutParams(layoutParams);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes whichever activity AppManagerDelegate reports as current; when it reports
                // none, the tap does nothing.
                Activity activity = AppManagerDelegate.getInstance().currentActivity();
                if (activity != null) {
                    MADPLogger.d(TAG + "::tvCancel: activity:" + activity);
                    AppManagerDelegate.getInstance().finishActivity(activity);
                }
            }
        });
        mapContainer.addView(tvCancel);

        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        /* 对齐方式, 右对齐 */
        layoutParams1.gravity = Gravity.TOP | Gravity.RIGHT;
        /* 左顶右底 */
        layoutParams1.setMargins(0, DensityUtils.dp2px(getContext(), 55), DensityUtils.dp2px(getContext(), 15), 0);
        // Confirm button mirrors the cancel button on the right edge, with the same size and top
        // margin.
        TextView tvConfirm = new TextView(context);
        tvConfirm.setWidth(DensityUtils.dp2px(getContext(), 60));
        tvConfirm.setHeight(DensityUtils.dp2px(getContext(), 30));
        tvConfirm.setText("确定");
        tvConfirm.setTextSize(14);
        tvConfirm.setTextColor(Color.parseColor("#FFFFFF"));
        tvConfirm.setBackground(context.getResources().getDrawable(R.drawable.shape_btn_blue));
        tvConfirm.setGravity(Gravity.CENTER);
        tvConfirm.setLayoutParams(layoutParams1);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the stored reverse geocode result, whose location is the point that was
                // geocoded, the map center at the time of that request.
                if (mReverseGeoCodeResult != null) {
                    LatLng latLng = mReverseGeoCodeResult.getLocation();
                    Map<String, Object> locData = new HashMap<>();
                    locData.put("longitude", latLng.longitude);
                    locData.put("latitude", latLng.latitude);
                    locData.put("address", mReverseGeoCodeResult.getAddress());
                    // address2 joins the street number and the semantic description with no
                    // separator between them.
                    locData.put("address2", mReverseGeoCodeResult.getAddressDetail().streetNumber + mReverseGeoCodeResult.getSematicDescription());
                    // Uses the same event name as LocationReceiver, but with flat longitude,
                    // latitude, address and address2 keys instead of a data object.
                    fireEvent("onReceiveLocation", locData);
                } else {
                    // Shown until the first successful reverse geocode arrives; onMapLoaded
                    // requests the first one.
                    Toast.makeText(getContext(), "地图数据获取中...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mapContainer.addView(tvConfirm);
    }

    private void customSearch() {
        // Search box is 36 dp tall, centered horizontally and placed 52 dp from the top.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(getContext(), 36));
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.setMargins(DensityUtils.dp2px(getContext(), 15), DensityUtils.dp2px(getContext(), 52), DensityUtils.dp2px(getContext(), 15), 0);
        final SearchView searchView = new SearchView(context);
        // Max width is the screen width less 180 dp. The two 60 dp buttons with their 15 dp side
        // margins take 150 dp of that.
        searchView.setMaxWidth(ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(getContext(), 180));
        searchView.setIconifiedByDefault(false);
        searchView.setGravity(Gravity.CENTER);
        searchView.setBackground(context.getResources().getDrawable(R.drawable.shape_gray_bg));

        // Clears the internal plate backgrounds so only shape_gray_bg shows behind the query
        // field.
        searchView.findViewById(tech.belnevex.core.R.id.search_plate).setBackground(null);
        searchView.findViewById(tech.belnevex.core.R.id.submit_area).setBackground(null);
        // Clearing focus means the query field does not start focused when it is added.
        searchView.clearFocus();

        TextView textView = searchView.findViewById(tech.belnevex.core.R.id.search_src_text);
        textView.setTextSize(12);
        textView.setHint("请输入具体位置");

        searchView.setLayoutParams(layoutParams);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                MADPLogger.d("searchView1", query);
                // Empty submissions are ignored. Returning false leaves the default submit
                // handling to the SearchView.
                if (!TextUtils.isEmpty(query)) {
                    suggestionSearch(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing; a search runs only on submit.
                return false;
            }
        });

        mapContainer.addView(searchView);
    }

    /**
     * Runs each queued task against the current map view. A task polled while mMapView is null is
     * dropped, not queued again.
     */
    private void execPendingTasks() {
        while (!pendingTasks.isEmpty()) {
            MapTask task = pendingTasks.poll();
            if (task != null && mMapView != null) {
                MADPLogger.d(TAG, "Exec pending task " + task.toString());
                task.execute(mMapView);
            }
        }
    }

    /**
     * Returns six permissions on Android 10 (Q) and later, which adds background location, and
     * five on earlier versions; requestMapPermission asks for this set.
     */
    private String[] getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            };
        } else {
            return new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            };
        }
    }

    private void initMap() {
        // The flag is reset, but the listeners below are attached only while mBaiduMap is still null,
        // so at most once.
        isMapLoaded.set(false);
        if (mBaiduMap == null) {
            mBaiduMap = mMapView.getMap();
            /* 地图类型 -- 普通地图 */
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    // The map is marked loaded before the marker and the geocode are set up, so
                    // postTask calls from here on run at once.
                    MADPLogger.d(TAG, "Map loaded");
                    isMapLoaded.set(true);
                    mZoomLevel = mBaiduMap.getMapStatus().zoom;
                    /* 设置罗盘可见 */
                    mUiSettings.setCompassEnabled(isCompassEnable);
                    /* 添加中心固定点并和屏幕同步移动 */
                    createCenterMarker();
                    /* 逆地理编码 */
                    reverseRequest();

                    // Pending tasks run about one frame (16 ms) later rather than inline. Tasks
                    // posted during that gap already see isMapLoaded as true and run before the
                    // older queued ones.
                    mMapView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            execPendingTasks();
                        }
                    }, 16);
                }
            });

            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Finds each child WXBDMapMarkerComponent whose marker has the clicked id and
                    // forwards the click to it; every match is notified.
                    if (marker != null) {
                        for (int i = 0; i < WXBDMapViewComponent.this.getChildCount(); i++) {
                            if (WXBDMapViewComponent.this.getChild(i) instanceof WXBDMapMarkerComponent) {
                                WXBDMapMarkerComponent component = (WXBDMapMarkerComponent) WXBDMapViewComponent.this.getChild(i);
                                if (component.getMarker() != null && component.getMarker().getId() == marker.getId()) {
                                    component.onClick();
                                }
                            }
                        }
                    }
                    // Returns false for every click, whether a component matched or not.
                    return false;
                }
            });

            mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                // Holds whether the most recent change event altered the zoom compared with the
                // event before it.
                private boolean zoomChanged;
                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus) {
                }

                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

                }

                @Override
                public void onMapStatusChange(MapStatus mapStatus) {
                    // Example: with mZoomLevel at 15, a frame at 15.5 makes this true; a following
                    // frame still at 15.5 sets it back to false.
                    zoomChanged = mZoomLevel != mapStatus.zoom;
                    mZoomLevel = mapStatus.zoom;
                }

                @Override
                public void onMapStatusChangeFinish(MapStatus mapStatus) {
                    // Each settled move replaces the center marker and geocodes the new target,
                    // which refreshes what the confirm button sends.
                    LatLng latLng = mapStatus.target;
                    /* 添加中心固定点并和屏幕同步移动 */
                    createCenterMarker();
                    //逆地理编码
                    reverseRequest(latLng);
                    // Fires zoomchange only when the last change step altered the zoom, so plain
                    // pans do not report one.
                    if (zoomChanged) {
                        Map<String, Object> params = new HashMap<>();
                        Map<String, Object> visibleRegion = new HashMap<>();
                        LatLngBounds latLngBounds = mapStatus.bound; // 获取可视区域
                        visibleRegion.put("northeast", convertLatLng(latLngBounds.northeast));
                        visibleRegion.put("southwest", convertLatLng(latLngBounds.southwest));
                        params.put("visibleRegion", visibleRegion);
                        LatLng target = mapStatus.target; //地图中心点位置经纬度
                        // The center is sent as a formatted string, for example lat/lng:
                        // (34.7,113.6), not as a number pair.
                        params.put("targetCoordinate", "lat/lng: (" + target.latitude + "," + target.longitude + ")");
                        params.put("zoom", mapStatus.zoom);// 缩放级别
                        params.put("tilt", mapStatus.overlook);// 俯视角
                        // bearing, isAbroad and scalePerPixel are fixed values here; they are not
                        // read from the map.
                        params.put("bearing", 0);
                        params.put("isAbroad", false);
                        params.put("scalePerPixel", -1);
                        getInstance().fireEvent(getRef(), "zoomchange", params);
                    }
                }
            });

            mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
                // Any move event sets this and finger up clears it, so a tap without movement
                // fires no dragend and a drag fires exactly one.
                boolean dragging = false;
                @Override
                public void onTouch(MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            dragging = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            if (dragging)
                                getInstance().fireEvent(getRef(), "dragend");
                            dragging = false;
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                    }
                }
            });

            // Runs only on the first initMap call, once mMapView and mBaiduMap are both set.
            setUpMap();
        }
    }

    private void requestMapPermission() {
        // Request code 100 is passed through to the callbacks, which do not read it.
        AndPermission.with(getContext()).requestCode(100).permission(getPermissions()).callback(new PermissionListener() {
            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                // The settings dialog appears only when hasAlwaysDeniedPermission reports so for
                // the denied set; any other denial passes without a dialog.
                if (AndPermission.hasAlwaysDeniedPermission(getContext(), deniedPermissions)) {
                    // 这些权限被用户总是拒绝。
                    AndPermission.defaultSettingDialog(getContext()).show();
                }
            }

            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                // On grant, applies the stored geolocation flag, which starts or stops location
                // updates.
                setMyLocationStatus(isMyLocationEnable);
            }
        }).rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                AndPermission.rationaleDialog(getContext(), rationale).show();
            }
        }).start();
    }

    /**
     * Geocodes the current map center. This overload and the one taking a LatLng differ only in
     * where the point comes from, and both share mGeoCoder.
     */
    private void reverseRequest() {
        LatLng currentLatLng = mBaiduMap.getMapStatus().target;
        if (currentLatLng == null) {
            return;
        }
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption()
                .location(currentLatLng)
                .newVersion(1)
                .radius(sDefaultRGCRadius);
        if (mGeoCoder == null) {
            mGeoCoder = GeoCoder.newInstance();
        }

        // The listener is set on every call and is this component each time.
        mGeoCoder.setOnGetGeoCodeResultListener(this);
        mGeoCoder.reverseGeoCode(reverseGeoCodeOption);
    }

    /**
     * Builds a pressed, selected and default button background from three asset images. Any
     * failure, such as a missing asset, is printed and returns null, and the callers then skip
     * adding the button.
     */
    private StateListDrawable createLocationButtonDrawable() {
        try{
            StateListDrawable drawable = new StateListDrawable();

            Drawable unselectedDrawable = InputStream2Drawable(getContext().getAssets().open("location_unselected.png"));
            Drawable selectedDrawable = InputStream2Drawable(getContext().getAssets().open("location_selected.png"));
            Drawable pressedDrawable = InputStream2Drawable(getContext().getAssets().open("location_pressed.png"));

            // Order matters here. A StateListDrawable uses the first matching entry, and the empty
            // state set matches everything, so it must stay last.
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            drawable.addState(new int[]{}, unselectedDrawable);
            return drawable;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 设置定位参数和地图属性
     */
    private void setUpMap() {
        // 定位参数
        LocationClientOption option = new LocationClientOption();
        // Logs the option's default coordinate type before it is replaced below.
        MADPLogger.d("百度地图当前使用类型：" + option.getCoorType());
        if (isBdType) {
            //百度经纬度坐标
            option.setCoorType("bd09ll");
        } else {
            //国测局经纬度坐标(火星坐标, GCJ02)
            option.setCoorType("gcj02");
        }
        //可选: Hight_Accuracy,Battery_Saving,Device_Sensors
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //打开Gps
        option.setOpenGps(true);
        //定位请求间隔(毫秒)
        option.setScanSpan(1000);
        option.SetIgnoreCacheException(false);
        //需要设备方向
        option.setNeedDeviceDirect(true);

        // The address and location description fields are requested so each fix carries the city,
        // street and address string that LocationReceiver reads.
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);

        //注入参数
        mLocationClient.setLocOption(option);
        //设置定位监听
        mLocationClient.registerLocationListener(new LocationReceiver());

        // NORMAL mode; true enables the direction display and null leaves the default location
        // icon.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        //设置自定义的定位
        mBaiduMap.setMyLocationConfiguration(config);
        //获取UIsetting实例
        mUiSettings = mBaiduMap.getUiSettings();
        //显示指南针
        mUiSettings.setCompassEnabled(isCompassEnable);
        // The compass is set through both UiSettings and BaiduMap; setCompass does the same.
        mBaiduMap.setCompassEnable(isCompassEnable);
        mMapView.showScaleControl(isScaleEnable);
        mMapView.showZoomControls(isZoomEnable);
        mBaiduMap.setIndoorEnable(isIndoorSwitchEnable);
        mBaiduMap.showMapIndoorPoi(isIndoorSwitchEnable);
        // The permission request is asynchronous. Location updates start only from its success
        // callback, from the geolocation setter when the permissions are already granted, or from
        // the custom location button.
        requestMapPermission();
        /* 设置地图手势操作 */
        updateGestureSetting();
    }

    /**
     * Creates a fresh SuggestionSearch for each query and destroys it in its own callback, so
     * overlapping queries each keep their own instance.
     */
    private void suggestionSearch(final String sugKey) {
        // 创建 建议检索实例
        SuggestionSearch suggestionSearch = SuggestionSearch.newInstance();
        OnGetSuggestionResultListener onGetSuggestionResultListener = new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                // Only the first suggestion is used. Animating the center there triggers the
                // marker and geocode update in onMapStatusChangeFinish.
                List<SuggestionResult.SuggestionInfo> info = suggestionResult.getAllSuggestions();
                if (info != null && info.size() > 0) {
                    SuggestionResult.SuggestionInfo suggestionInfo = info.get(0);
                    /* 移动到指定位置 */
                    MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(suggestionInfo.getPt());
                    mBaiduMap.animateMapStatus(msu);
                } else {
                    Toast.makeText(getContext(), "抱歉，未找到结果，请重新输入", Toast.LENGTH_SHORT).show();
                }
                suggestionSearch.destroy();
            }
        };
        MADPLogger.d("onGetSuggestionResult", "curCity = " + curCity);
        suggestionSearch.setOnGetSuggestionResultListener(onGetSuggestionResultListener);
        suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                .keyword(sugKey)
                .city(TextUtils.isEmpty(curCity) ? "郑州" : curCity)
                .citylimit(Boolean.FALSE));
    }

    /**
     * Applies the mGesture bitmask. When all four bits are set (0xf, the default 15), everything
     * is enabled in one call; otherwise each bit is checked on its own. Example: 5 is 1 + 4, so
     * scroll and overlooking are on and zoom and rotate are off. Bits above 0xf are ignored.
     */
    private void updateGestureSetting() {
        if ((mGesture & 0xf) == 0xf) {
            mUiSettings.setAllGesturesEnabled(true);
        } else {
            if ((mGesture & 1) == 1) {
                mUiSettings.setScrollGesturesEnabled(true);
            } else {
                mUiSettings.setScrollGesturesEnabled(false);
            }
            if ((mGesture & 2) == 2) {
                mUiSettings.setZoomGesturesEnabled(true);
            } else {
                mUiSettings.setZoomGesturesEnabled(false);
            }
            if ((mGesture & 4) == 4) {
                mUiSettings.setOverlookingGesturesEnabled(true);
            } else {
                mUiSettings.setOverlookingGesturesEnabled(false);
            }
            if ((mGesture & 8) == 8) {
                mUiSettings.setRotateGesturesEnabled(true);
            } else {
                mUiSettings.setRotateGesturesEnabled(false);
            }
        }
        MADPLogger.d(TAG, "init map end ");
    }

    /**
     * Returns the live map held in the field, not a copy.
     */
    public HashMap<String, WXBDMapInfoWindowComponent> getCachedInfoWindow() {
        return mInfoWindowHashMap;
    }

    /**
     * Reports the current map center as datePicked with an empty address; does nothing before the
     * map exists.
     */
    @JSMethod
    public void getSelectLocation() {
        if (mBaiduMap == null) {
            return;
        }
        LatLng latLng = mBaiduMap.getMapStatus().target;
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("longitude", latLng.longitude);
        eventMap.put("latitude", latLng.latitude);
        eventMap.put("address", "");
        fireEvent("datePicked", eventMap);
    }

    @Override
    public void onActivityCreate() {
        MADPLogger.d(TAG, "onActivityCreate");
    }

    /**
     * mMapView is cleared so that later postTask calls queue instead of touching a destroyed view.
     * mBaiduMap keeps its reference.
     */
    @Override
    public void onActivityDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
            mBaiduMap.setMyLocationEnabled(false);
            mMapView = null;
        }
        if (mGeoCoder != null) {
            mGeoCoder.destroy();
        }
        // Releases the shared center-marker icon.
        if (bitmapDescriptor != null) {
            bitmapDescriptor.recycle();
        }
        MADPLogger.d(TAG, "onActivityDestroy");
    }

    @Override
    public void onActivityPause() {
        // The location client stops here with the activity. onActivityResume resumes only the
        // view, so updates restart through setMyLocationStatus or the location button.
        if (mMapView != null) {
            mMapView.onPause();
            mLocationClient.stop();
        }
        MADPLogger.d(TAG, "onActivityPause");
    }

    @Override
    public void onActivityResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        MADPLogger.d(TAG, "onActivityResume");
    }

    /**
     * Left empty; this component requests only reverse geocoding.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        // Null and failed results are ignored, so the last good result stays available to confirm.
        mReverseGeoCodeResult = reverseGeoCodeResult;
    }

    /**
     * poi搜索
     *
     * @param params
     */
    @JSMethod
    public void poiSearch(String params, final JSCallback callback) {
        // Expects a JSON object string with latitude, longitude, keywords, radius and tags. A
        // missing key becomes an empty string. For latitude, longitude or radius, that makes the
        // parse below throw NumberFormatException, which is printed, so no search runs and the
        // callback is never invoked.
        LogUtils.INSTANCE.log("poiSearch:传参是：" + params);
        if (TextUtils.isEmpty(params)) {
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(params);
            String latitude = jsonObject.has("latitude") ? jsonObject.getString("latitude") : "";
            String longitude = jsonObject.has("longitude") ? jsonObject.getString("longitude") : "";

            String keywords = jsonObject.has("keywords") ? jsonObject.getString("keywords") : "";
            String radius = jsonObject.has("radius") ? jsonObject.getString("radius") : "";
            String tags = jsonObject.has("tags") ? jsonObject.getString("tags") : "";

            // A new PoiSearch is made for each call and destroyed after the first POI result is
            // delivered.
            PoiSearch poiSearch = PoiSearch.newInstance();
            OnGetPoiSearchResultListener onGetPoiSearchResultListener = new OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiResult(PoiResult poiResult) {
                    // The JS side receives the result's toString text, not structured fields.
                    callback.invoke(poiResult.toString());
                    poiSearch.destroy();
                }

                @Override
                public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
                }

                @Override
                public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

                }

                @Override
                public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

                }
            };
            poiSearch.setOnGetPoiSearchResultListener(onGetPoiSearchResultListener);
            // Example: latitude "34.7", longitude "113.6" and radius "1000" search within radius
            // 1000 around LatLng(34.7, 113.6), filtered by keywords and tags.
            LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            poiSearch.searchNearby(new PoiNearbySearchOption()
                    .keyword(keywords)
                    .location(latLng)
                    .tag(tags)
                    .radius(Integer.parseInt(radius)));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * A task runs at once only when the view exists and the map has loaded. Otherwise it waits in
     * pendingTasks until onMapLoaded drains the queue. After onActivityDestroy clears mMapView,
     * every task is queued again.
     */
    public void postTask(MapTask task) {
        if (mMapView != null && isMapLoaded.get()) {
            MADPLogger.d(TAG, "Exec task " + task.toString());
            task.execute(mMapView);
        } else {
            MADPLogger.d(TAG, "Pending task " + task.toString());
            pendingTasks.offer(task);
        }
    }

    @WXComponentProp(name = "sdkKey")
    public void setApiKey(final String key) {
        try {
            ApplicationInfo info = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData.containsKey("com.baidu.lbsapi.API_KEY")) {
                return;
            }
            MADPLogger.d(TAG, "因百度地图无法灵活动态配置APIKey,只能再AndroidManifest.xml,故在JS里设定Android对于百度的地图KEY无效,请在应用层AndroidManifest.xml里作如下KEY配置:\n" +
                    "<application>  \n" +
                    "    <meta-data  \n" +
                    "        android:name=\"com.baidu.lbsapi.API_KEY\"  \n" +
                    "        android:value=\"开发者 key\" />  \n" +
                    "</application>\n" +
                    "否则地图功能无法使用,备注:一定要在<application>节点下配置<meta-data>");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置地图的中心点
     */
    @WXComponentProp(name = "center")
    public void setCenter(final String center) {
        // Deferred through postTask, so the center moves only after the map has loaded.
        postTask(new MapTask() {
            @Override
            public void execute(TextureMapView view) {
                try {
                    JSONArray jsonArray = new JSONArray(center);
                    MADPLogger.d("======center src=====" + jsonArray.toString());
                    // The array is [longitude, latitude], so "[113.6, 34.7]" becomes LatLng(34.7,
                    // 113.6). optDouble gives NaN for a missing index.
                    LatLng centerLatLng = new LatLng(jsonArray.optDouble(1), jsonArray.optDouble(0));
                    MADPLogger.d("======center=====" + centerLatLng.toString());
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(centerLatLng));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @WXComponentProp(name = "compass")
    public void setCompass(final boolean compass) {
        postTask(new MapTask() {
            @Override
            public void execute(TextureMapView view) {
                MADPLogger.d("========js启用指南针===" + compass);
                // Also stores the flag that setUpMap and onMapLoaded apply.
                isCompassEnable = compass;
                view.getMap().getUiSettings().setCompassEnabled(compass);
                mBaiduMap.setCompassEnable(compass);
            }
        });
    }

    @WXComponentProp(name = "coordType")
    public void setCoordType(String coordType) {
        // Any value other than bd09ll or gcj02 is ignored. This runs at once, not as a task, and
        // changes the SDK-wide coordinate type. isBdType affects location fixes only if it is set
        // before setUpMap runs.
        if (coordType.equals("bd09ll")) {
            SDKInitializer.setCoordType(CoordType.BD09LL);
            isBdType = true;
        }
        if (coordType.equals("gcj02")) {
            SDKInitializer.setCoordType(CoordType.GCJ02);
            isBdType = false;
        }
    }

    /**
     * 是否启用地图个性化(自定义)
     *
     * @param enabled boolean: true 启用个性化地图/false: 不启用个性化地图
     */
    @WXComponentProp(name = "customEnabled")
    public void setCustomEnabled(final boolean enabled) {
        postTask(new MapTask() {
            @Override
            public void execute(TextureMapView view) {
                MADPLogger.d(TAG, "setMapCustomEnable: " + enabled);
                // A static call on the map view class, not on this view instance.
                TextureMapView.setMapCustomEnable(enabled);
            }
        });
    }

    @WXComponentProp(name = "customStylePath")
    public void setCustomStylePath(final String stylePath) {
        postTask(new MapTask() {
            @Override
            public void execute(TextureMapView view) {
                try {
                    JSONObject json = new JSONObject(stylePath);
                    // Expects an object such as {"android": path}. optString yields an empty
                    // string when the key is missing, and then nothing changes.
                    String path = json.optString("android");
                    if (!TextUtils.isEmpty(path)) {
                        MADPLogger.d(TAG, "setCustomMapStylePath: " + path);
                        MapView.setMapCustomEnable(true);
                        MapView.setCustomMapStylePath(path);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @WXComponentProp(name = "gesture")
    @Deprecated
    public void setGesture(final int gesture) {
        postTask(new MapTask() {
            @Override
            public void execute(TextureMapView view) {
                // Replaces the bitmask and reapplies all four gestures from it.
                mGesture = gesture;

                updateGestureSetting();
            }
        });
    }

    /**
     * 设置地图手势属性, 值可以为：zoom、rotate、tilt、scroll
     *
     * @param gestures String
     */
    @WXComponentProp(name = "gestures")
    public void setGestures(final String gestures) {
        postTask(new MapTask() {
            @Override
            public void execute(TextureMapView view) {
                try {
                    MADPLogger.d(TAG, "setGestures: " + gestures);
                    JSONArray array = new JSONArray(gestures);
                    // Starts with every gesture off, then enables each listed name, matched
                    // case-insensitively. Example: ["zoom","scroll"] leaves rotate and tilt off,
                    // and an empty array disables every gesture. mGesture is not updated, so a
                    // later setGesture call replaces this result.
                    mUiSettings.setAllGesturesEnabled(false);
                    for (int i = 0; i < array.length(); i++) {
                        String gesture = array.getString(i);
                        if ("zoom".equalsIgnoreCase(gesture)) {
                            mUiSettings.setZoomGesturesEnabled(true);
                        } else if ("rotate".equalsIgnoreCase(gesture)) {
                            mUiSettings.setRotateGesturesEnabled(true);
                        } else if ("tilt".equalsIgnoreCase(gesture)) {
                            mUiSettings.setOverlookingGesturesEnabled(true);
                        } else if ("scroll".equalsIgnoreCase(gesture)) {
                            mUiSettings.setScrollGesturesEnabled(true);
                        } else {
                            MADPLogger.w(TAG, "Wrong gesture: " + gesture);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置地图是否可以显示室内地图
     *
     * @param enable boolean
     */
    @WXComponentProp(name = "indoorswitch")
    public void setIndoorSwitchEnable(final boolean enable) {
        postTask(new MapTask() {
            @Override
            public void execute(TextureMapView view) {
                isIndoorSwitchEnable = enable;
                // Both calls take the same value, so indoor maps and indoor POIs switch together.
                mBaiduMap.setIndoorEnable(enable);
                mBaiduMap.showMapIndoorPoi(enable);
            }
        });
    }

    @WXComponentProp(name = "geolocation")
    public void setMyLocationEnable(final boolean enable) {
        postTask(new MapTask() {
            @Override
            public void execute(TextureMapView view) {
                isMyLocationEnable = enable;
                // If the permissions are missing, the flag is still stored, and a later permission
                // grant in requestMapPermission applies it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (AndPermission.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)) {
                        setMyLocationStatus(isMyLocationEnable);
                    }
                } else {
                    if (AndPermission.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)) {
                        setMyLocationStatus(isMyLocationEnable);
                    }
                }
            }
        });
    }

    /**
     * 显示自带“我的位置”按钮
     *
     * @param enabled boolean
     */
    @WXComponentProp(name = "myLocationEnabled")
    public void setMyLocationEnabled(final boolean enabled) {
        postTask(new MapTask() {
            @Override
            public void execute(TextureMapView view) {
                MADPLogger.d(TAG, "setMyLocationButtonEnabled: " + enabled);
                // Only true adds a button. False leaves any earlier button in place, and each true
                // call adds another ImageView.
                if (enabled) {
                    final StateListDrawable drawable = createLocationButtonDrawable();
                    /*LocationButtonView*/
                    View locationButtonView = mMapView.getChildAt(2);
                    MADPLogger.d("========drawable==null===" + drawable);
                    if (drawable != null && locationButtonView != null) {
                        ImageView imageView = new ImageView(getContext());
                        /*设置LayoutParams的宽高*/
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(locationButtonView.getMeasuredWidth(), locationButtonView.getMeasuredHeight()));
                        imageView.setImageDrawable(drawable);
                        imageView.setClickable(true);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The click needs all five listed permissions, and without them it
                                // does nothing. With them it turns on the location layer, starts
                                // updates and recenters the map.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    if (AndPermission.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_PHONE_STATE,
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)) {
                                        MADPLogger.d("点击定位按钮开始定位");
                                        mBaiduMap.setMyLocationEnabled(true);
                                        mLocationClient.start();
                                        /* 重新聚焦到当前的位置 */
                                        if (mBaiduMap.getLocationData() != null) {
                                            MapStatus.Builder builder = new MapStatus.Builder();
                                            // This recenters on the location data the map holds at
                                            // click time. Before the first fix there is none.
                                            builder.target(new LatLng(mBaiduMap.getLocationData().latitude, mBaiduMap.getLocationData().longitude));
                                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                                        }
                                    }
                                } else {
                                    if (AndPermission.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_PHONE_STATE,
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)) {
                                        MADPLogger.d("点击定位按钮开始定位");
                                        mBaiduMap.setMyLocationEnabled(true);
                                        mLocationClient.start();
                                        /* 重新聚焦到当前的位置 */
                                        if (mBaiduMap.getLocationData() != null) {
                                            MapStatus.Builder builder = new MapStatus.Builder();
                                            builder.target(new LatLng(mBaiduMap.getLocationData().latitude, mBaiduMap.getLocationData().longitude));
                                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                                        }
                                    }
                                }
                            }
                        });
                        MapViewLayoutParams mapViewLayoutParams = new MapViewLayoutParams.Builder()
                                .layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
                                .point(new Point(mMapView.getMeasuredWidth() - locationButtonView.getMeasuredWidth() + (int) (locationButtonView.getMeasuredWidth() * 0.3), mMapView.getMeasuredHeight() / 4))
                                .width(locationButtonView.getMeasuredWidth())
                                .height(locationButtonView.getMeasuredHeight())
                                .build();
                        mMapView.addView(imageView, mapViewLayoutParams);
                    }
                }
            }
        });
    }

    /**
     * Shared by the permission callback, the geolocation setter and the grant check. True turns
     * the location layer on and starts the client; false turns the layer off and stops the client.
     */
    public void setMyLocationStatus(boolean isAllow) {
        if (isAllow) {
            mBaiduMap.setMyLocationEnabled(true);
            mLocationClient.start();
        } else {
            mBaiduMap.setMyLocationEnabled(false);
            mLocationClient.stop();
        }
    }

    @WXComponentProp(name = "scale")
    public void setScaleEnable(boolean enable) {
        postTask(new MapTask() {
            @Override
            public void execute(TextureMapView view) {
                // Stores the flag that setUpMap reads and updates the scale control on the live
                // view.
                isScaleEnable = enable;
                mMapView.showScaleControl(enable);
            }
        });
    }

    @WXComponentProp(name = "showMyLocation")
    public void setShowMyLocation(final boolean show) {
        // Same behavior as setMyLocationEnabled, under the showMyLocation property: each true call
        // adds one more custom location button, and false does nothing.
        postTask(new MapTask() {
            @Override
            public void execute(TextureMapView view) {
                MADPLogger.d(TAG, "setShowMyLocation: " + show);
                if (show) {
                    final StateListDrawable drawable = createLocationButtonDrawable();
                    /*LocationButtonView*/
                    View locationButtonView = mMapView.getChildAt(2);
                    MADPLogger.d("========drawable==null===" + drawable);
                    if (drawable != null && locationButtonView != null) {
                        ImageView imageView = new ImageView(getContext());
                        /*设置LayoutParams的宽高*/
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(locationButtonView.getMeasuredWidth(), locationButtonView.getMeasuredHeight()));
                        imageView.setImageDrawable(drawable);
                        imageView.setClickable(true);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    if (AndPermission.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_PHONE_STATE,
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)) {
                                        MADPLogger.d("点击定位按钮开始定位");
                                        mBaiduMap.setMyLocationEnabled(true);
                                        mLocationClient.start();
                                        /* 重新聚焦到当前的位置 */
                                        if (mBaiduMap.getLocationData() != null) {
                                            MapStatus.Builder builder = new MapStatus.Builder();
                                            builder.target(new LatLng(mBaiduMap.getLocationData().latitude, mBaiduMap.getLocationData().longitude));
                                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                                        }
                                    }
                                } else {
                                    if (AndPermission.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_PHONE_STATE,
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)) {
                                        MADPLogger.d("点击定位按钮开始定位");
                                        mBaiduMap.setMyLocationEnabled(true);
                                        mLocationClient.start();
                                        /* 重新聚焦到当前的位置 */
                                        if (mBaiduMap.getLocationData() != null) {
                                            MapStatus.Builder builder = new MapStatus.Builder();
                                            builder.target(new LatLng(mBaiduMap.getLocationData().latitude, mBaiduMap.getLocationData().longitude));
                                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                                        }
                                    }
                                }
                            }
                        });
                        // Same position formula as in setMyLocationEnabled: for a 1080 x 1600 map
                        // and a 100 px button the point is (1010, 400).
                        MapViewLayoutParams mapViewLayoutParams = new MapViewLayoutParams.Builder()
                                .layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
                                .point(new Point(mMapView.getMeasuredWidth() - locationButtonView.getMeasuredWidth() + (int) (locationButtonView.getMeasuredWidth() * 0.3), mMapView.getMeasuredHeight() / 4))
                                .width(locationButtonView.getMeasuredWidth())
                                .height(locationButtonView.getMeasuredHeight())
                                .build();
                        mMapView.addView(imageView, mapViewLayoutParams);
                    }
                }
            }
        });

    }

    @WXComponentProp(name = "zoom")
    public void setZoom(final int zoom) {
        postTask(new MapTask() {
            @Override
            public void execute(TextureMapView view) {
                // Clamps to the range 3 to 19: 1 becomes 3, 25 becomes 19 and 12 stays 12.
                if (zoom < 3) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(3));
                } else if (zoom > 19) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(19));
                } else {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
                }
            }
        });
    }

    @WXComponentProp(name = "zoomEnable")
    public void setZoomEnable(boolean enable) {
        postTask(new MapTask() {
            @Override
            public void execute(TextureMapView view) {
                // Stores the flag that setUpMap reads and shows or hides the zoom controls.
                isZoomEnable = enable;
                mMapView.showZoomControls(isZoomEnable);
            }
        });
    }

    @WXComponentProp(name = "zoomPosition")
    public void setZoomPosition(final String position) {
        postTask(new MapTask() {
            @Override
            public void execute(TextureMapView view) {
                // Returns until setUpMap has assigned mUiSettings, though the method only moves
                // the zoom controls on the view.
                if (mUiSettings == null) {
                    return;
                }
                // bottom keeps the default zoom control position; any value other than bottom or
                // center is logged and ignored.
                if ("bottom".equalsIgnoreCase(position)) {
                    // do nothing
                } else if ("center".equalsIgnoreCase(position)) {
                    View locationButtonView = mMapView.getChildAt(2);
                    // Moves the controls near the right edge, vertically centered, sized from the
                    // map's third child. Example: a 1080 x 1600 map and a 100 x 100 child give x =
                    // 1080 - 100 - 20 = 960 and y = 800 - 50 = 750.
                    mMapView.setZoomControlsPosition(new Point(mMapView.getMeasuredWidth() -
                            locationButtonView.getMeasuredWidth() -
                            (int) (locationButtonView.getMeasuredWidth() * 0.2), mMapView.getMeasuredHeight() / 2 - locationButtonView.getMeasuredHeight() / 2));
                } else {
                    MADPLogger.d(TAG, "Illegal zoom position value: " + position);
                }
            }
        });
    }

    @Override
    protected FrameLayout initComponentHostView(@NonNull Context context) {
        // The SDK is initialized before the LocationClient is built and before the posted runnable
        // creates the map view.
        this.context = context;
        //在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(context.getApplicationContext());
        mLocationClient = new LocationClient(context.getApplicationContext());
        mapContainer = new FrameLayout(context);
        mapContainer.setBackgroundColor(fakeBackgroundColor);
        return mapContainer;
    }

    @Override
    protected void setHostLayoutParams(FrameLayout container, int width, int height, int left, int top, int right, int bottom) {
        // Weex calls this on each layout. The map is created only once, guarded by isInited, and
        // only after the host has received its layout params.
        super.setHostLayoutParams(container, width, height, left, top, right, bottom);
        if (isMapLoaded.get() || isInited.get()) {
            return;
        }
        isInited.set(true);
        // Posting defers view creation to a later main-thread turn instead of doing it inside the
        // layout call.
        mapContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMapView = new TextureMapView(getContext());
                mapContainer.addView(mMapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                MADPLogger.d(TAG, "Create MapView " + mMapView.toString());
                customBtn();
                customSearch();

                // Applies GCJ02 SDK-wide again when setCoordType chose it, before initMap creates
                // the map.
                if (!isBdType) {
                    //火星坐标
                    SDKInitializer.setCoordType(CoordType.GCJ02);
                }

                initMap();
            }
        }, 0);
    }

    /**
     * Geocodes an explicit point, the settled target from onMapStatusChangeFinish; a null point is
     * skipped.
     */
    private void reverseRequest(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption()
                .location(latLng)
                .newVersion(1)
                .radius(sDefaultRGCRadius);
        if (mGeoCoder == null) {
            mGeoCoder = GeoCoder.newInstance();
        }
        mGeoCoder.setOnGetGeoCodeResultListener(this);
        mGeoCoder.reverseGeoCode(reverseGeoCodeOption);
    }

    /**
     * Unit of deferred work; postTask decides whether it runs now or after the map loads. Several
     * tasks use fields such as mBaiduMap rather than the view argument.
     */
    interface MapTask {
        void execute(TextureMapView view);
    }

    /**
     * Registered in setUpMap. With a scan span of 1000 ms, it receives a fix about once a second
     * while the client runs.
     */
    public class LocationReceiver extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            MyLocationData locData = new MyLocationData.Builder()
                    //定位精度
                    .accuracy(bdLocation.getRadius())
                    //方向信息，顺时针0-360
                    .direction(bdLocation.getDirection())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .build();
            // Feeds the my-location layer; the location button recenters on this data.
            mBaiduMap.setMyLocationData(locData);
            //当前城市
            curCity = bdLocation.getCity();

            // Each fix then triggers a reverse geocode of the map center, not of the fix itself,
            // and is fired as onReceiveLocation with result and data keys.
            Map<String, Object> result = new HashMap<>(2);
            Map<String, Object> dataMap = new HashMap<>(1);
            // position is [longitude, latitude], the same order that setCenter reads.
            List<Double> position = new ArrayList<>();
            position.add(bdLocation.getLongitude());
            position.add(bdLocation.getLatitude());
            dataMap.put("position", position);
            dataMap.put("address", bdLocation.getAddrStr());
            dataMap.put("country", bdLocation.getCountry());
            dataMap.put("province", bdLocation.getProvince());
            dataMap.put("city", bdLocation.getCity());
            dataMap.put("district", bdLocation.getDistrict());
            dataMap.put("street", bdLocation.getStreet());
            result.put("data", dataMap);
            // success only when both coordinates are positive: (113.6, 34.7) gives success, while
            // (0, 0) or any negative coordinate gives failed.
            result.put("result", bdLocation.getLongitude() > 0 && bdLocation.getLatitude() > 0 ? "success" : "failed");
            /* 刷新当前的标记点 */
            reverseRequest();
            /* 广播地理信息 */
            fireEvent("onReceiveLocation", result);
        }
    }
}
