// Stand-in for Baidu's PoiSearch: finds the places of PoiInfo.PLACES around a point whose name or
// tag holds the keyword and whose tag holds the asked tag, nearest first. The answer comes later on the main
// looper, as a server's would.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;
import java.util.stream.Collectors;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() { return new PoiSearch(); }
    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) { this.listener = listener; }

    public void searchNearby(PoiNearbySearchOption option) {
        List<PoiInfo> found = PoiInfo.near(option.location, option.radius).stream()
                .filter(place -> (place.name.contains(option.keyword) || place.tag.contains(option.keyword))
                        && place.tag.contains(option.tag)).collect(Collectors.toList());
        OnGetPoiSearchResultListener to = listener;
        if (to != null) {
            handler.post(() -> to.onGetPoiResult(new PoiResult(found)));
        }
    }

    /** Answers not yet given and later requests go unanswered. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
