package com.lorrarix.csii.bmap;

import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.lorrarix.zlife.mnt.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A marker child of WXBDMapViewComponent. It has no view of its own: it draws on its parent's map.
 */
public class WXBDMapMarkerComponent extends WXComponent<View> {
    private Marker mMarker;

    public WXBDMapMarkerComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * [longitude, latitude], the same order the map's center prop takes. The marker is put on the
     * parent's map once that has loaded, and moved on later changes.
     */
    @WXComponentProp(name = "position")
    public void setPosition(final String position) {
        ((WXBDMapViewComponent) getParent()).postTask(new WXBDMapViewComponent.MapTask() {
            @Override
            public void execute(TextureMapView view) {
                try {
                    JSONArray jsonArray = new JSONArray(position);
                    LatLng latLng = new LatLng(jsonArray.optDouble(1), jsonArray.optDouble(0));
                    if (mMarker == null) {
                        mMarker = (Marker) view.getMap().addOverlay(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_point_red)));
                    } else {
                        mMarker.setPosition(latLng);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public Marker getMarker() {
        return mMarker;
    }

    /**
     * The parent map calls this when this marker is clicked.
     */
    public void onClick() {
        fireEvent("click", new HashMap<String, Object>());
    }
}
