/*
 * One place row in the POI list; clicking a row makes it the only checked one.
 */
package com.garnonia.mo.client.im.ui.map;

public class PoiData {
    public String name;
    public String address;
    public double latitude;
    public double longitude;
    public boolean checked;
    public String fullAddress;
}
