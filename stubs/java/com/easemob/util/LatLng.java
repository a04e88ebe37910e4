// Stand-in for the Easemob chat SDK, written for this project: a map position (latitude and
// longitude in degrees).
package com.easemob.util;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
