// Stand-in for Baidu's SuggestionSearchOption: a keyword to suggest places for, and the city asked in.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
    String keyword;
    String city;
    /** true: only the city's places; false: the city's first, then the others. */
    boolean citylimit;

    public SuggestionSearchOption keyword(String keyword) { this.keyword = keyword; return this; }
    public SuggestionSearchOption city(String city) { this.city = city; return this; }
    public SuggestionSearchOption citylimit(Boolean limit) { citylimit = limit; return this; }
}
