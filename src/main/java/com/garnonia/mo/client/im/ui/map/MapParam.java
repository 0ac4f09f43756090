/*
 * Intent extra keys written by LocationLookActivity.actionStart and read back by its
 * initIntentData.
 */
package com.garnonia.mo.client.im.ui.map;

public interface MapParam {
    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";
    String NICKNAME = "location_nickname";
    String ZOOM = "location_zoom";
    String ADDRESS = "location_address";
}
