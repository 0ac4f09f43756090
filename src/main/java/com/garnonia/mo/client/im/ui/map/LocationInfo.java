/*
 * Plain holder for one map point, its zoom level and address text, all public fields.
 */
package com.garnonia.mo.client.im.ui.map;

public class LocationInfo {
    public double mLatitude;
    public double mLongitude;
    public float mZoom;
    public String mAddress;

    /**
     * Leaves the coordinates and zoom at 0 and the address null.
     */
    public LocationInfo(){

    }
    public LocationInfo(double lats, double lngs, String address, float zoom){
       mLatitude = lats;
       mLongitude = lngs;
       mAddress = address;
       mZoom = zoom;
    }
}
