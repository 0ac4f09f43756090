/*
 * A web fragment that starts a location client with GPS when its activity is created and records
 * the first fix it gets. The city goes into Preferences, and the address string and coordinates go
 * into the login status proxy. The SDK is initialised in onAttach, before onActivityCreated builds
 * the client, and onDestroyView unregisters the listener and stops the client. Later fixes are
 * ignored through the isFirstLoc flag, and the page-finished and page-error callbacks are empty.
 */
package com.garnonia.mo.client.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.login.LoginStatusProxy;

public class CholCoolFragment extends WebCommonFragment {
    private Preferences preferences;
    
    private LocationClient locClient;
    
    private boolean isFirstLoc = true;// 是否首次定位
    
    private MyLocationListenner myListener = new MyLocationListenner();

    @Override
    public void processReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        
       
    }

    @Override
    public void processReceivedFinish(WebView view, String url) {
       
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext  
        SDKInitializer.initialize(activity.getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned before initLocation starts the client, so the listener can write the city as
        // soon as the first fix arrives.
        preferences = Preferences.Factory.getInstance(getActivity());
        
        initLocation();
    }
    
    /**
     * 初始化定位
     */
    private void initLocation(){
        locClient = new LocationClient(getActivity());
        locClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A span of 2000 ms asks for a new fix every two seconds, though only the first non-null
        // one is used.
        option.setScanSpan(2000);
        // Required so the result carries the city and address string read in the listener.
        option.setIsNeedAddress(true);
        locClient.setLocOption(option);
        locClient.start();
    }
    
    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null result leaves isFirstLoc true, so the next periodic fix is tried instead.
            if (location != null && isFirstLoc) {
                // 只处理第一次定位结果
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                preferences.setCurrentCity(location.getCity());
                LoginStatusProxy.Factory.getInstance().setLocationAddress(location.getAddrStr());
                LoginStatusProxy.Factory.getInstance().setCurrentLatLng(ll);
                
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters before stopping, so no further fix reaches the listener, whose preferences
        // reference is cleared just below.
        locClient.unRegisterLocationListener(myListener);
        locClient.stop();
        myListener = null;
        preferences = null;
    }
}
