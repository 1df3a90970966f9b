// Stand-in for Baidu's GeoCodeResult: the answer to an address-to-point search, which the app never asks.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
