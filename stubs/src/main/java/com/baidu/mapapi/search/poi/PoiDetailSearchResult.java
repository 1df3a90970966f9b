// Stand-in for Baidu's PoiDetailSearchResult: the answer to places' details, which the app never asks.
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchResult {
}
