// Stand-in for the Baidu search SDK's OnGetSuggestionResultListener: what a SuggestionSearch answers to.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
