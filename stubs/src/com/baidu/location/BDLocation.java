/*
 * Stand-in for Baidu location SDK's BDLocation (not served): a position and, when asked for and
 * known, its address parts.
 */
package com.baidu.location;

import com.baidu.mapapi.PlaceData;

public class BDLocation {
    private final double latitude, longitude;
    private final PlaceData.Place place;

    BDLocation(double latitude, double longitude, PlaceData.Place place) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.place = place;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return place == null ? null : place.province + place.city + place.district + place.street + place.number;
    }

    public String getProvince() {
        return place == null ? null : place.province;
    }

    public String getCity() {
        return place == null ? null : place.city;
    }

    public String getCityCode() {
        return place == null ? null : PlaceData.CITY_CODE;
    }

    public String getDistrict() {
        return place == null ? null : place.district;
    }

    public String getStreet() {
        return place == null ? null : place.street;
    }

    public String getStreetNumber() {
        return place == null ? null : place.number;
    }

    /** Only known indoors; the places are all outdoors. */
    public String getFloor() {
        return null;
    }
}
