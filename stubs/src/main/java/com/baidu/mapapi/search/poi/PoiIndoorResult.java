// Stand-in for Baidu's PoiIndoorResult: the answer to an indoor place search, which the app never asks.
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
