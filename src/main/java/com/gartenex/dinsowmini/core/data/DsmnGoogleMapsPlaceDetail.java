/*
 * A plain holder of one place's coordinates, address and country, filled through setters with no
 * checks. The coordinates default to 0.0, which is a real point, so an unset instance cannot be
 * told from a place at 0,0 by its coordinates alone. The strings start empty.
 */
package com.gartenex.dinsowmini.core.data;

/**
 * A place on the map: its coordinates, address and country.
 */
public class DsmnGoogleMapsPlaceDetail {
    private double latitude;
    private double longitude;
    private String formattedAddress = "";
    private String countryCode = "";
    private String countryName = "";

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
