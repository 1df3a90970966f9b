// Stand-in for Baidu's GeoCoder: reverse geocodes a point to the nearest place of PoiInfo.PLACES
// within the asked radius. The answer comes later on the main looper, as a server's would.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() { return new GeoCoder(); }
    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) { this.listener = listener; }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        List<PoiInfo> near = PoiInfo.near(option.location, option.radius);
        ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location, near.isEmpty() ? null : near.get(0));
        OnGetGeoCoderResultListener to = listener;
        if (to != null) {
            handler.post(() -> to.onGetReverseGeoCodeResult(result));
        }
    }

    /** Answers not yet given and later requests go unanswered. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
