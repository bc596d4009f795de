/*
 * Holds a location text plus longitude and latitude kept as strings, all set together by the one
 * constructor.
 */
package com.welvetro.mindor.entity;

public class LocationBean {
    public String locationStr;
    public String longitude;
    public String latitude;
    public LocationBean(String locationStr, String longitude, String latitude) {
        this.locationStr = locationStr;
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
