/*
 * Shows a read-only map of someone else's shared location. actionStart converts the stored
 * coordinates with LocationUtils.decrypt and packs them, the address, zoom and a nickname into
 * intent extras under MapParam keys. initMapStatus reads them back, centres and zooms the map, and
 * hides the arrow, tips and POI views inherited from LocationLoadingActivity. It then pins an info
 * window with the address at the point. isLocationMyData answers false to the base class.
 */
package com.garnonia.mo.client.im.ui.map;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.im.common.entity.Location;

public class LocationLookActivity extends LocationLoadingActivity {

    private String nickName;

    private double initLatitude;
    private double initLongitude;
    private float initZoom;
    private String initAddress;

    /**
     * The array from decrypt holds latitude at index 0 and longitude at 1, matching the extras
     * written below; showAddress is sent, which the location parser may have rewritten onto two
     * lines.
     */
    public static void actionStart(Context context, Location location, String nickName) {
        double[] ll = LocationUtils.decrypt(location.getLatitude(), location.getLongitude());
        Intent intent = new Intent(context, LocationLookActivity.class);
        intent.putExtra(MapParam.LATITUDE, ll[0]);
        intent.putExtra(MapParam.LONGITUDE, ll[1]);
        intent.putExtra(MapParam.ADDRESS, location.getShowAddress());
        intent.putExtra(MapParam.ZOOM, location.getLocationZoom());
        intent.putExtra(MapParam.NICKNAME, nickName);
        context.startActivity(intent);
    }

    @Override
    protected boolean isLocationMyData() {
        return false;
    }

    @Override
    protected void initMapStatus(BaiduMap mMap) {
        // Must run first, because every field read below is filled only here.
        initIntentData(getIntent());
        Logging.i(String.format("initMapStatus %s/%s/%s", initLatitude, initLongitude, initZoom));
        LatLng ll = new LatLng(initLatitude, initLongitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll);
        builder.zoom(initZoom);
        mMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        UiUtilities.setVisibilitySafe(locArrowView, View.GONE);
        UiUtilities.setVisibilitySafe(locTipsContainer, View.GONE);
        View infoLayout = getLayoutInflater().inflate(R.layout.map_location_look, null);
        TextView locInfoView = (TextView) infoLayout.findViewById(R.id.location_look_msg);
        // Without a nickname only the address is shown; otherwise the string resource formats
        // nickname and address together.
        if (TextUtils.isEmpty(nickName)) {
            locInfoView.setText(initAddress);
        } else {
            locInfoView.setText(getString(R.string.map_other_location_tip, nickName, initAddress));
        }
        InfoWindow infoWindow = new InfoWindow(infoLayout, ll, 0);
        mMap.showInfoWindow(infoWindow);
    }

    @Override
    protected void initPoiContainer() {
        UiUtilities.setVisibilitySafe(poiContainer, View.GONE);
    }

    private void initIntentData(Intent intent) {
        nickName = intent.getStringExtra(MapParam.NICKNAME);
        // Missing extras fall back to -1 for each coordinate and to zoom 19.
        initLatitude = intent.getDoubleExtra(MapParam.LATITUDE, -1);
        initLongitude = intent.getDoubleExtra(MapParam.LONGITUDE, -1);
        initAddress = intent.getStringExtra(MapParam.ADDRESS);
        initZoom = intent.getFloatExtra(MapParam.ZOOM, 19);
    }
}
