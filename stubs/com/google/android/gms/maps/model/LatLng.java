/*
 * Stand-in for Google Play services' maps LatLng, which no registry here serves. It holds only what
 * the data layer and the app's screens use: a latitude and longitude pair.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * This constructor stores both values as given, unlike Google Maps' LatLng, which clamps
     * latitude to [-90, 90] and wraps longitude into [-180, 180).
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LatLng(" + latitude + ", " + longitude + ")";
    }
}
