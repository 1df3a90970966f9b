// Stand-in for Baidu's SuggestionResult: the places suggested for a keyword, best first.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SuggestionResult {
    private final List<SuggestionInfo> suggestions;

    SuggestionResult(List<SuggestionInfo> suggestions) { this.suggestions = suggestions; }

    /** Empty when no place matches. */
    public List<SuggestionInfo> getAllSuggestions() { return suggestions; }

    public static class SuggestionInfo {
        private final LatLng pt;

        SuggestionInfo(LatLng pt) { this.pt = pt; }
        public LatLng getPt() { return pt; }
    }
}
