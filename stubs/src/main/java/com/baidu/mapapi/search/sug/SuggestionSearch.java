// Stand-in for Baidu's SuggestionSearch: suggests the places of PoiInfo.PLACES whose name holds the
// keyword. The answer comes later on the main looper, as a server's would.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() { return new SuggestionSearch(); }
    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) { this.listener = listener; }

    public void requestSuggestion(SuggestionSearchOption option) {
        List<SuggestionResult.SuggestionInfo> found = PoiInfo.PLACES.stream()
                .filter(place -> place.name.contains(option.keyword) && (!option.citylimit || place.city.equals(option.city)))
                .sorted(Comparator.comparing(place -> !place.city.equals(option.city)))
                .map(place -> new SuggestionResult.SuggestionInfo(place.location)).collect(Collectors.toList());
        OnGetSuggestionResultListener to = listener;
        if (to != null) {
            handler.post(() -> to.onGetSuggestionResult(new SuggestionResult(found)));
        }
    }

    /** Answers not yet given and later requests go unanswered. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
