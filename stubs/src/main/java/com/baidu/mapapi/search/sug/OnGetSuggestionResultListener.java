// Stand-in for Baidu's OnGetSuggestionResultListener: what a SuggestionSearch answers to.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
