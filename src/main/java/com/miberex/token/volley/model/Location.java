package com.miberex.token.volley.model;

/**
 * Latitude and longitude in degrees.
 */
public class Location {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
