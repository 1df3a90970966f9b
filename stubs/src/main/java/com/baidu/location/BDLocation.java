// Stand-in for Baidu's BDLocation: one fix, as the host's location source gives it.
package com.baidu.location;

public class BDLocation {
    private final double latitude, longitude;
    private final float radius, direction;
    private final String country, province, city, district, street;

    /** radius: accuracy in metres; direction: degrees clockwise from north; "" for an unknown address part. */
    public BDLocation(double latitude, double longitude, float radius, float direction,
                      String country, String province, String city, String district, String street) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getRadius() { return radius; }
    public float getDirection() { return direction; }

    /** The whole address: country, province, city, district and street run together. */
    public String getAddrStr() { return country + province + city + district + street; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
}
