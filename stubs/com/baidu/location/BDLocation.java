// Stand-in for Baidu's location SDK, which is not served here: one location fix.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final String cityCode;
    private final String countryCode;
    private final int locType;

    BDLocation(double latitude, double longitude, String cityCode, String countryCode, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.cityCode = cityCode;
        this.countryCode = countryCode;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getLocType() {
        return locType;
    }
}
