// Stand-in for Baidu's PoiInfo: a place. PLACES is the small table of places that the search
// stand-ins (GeoCoder, SuggestionSearch, PoiSearch) answer from in place of Baidu's servers; the host fills it.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class PoiInfo {
    public static final List<PoiInfo> PLACES = new ArrayList<>();
    /** tag: kinds, e.g. "美食;火锅". */
    public final String name, city, address, streetNumber, tag;
    public final LatLng location;

    public PoiInfo(String name, String city, String address, String streetNumber, String tag, LatLng location) {
        this.name = name;
        this.city = city;
        this.address = address;
        this.streetNumber = streetNumber;
        this.tag = tag;
        this.location = location;
    }

    /** Metres from this place to the point, on a sphere of the Earth's mean radius. */
    public int distance(LatLng point) {
        double dLat = Math.toRadians(point.latitude - location.latitude);
        double dLng = Math.toRadians(point.longitude - location.longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(location.latitude))
                * Math.cos(Math.toRadians(point.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return (int) Math.round(2 * 6371008.8 * Math.asin(Math.sqrt(a)));
    }

    /** The places of PLACES within radius metres of the point, nearest first. */
    public static List<PoiInfo> near(LatLng point, int radius) {
        return PLACES.stream().filter(place -> place.distance(point) <= radius)
                .sorted(Comparator.comparingInt(place -> place.distance(point))).collect(Collectors.toList());
    }
}
