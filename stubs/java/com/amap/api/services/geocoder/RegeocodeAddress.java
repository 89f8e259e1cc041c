// Stands in for AMap's RegeocodeAddress: the address at a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String city;
    private final String district;
    private final String cityCode;

    RegeocodeAddress(String city, String district, String cityCode) {
        this.city = city;
        this.district = district;
        this.cityCode = cityCode;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getCityCode() {
        return cityCode;
    }
}
