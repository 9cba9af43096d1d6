// Stand-in for the Baidu location SDK: one location fix.
package com.baidu.location;

/**
 * Holds only position and accuracy, unlike the SDK's fuller BDLocation.
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;

    public BDLocation(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }
}
