// Stand-in for the Baidu search SDK's SuggestionSearch: suggests the places of PoiInfo.PLACES whose name holds the
// keyword. The answer comes later on the main looper, as a server's would.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public void requestSuggestion(SuggestionSearchOption option) {
        List<PoiInfo> places = new ArrayList<>();
        for (PoiInfo place : PoiInfo.PLACES) {
            if (place.name.contains(option.keyword) && (!option.citylimit || place.city.equals(option.city))) {
                places.add(place);
            }
        }
        places.sort(Comparator.comparing(place -> !place.city.equals(option.city)));
        List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<>();
        for (PoiInfo place : places) {
            suggestions.add(new SuggestionResult.SuggestionInfo(place.location));
        }
        OnGetSuggestionResultListener to = listener;
        if (to != null) {
            handler.post(() -> to.onGetSuggestionResult(new SuggestionResult(suggestions)));
        }
    }

    /** Later requests go unanswered; answers already asked for still come. */
    public void destroy() {
        listener = null;
    }
}
