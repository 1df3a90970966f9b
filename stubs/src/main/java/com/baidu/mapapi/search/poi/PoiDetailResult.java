// Stand-in for Baidu's PoiDetailResult: the answer to a place's details, which the app never asks.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
