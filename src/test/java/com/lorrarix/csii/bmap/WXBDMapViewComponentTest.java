/*
 * Robolectric tests for the Baidu map Weex component. Each test starts from a fresh activity,
 * instance and component built in setUp, with a fixed places list and BD09LL coordinates. Props
 * set before render are held and applied once the map loads; later ones act at once or after the
 * main looper idles. Every fired event is logged as "ref type" with its parameters, which
 * lastEvent reads back. Position strings give longitude first.
 */
package com.lorrarix.csii.bmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.permission.PermissionActivity;

/**
 * The test plays the Weex host: it makes the page's instance and the component, lays out its view,
 * sets props and calls JS methods, and feeds the Baidu stand-ins (places, location fixes, touches).
 */
@RunWith(RobolectricTestRunner.class)
public class WXBDMapViewComponentTest {
    /* A new map looks at Beijing's centre. */
    private static final LatLng BEIJING = new LatLng(39.915, 116.404);
    /**
     * Position of the 郑州市 人民公园 entry; "[113.66,34.76]" in the tests names the same point,
     * longitude first.
     */
    private static final LatLng PARK = new LatLng(34.76, 113.66);

    private Application app;
    private Activity activity;
    private WXSDKInstance instance;
    private WXBDMapViewComponent map;
    /**
     * Parallel to params: entry i of each list belongs to the same fired event.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Map<String, Object>> params = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered before the activity is built, so the delegate receives that activity's
        // lifecycle callbacks from the start.
        app.registerActivityLifecycleCallbacks(AppManagerDelegate.getInstance());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The coordinate type is global SDK state that one test switches to GCJ02, so every test
        // resets it.
        SDKInitializer.setCoordType(CoordType.BD09LL);
        // PLACES is a static list that outlives a test, so it is emptied before the four places
        // are added again.
        PoiInfo.PLACES.clear();
        PoiInfo.PLACES.add(new PoiInfo("广场", "北京市", "北京市东城区东长安街", "1号", "景点", new LatLng(39.9157, 116.4050)));
        // Two places share the name 人民公园, one in 北京市 and one in 郑州市; a search picks between them
        // by the city set from a location fix.
        PoiInfo.PLACES.add(new PoiInfo("人民公园", "北京市", "北京市西城区", "2号", "公园", new LatLng(39.93, 116.36)));
        PoiInfo.PLACES.add(new PoiInfo("人民公园", "郑州市", "郑州市二七区人民路", "3号", "公园;景点", PARK));
        PoiInfo.PLACES.add(new PoiInfo("碧沙岗公园", "郑州市", "郑州市中原区建设路", "4号", "公园;景点", new LatLng(34.76, 113.64)));
        instance = new WXSDKInstance(activity);
        instance.setEventListener((ref, type, p) -> {
            events.add(ref + " " + type);
            params.add(p);
        });
        // The component has no parent and the ref "map", so each of its events is logged as "map
        // <type>".
        map = new WXBDMapViewComponent(instance, null, new BasicComponentData("map", "bdmap", "_root"));
    }

    private void grantLocation() {
        // Also grants background location; foregroundLocationIsEnough grants the same list without
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
    }

    /* The host's part: the component's view goes on the page and gets its layout, twice as the page settles. */
    private void render() {
        map.createView();
        FrameLayout page = new FrameLayout(activity);
        page.addView(map.getHostView());
        activity.setContentView(page);
        // 400 wide and 600 high; the zoom-position check later derives its margins from these
        // sizes.
        map.setLayout(400, 600, 0, 0, 0, 0);
        map.setLayout(400, 600, 0, 0, 0, 0);
        idle();
    }

    private void idle() {
        // Runs the main looper tasks that fall due within the next 100 ms of its clock; the
        // component's posted work waits until then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private TextureMapView mapView() {
        // The host's children are, in order, the map view, the cancel label, the confirm label and
        // the search view, as the first test asserts.
        return (TextureMapView) map.getHostView().getChildAt(0);
    }

    private BaiduMap baiduMap() {
        return mapView().getMap();
    }

    private LocationClient locationClient() {
        // Takes the newest of the clients made for the app.
        List<LocationClient> clients = LocationClient.clientsOf(app);
        return clients.get(clients.size() - 1);
    }

    private Map<String, Object> lastEvent(String refAndType) {
        // Uses the latest match, so a repeated event type yields its most recent parameters; if
        // nothing matched, it fails and lists all events.
        int i = events.lastIndexOf(refAndType);
        assertTrue(refAndType + " in " + events, i >= 0);
        return params.get(i);
    }

    private void touch(int action, int x, int y) {
        // Sent to the map view itself rather than the host, with times 0 and no meta state.
        mapView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Props set before render, here location with the permissions granted, are applied once the
     * view is built: the client uses bd09ll, compass, scroll and rotate are on, and indoor is off.
     */
    @Test
    public void creatingBuildsTheMapOnceWithButtonsSearchSettingsAndLocation() {
        grantLocation();
        map.setMyLocationEnable(true);
        render();

        FrameLayout host = map.getHostView();
        assertEquals(4, host.getChildCount());
        assertTrue(host.getChildAt(0) instanceof TextureMapView);
        assertEquals("取消", ((TextView) host.getChildAt(1)).getText().toString());
        assertEquals("确定", ((TextView) host.getChildAt(2)).getText().toString());
        assertTrue(host.getChildAt(3) instanceof SearchView);
        assertEquals("bd09ll", locationClient().getLocOption().getCoorType());
        UiSettings ui = baiduMap().getUiSettings();
        assertTrue(ui.isCompassEnabled() && ui.isScrollGesturesEnabled() && ui.isRotateGesturesEnabled());
        // Child 1 of the map view is the control that setScaleEnable(true) later makes visible; it
        // starts hidden.
        assertEquals(View.INVISIBLE, mapView().getChildAt(1).getVisibility());
        assertFalse(baiduMap().isIndoorEnable());
        assertTrue(locationClient().isStarted());
        assertTrue(baiduMap().isMyLocationEnabled());
    }

    /**
     * Without granted permissions, rendering asks for location through PermissionActivity; denying
     * the request leaves the client stopped and shows a dialog.
     */
    @Test
    public void locationDeniedForGoodShowsTheSettingsDialog() {
        render();
        // AndPermission's activity asks first whether to show a rationale (no), then starts again to request.
        PermissionActivity permissionActivity = null;
        // Each pass takes the next started intent and builds the activity it names; the second
        // carries the permission request.
        for (int i = 0; i < 2; i++) {
            Intent request = shadowOf(activity).getNextStartedActivity();
            assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
            permissionActivity = Robolectric.buildActivity(PermissionActivity.class, request).create().get();
        }
        String[] asked = shadowOf(permissionActivity).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every requested permission is answered as denied, under request code 1.
        permissionActivity.onRequestPermissionsResult(1, asked, denied);

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(locationClient().isStarted());
    }

    /**
     * Props set before render are replayed in call order after the map loads: zoom 5 then 14 ends
     * at 14, and the centre marker sits on PARK.
     */
    @Test
    public void loadedMapAddsTheCentreMarkerGeocodesAndRunsQueuedPropsInOrder() {
        map.setCenter("[113.66,34.76]");
        map.setZoom(5);
        map.setZoom(14);
        render();

        assertEquals(1, baiduMap().getMarkers().size());
        LatLng centreMarker = baiduMap().getMarkers().get(0).getPosition();
        assertEquals(PARK.latitude, centreMarker.latitude, 1e-9);
        assertEquals(14f, baiduMap().getMapStatus().zoom, 0);
        assertEquals(PARK.latitude, baiduMap().getMapStatus().target.latitude, 1e-9);
        ((TextView) map.getHostView().getChildAt(2)).performClick();
        // Child 2 is the confirm label; its event carries the address of the place at the centre,
        // here the 郑州市 人民公园 entry.
        assertEquals("郑州市二七区人民路", lastEvent("map onReceiveLocation").get("address"));
    }

    /**
     * Props set after render take effect once the looper idles, and some, such as the gesture
     * list, take effect at once.
     */
    @Test
    public void propsReachTheMap() {
        grantLocation();
        render();
        map.setCenter("[113.66,34.76]");
        // Zoom is clamped to 3..19: 25 gives 19 here, and 1 gives 3 below.
        map.setZoom(25);
        idle();
        assertEquals(PARK.longitude, baiduMap().getMapStatus().target.longitude, 1e-9);
        assertEquals(19f, baiduMap().getMapStatus().zoom, 0);
        map.setZoom(1);
        map.setCompass(false);
        map.setCoordType("gcj02");
        map.setCustomEnabled(true);
        // The style path is read from the "android" key of the JSON.
        map.setCustomStylePath("{\"android\":\"/sdcard/map_style.json\"}");
        // setGesture takes a bit mask: 5 = 1 + 4 turns scroll and overlooking on and zoom and
        // rotate off; in badInputChangesNothing, 6 = 2 + 4 turns zoom and overlooking on and
        // scroll off.
        map.setGesture(5);
        idle();
        UiSettings ui = baiduMap().getUiSettings();
        assertEquals(3f, baiduMap().getMapStatus().zoom, 0);
        assertFalse(ui.isCompassEnabled());
        assertEquals(CoordType.GCJ02, SDKInitializer.getCoordType());
        assertTrue(MapView.isMapCustomEnable());
        assertEquals("/sdcard/map_style.json", MapView.getCustomMapStylePath());
        assertTrue(ui.isScrollGesturesEnabled() && !ui.isZoomGesturesEnabled()
                && ui.isOverlookingGesturesEnabled() && !ui.isRotateGesturesEnabled());
        // A JSON array of gesture names, matched without regard to case, turns on exactly the
        // listed gestures and applies without idling.
        map.setGestures("[\"zoom\",\"ROTATE\"]");
        assertTrue(!ui.isScrollGesturesEnabled() && ui.isZoomGesturesEnabled()
                && !ui.isOverlookingGesturesEnabled() && ui.isRotateGesturesEnabled());

        map.setIndoorSwitchEnable(true);
        map.setMyLocationEnable(true);
        map.setScaleEnable(true);
        map.setZoomEnable(true);
        map.setZoomPosition("center");
        map.setApiKey("js-key");
        assertTrue(baiduMap().isIndoorEnable() && baiduMap().isShowMapIndoorPoi());
        assertTrue(locationClient().isStarted() && baiduMap().isMyLocationEnabled());
        View zoomButtons = mapView().getChildAt(2);
        assertEquals(View.VISIBLE, mapView().getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, zoomButtons.getVisibility());
        int w = zoomButtons.getMeasuredWidth();
        int h = zoomButtons.getMeasuredHeight();
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) zoomButtons.getLayoutParams();
        // The "center" zoom position puts the buttons at the right edge with a gap of a fifth of
        // their width, centred vertically: for w 50 and h 100, left is 400 - 50 - 10 = 340 and top
        // is 300 - 50 = 250.
        assertEquals(400 - w - (int) (w * 0.2), at.leftMargin);
        assertEquals(300 - h / 2, at.topMargin);

        // With setShowMyLocation, the map view gains child 3, the location button with a
        // state-list drawable, and child 4, another image view.
        map.setMyLocationEnabled(true);
        map.setShowMyLocation(true);
        assertEquals(5, mapView().getChildCount());
        ImageView button = (ImageView) mapView().getChildAt(3);
        assertTrue(button.getDrawable() instanceof StateListDrawable);
        assertTrue(mapView().getChildAt(4) instanceof ImageView);
    }

    /**
     * Builds the view by hand and runs single tasks only until the host has children, so the map
     * has not loaded when confirm is first pressed.
     */
    @Test
    public void confirmFiresTheGeocodedPlaceAndCancelFinishesTheActivity() {
        map.createView();
        FrameLayout page = new FrameLayout(activity);
        page.addView(map.getHostView());
        activity.setContentView(page);
        map.setLayout(400, 600, 0, 0, 0, 0);
        while (map.getHostView().getChildCount() == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        TextView confirm = (TextView) map.getHostView().getChildAt(2);
        confirm.performClick();
        // Before the map data arrives, confirm only shows a toast and fires nothing.
        assertEquals("地图数据获取中...", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());

        idle();
        confirm.performClick();
        Map<String, Object> place = lastEvent("map onReceiveLocation");
        assertEquals(BEIJING.longitude, place.get("longitude"));
        assertEquals(BEIJING.latitude, place.get("latitude"));
        assertEquals("北京市东城区东长安街", place.get("address"));
        // address2 is the nearest place's number, name, 附近 and distance in metres: 广场 lies about
        // 78 m north and 85 m east of the centre, so about 115 m away.
        assertEquals("1号广场附近115米", place.get("address2"));
        // With no place near (10, 10), the latest onReceiveLocation payload after confirm is still
        // the Beijing one.
        map.setCenter("[10.0,10.0]");
        idle();
        confirm.performClick();
        assertEquals(2, events.size());
        assertEquals(place, lastEvent("map onReceiveLocation"));

        // Child 1, the cancel label, finishes the hosting activity.
        map.getHostView().getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Submitting a query moves the map to the first matching place; no match shows a toast and
     * leaves the map where it was.
     */
    @Test
    public void searchMovesToTheFirstSuggestionOrSaysNoneFound() {
        render();
        SearchView search = (SearchView) map.getHostView().getChildAt(3);
        search.setQuery("碧沙岗", true);
        idle();
        assertEquals(113.64, baiduMap().getMapStatus().target.longitude, 1e-9);

        search.setQuery("无此地", true);
        idle();
        assertEquals("抱歉，未找到结果，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals(113.64, baiduMap().getMapStatus().target.longitude, 1e-9);
    }

    @Test
    public void jsMethodsGiveTheCentreAndNearbyPlaces() {
        render();
        map.getSelectLocation();
        Map<String, Object> picked = lastEvent("map datePicked");
        assertEquals(BEIJING.latitude, picked.get("latitude"));
        assertEquals(BEIJING.longitude, picked.get("longitude"));
        assertEquals("", picked.get("address"));

        List<Object> answers = new ArrayList<>();
        // poiSearch takes JSON strings: of the 公园 places tagged 景点, only 郑州市 人民公园 is within 1000
        // m, while 碧沙岗公园 is 0.02° of longitude away, about 1.8 km.
        map.poiSearch("{\"latitude\":\"34.7601\",\"longitude\":\"113.6601\",\"keywords\":\"公园\",\"radius\":\"1000\",\"tags\":\"景点\"}",
                answers::add);
        idle();
        assertEquals(1, answers.size());
        String found = (String) answers.get(0);
        assertTrue(found, found.contains("郑州市二七区人民路") && !found.contains("碧沙岗"));
    }

    @Test
    public void eachFixMovesTheLocationLayerSetsTheSearchCityAndFiresIt() {
        grantLocation();
        map.setMyLocationEnable(true);
        render();
        // feed delivers a fix to the app's clients: it moves the location layer, and the event
        // carries the position longitude first, the address joined from country to street, and the
        // city.
        LocationClient.feed(app, new BDLocation(34.75, 113.65, 12f, 90f, "中国", "河南省", "郑州市", "二七区", "人民路"));

        assertEquals(34.75, baiduMap().getLocationData().latitude, 0);
        assertEquals(113.65, baiduMap().getLocationData().longitude, 0);
        assertEquals(12f, baiduMap().getLocationData().accuracy, 0);
        Map<String, Object> fix = lastEvent("map onReceiveLocation");
        assertEquals("success", fix.get("result"));
        Map<?, ?> data = (Map<?, ?>) fix.get("data");
        assertEquals(Arrays.asList(113.65, 34.75), data.get("position"));
        assertEquals("中国河南省郑州市二七区人民路", data.get("address"));
        assertEquals("郑州市", data.get("city"));
        map.setMyLocationEnabled(true);
        // After setMyLocationEnabled, child 3 is the location button; clicking it centres the map
        // on the last fix.
        mapView().getChildAt(3).performClick();
        idle();
        assertEquals(34.75, baiduMap().getMapStatus().target.latitude, 1e-9);

        ((SearchView) map.getHostView().getChildAt(3)).setQuery("人民公园", true);
        idle();
        // The fix set the search city to 郑州市, so 人民公园 resolves to PARK rather than the earlier
        // Beijing entry.
        assertEquals(PARK.longitude, baiduMap().getMapStatus().target.longitude, 1e-9);
    }

    /**
     * Foreground location permissions alone start the client; the location button starts it again
     * and leaves the map at BEIJING when no fix has arrived.
     */
    @Test
    public void foregroundLocationIsEnoughAndTheButtonWorksBeforeAnyFix() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        render();
        map.setMyLocationEnable(true);
        assertTrue(locationClient().isStarted());
        map.setMyLocationEnable(false);
        map.setShowMyLocation(true);
        mapView().getChildAt(3).performClick();
        assertTrue(locationClient().isStarted());
        assertEquals(BEIJING.latitude, baiduMap().getMapStatus().target.latitude, 1e-9);
    }

    /**
     * A zoom change fires zoomchange with the zoom, the tilt, the target in LatLng's string form
     * and the visible region; drags, marker taps and lifecycle calls follow.
     */
    @Test
    public void mapEventsReachThePageAndTheLifecycleStopsTheMap() {
        grantLocation();
        map.setMyLocationEnable(true);
        render();
        map.setZoom(15);
        idle();
        Map<String, Object> zoom = lastEvent("map zoomchange");
        assertEquals(15f, zoom.get("zoom"));
        assertEquals(0f, zoom.get("tilt"));
        assertEquals("lat/lng: (39.915,116.404)", zoom.get("targetCoordinate"));
        Map<?, ?> region = (Map<?, ?>) zoom.get("visibleRegion");
        assertTrue((Double) ((Map<?, ?>) region.get("northeast")).get("latitude") > BEIJING.latitude);

        // A 50 px drag to the left from the centre of the 400 by 600 view ends with dragend.
        touch(MotionEvent.ACTION_DOWN, 200, 300);
        touch(MotionEvent.ACTION_MOVE, 150, 300);
        touch(MotionEvent.ACTION_UP, 150, 300);
        assertTrue(events.contains("map dragend"));

        WXBDMapMarkerComponent marker = new WXBDMapMarkerComponent(instance, map, new BasicComponentData("pin", "bdmarker", "map"));
        map.addChild(marker);
        // Marker positions give longitude first; the tap lands 5 px above the marker's projected
        // screen point, and its event carries the marker's ref, pin.
        marker.setPosition("[116.4055,39.915]");
        Point at = baiduMap().getProjection().toScreenLocation(marker.getMarker().getPosition());
        touch(MotionEvent.ACTION_DOWN, at.x, at.y - 5);
        touch(MotionEvent.ACTION_UP, at.x, at.y - 5);
        assertEquals("pin click", events.get(events.size() - 1));

        // Pausing stops location; destroying empties the map view, removes the markers and turns
        // the location layer off.
        map.onActivityPause();
        assertFalse(locationClient().isStarted());
        map.onActivityDestroy();
        assertEquals(0, mapView().getChildCount());
        assertTrue(baiduMap().getMarkers().isEmpty());
        assertFalse(baiduMap().isMyLocationEnabled());
    }

    /**
     * Changing only the centre fires no zoomchange, and a tap in place fires no dragend.
     */
    @Test
    public void aMoveWithoutZoomOrATapWithoutDragFiresNothing() {
        render();
        map.setCenter("[113.66,34.76]");
        idle();
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        assertTrue(events.toString(), events.isEmpty());
    }

    /**
     * A fix at latitude -33.87 is reported as failed; once location is disabled, a further fix
     * adds no event and the layer stays off.
     */
    @Test
    public void fixAtNegativeCoordinatesReportsFailedAndStoppedClientGetsNoFix() {
        grantLocation();
        map.setMyLocationEnable(true);
        render();
        LocationClient.feed(app, new BDLocation(-33.87, 151.21, 5f, 0f, "澳大利亚", "", "悉尼", "", ""));
        assertEquals("failed", lastEvent("map onReceiveLocation").get("result"));

        map.setMyLocationEnable(false);
        LocationClient.feed(app, new BDLocation(34.75, 113.65, 5f, 0f, "中国", "河南省", "郑州市", "", ""));
        assertEquals(1, events.size());
        assertFalse(baiduMap().isMyLocationEnabled());
    }

    /**
     * Gesture 6 is valid and applied, but a bare "zoom" string, wgs84, an empty poiSearch and a
     * marker without a position change nothing and fire nothing.
     */
    @Test
    public void badInputChangesNothing() {
        render();
        map.setGesture(6);
        map.setGestures("zoom");
        map.setCoordType("wgs84");
        List<Object> answers = new ArrayList<>();
        map.poiSearch("", answers::add);
        WXBDMapMarkerComponent unplaced = new WXBDMapMarkerComponent(instance, map, new BasicComponentData("none", "bdmarker", "map"));
        map.addChild(unplaced);
        idle();

        UiSettings ui = baiduMap().getUiSettings();
        // The state left by setGesture(6): zoom and overlooking on, scroll off.
        assertTrue(!ui.isScrollGesturesEnabled() && ui.isZoomGesturesEnabled() && ui.isOverlookingGesturesEnabled());
        assertEquals(CoordType.BD09LL, SDKInitializer.getCoordType());
        assertTrue(answers.isEmpty());
        assertNull(unplaced.getMarker());
        touch(MotionEvent.ACTION_DOWN, 200, 300);
        touch(MotionEvent.ACTION_UP, 200, 300);
        assertTrue(events.toString(), events.isEmpty());
    }
}
