// Stand-in for Baidu's ReverseGeoCodeResult: the point asked about, with the address of the nearest
// place around it. With no place around it the answer is RESULT_NOT_FOUND, with no point and all "".
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final LatLng location;
    private final String address;
    private final String sematicDescription;
    private final AddressComponent addressDetail = new AddressComponent();

    ReverseGeoCodeResult(LatLng location, PoiInfo place) {
        this.location = place == null ? null : location;
        error = place == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
        address = place == null ? "" : place.address;
        addressDetail.streetNumber = place == null ? "" : place.streetNumber;
        sematicDescription = place == null ? "" : place.name + "附近" + place.distance(location) + "米";
    }

    public LatLng getLocation() { return location; }
    public String getAddress() { return address; }
    public AddressComponent getAddressDetail() { return addressDetail; }

    /** Where the point is, told by the nearest place, e.g. "人民公园附近35米". */
    public String getSematicDescription() { return sematicDescription; }

    public static class AddressComponent {
        public String streetNumber;
    }
}
