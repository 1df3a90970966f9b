// Stand-in for Baidu's PoiResult: the places a search found.
package com.baidu.mapapi.search.poi;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {
    private final List<PoiInfo> allPoi;

    PoiResult(List<PoiInfo> allPoi) { this.allPoi = allPoi; }

    /** The places as a JSON array of {name, city, address, streetNumber, tag, location}. */
    @Override
    public String toString() { return JSON.toJSONString(allPoi); }
}
