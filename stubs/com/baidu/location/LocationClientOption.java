// Stand-in for the Baidu location SDK: settings of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String coorType;
    int scanSpan; // ms between fixes; below 1000 only one fix

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * Ignored here, unlike the SDK, which converts fixes.
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
