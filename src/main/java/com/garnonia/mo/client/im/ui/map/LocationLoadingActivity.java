/*
 * Lets the user pick a place to send in chat: the map zooms in, a location client finds the
 * device, the first fix recenters the map, and each settled map center is reverse-geocoded into a
 * list shown by PoiInfosFragment. The right-hand button then returns the selected entry's
 * converted coordinates, address and zoom as the activity result. isFirstLoc is shared state: it
 * gates the first recentering and keeps reverse geocoding off until a fix exists. Subclasses whose
 * isLocationMyData returns false get only the map and list, with no location client, geocoder or
 * send button.
 */
package com.garnonia.mo.client.im.ui.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送位置：地图定位到自己的位置，地图中心（定位后可拖动）的地址和附近地点列在下方，
 * 选中一项后点“发送”，以 MapParam 的参数返回给聊天界面。
 * 子类只查看一个给定的位置时 isLocationMyData 返回 false，此时不定位、不检索。
 */
public class LocationLoadingActivity extends BackActivity implements
        BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener {

    /**
     * Zoom applied by initMapStatus before any fix; the first recentering uses newLatLng, which
     * only moves the center, so this zoom is kept.
     */
    private static final float DEFAULT_ZOOM = 17f;

    /** 地图中心的位置标记 */
    protected View locArrowView;
    /** 定位中的提示 */
    protected View locTipsContainer;
    /** 附近地点列表 */
    protected View poiContainer;

    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locClient;
    private GeoCoder geoCoder;
    private PoiInfosFragment poiFragment;
    /**
     * Stays true until the first fix arrives; onMapStatusChangeFinish checks it so no search runs
     * on the map's initial center.
     */
    private boolean isFirstLoc = true; // 是否首次定位

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // mapView is set to null in onDestroy, so a fix delivered after teardown is dropped
            // here.
            if (location == null || mapView == null) {
                return;
            }
            baiduMap.setMyLocationData(new MyLocationData.Builder().accuracy(100)
                    .latitude(location.getLatitude()).longitude(location.getLongitude()).build());
            if (isFirstLoc) {
                // 首次定位把地图中心移到自己的位置，中心变化后在 onMapStatusChangeFinish 中检索地址
                isFirstLoc = false;
                UiUtilities.setVisibilitySafe(locTipsContainer, View.GONE);
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The MapView in the layout needs the SDK initialised first.
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_loading);
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        locArrowView = findViewById(R.id.location_arrow);
        locTipsContainer = findViewById(R.id.location_tips_container);
        poiContainer = findViewById(R.id.poi_container);
        // Both hooks run in every mode and before any listener is attached, so an override sees a
        // map with no status or location callbacks yet.
        initMapStatus(baiduMap);
        initPoiContainer();
        if (isLocationMyData()) {
            setRightTextVisibility(View.VISIBLE);
            setRightText("发送");
            // Map-status, geocoder and location setup happen only in pick mode, so geoCoder and
            // locClient stay null otherwise and onDestroy checks them.
            baiduMap.setOnMapStatusChangeListener(this);
            geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(this);
            initLocation();
        } else {
            setRightTextVisibility(View.GONE);
        }
    }

    /**
     * true：定位自己的位置并选择要发送的地点；false：只显示子类给定的位置。
     */
    protected boolean isLocationMyData() {
        return true;
    }

    /**
     * 设置地图的初始状态，在定位之前调用。
     */
    protected void initMapStatus(BaiduMap mMap) {
        mMap.setMapStatus(MapStatusUpdateFactory.zoomTo(DEFAULT_ZOOM));
    }

    /**
     * 初始化附近地点列表。
     */
    protected void initPoiContainer() {
        poiFragment = new PoiInfosFragment();
        showFragment(R.id.poi_container, poiFragment);
    }

    /**
     * Enables the my-location layer and starts a high-accuracy, GPS-enabled client reporting in
     * bd09ll, the map's own coordinates; each fix goes to locationListener.
     */
    private void initLocation() {
        baiduMap.setMyLocationEnabled(true);
        locClient = new LocationClient(this);
        locClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        locClient.setLocOption(option);
        locClient.start();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        // 定位之前地图中心还不是自己的位置，不检索
        if (!isFirstLoc) {
            // startReverseGeoCode is paired with stopReverseGeoCode at the top of the result
            // callback, which runs on failure as well as success.
            poiFragment.startReverseGeoCode();
            // status.target is the new map center, the point marked by locArrowView.
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(status.target));
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Ends the list's loading state before checking the result, so a failed search does not
        // leave it loading.
        poiFragment.stopReverseGeoCode();
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        // 第一项是地图中心本身（默认选中），其后是附近的地点；
        // fullAddress 为 "名称,地址" 时聊天界面分两行显示
        List<PoiData> datas = new ArrayList<PoiData>();
        // The center entry is the only one pre-checked, so the send button has a selection as soon
        // as a result arrives.
        PoiData center = new PoiData();
        center.name = "[位置]";
        center.address = result.getAddress();
        center.fullAddress = result.getAddress();
        center.latitude = result.getLocation().latitude;
        center.longitude = result.getLocation().longitude;
        center.checked = true;
        datas.add(center);
        for (PoiInfo info : result.getPoiList()) {
            PoiData data = new PoiData();
            data.name = info.name;
            data.address = info.address;
            data.fullAddress = info.name + "," + info.address;
            data.latitude = info.location.latitude;
            data.longitude = info.location.longitude;
            datas.add(data);
        }
        poiFragment.setData(datas);
    }

    @Override
    public void onClickRight(View view) {
        // A null selection covers both a missing fragment and a list with no result yet, which is
        // the state while locating.
        PoiData data = poiFragment == null ? null : poiFragment.getSelectLocation();
        if (data == null) {
            Toast.makeText(this, "正在定位...", Toast.LENGTH_SHORT).show();
            return;
        }
        // 地图上是百度坐标，消息里发送转换后的坐标，查看时(LocationLookActivity)再转换回来
        double[] ll = LocationUtils.encrypt(data.latitude, data.longitude);
        Intent intent = new Intent();
        intent.putExtra(MapParam.LATITUDE, ll[0]);
        intent.putExtra(MapParam.LONGITUDE, ll[1]);
        intent.putExtra(MapParam.ADDRESS, data.fullAddress);
        // The current zoom goes along with the point, including any zoom the user applied, not
        // only DEFAULT_ZOOM.
        intent.putExtra(MapParam.ZOOM, baiduMap.getMapStatus().zoom);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onPause() {
        // MapView must follow the activity lifecycle; its pause and resume are forwarded here.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before stop keeps late fixes from reaching this activity; a null client
        // means pick mode never started it.
        if (locClient != null) {
            locClient.unRegisterLocationListener(locationListener);
            locClient.stop();
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        // Clearing mapView makes locationListener ignore any fix that still arrives.
        mapView = null;
        super.onDestroy();
    }
}
