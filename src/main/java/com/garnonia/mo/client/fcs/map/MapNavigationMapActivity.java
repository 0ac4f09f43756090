/*
 * Shows one planned route on a map and lets the user switch among transit, driving and walking
 * plans, with plan type 0, 1 and 2 matching the order of the three buttons. onCreate reads the
 * plan type, the start and end text and the end coordinates from the launching intent, and takes
 * the current position from the LoginStatusProxy singleton. initData fills the summary views from
 * a route line cached on that singleton, then calls searchButtonProcess to query the route planner
 * again. Driving and walking results arrive in RoutePlanResultListener, which draws an overlay,
 * caches a fresh summary line on the singleton and refreshes the text.
 */
package com.garnonia.mo.client.fcs.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.DateUtils;
import com.garnonia.mo.client.util.MoUtilites;

@NBSInstrumented
public class MapNavigationMapActivity extends Activity implements View.OnClickListener{

	/**
	 * These keys pair the extras written by actionStart and actionStartForResult with the reads in
	 * onCreate, so renaming one side alone breaks the hand-off.
	 */
	private static final String PARAM_CURRENT_CITY = "currentCity";
	private static final String PARAM_PLAN_TYPE = "planType";
	private static final String PARAM_END_PONIT = "endPonit";
	private static final String PARAM_START_PONIT = "startPonit";
	/**
	 * Despite the names, LATITUDE and LONGITUDE carry the end point's coordinates; onCreate stores
	 * them in endLatitude and endLongitude.
	 */
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	/**
	 * MapView 是地图主控件
	 */
	private MapView mMapView = null;
	/**
	 * Obtained from mMapView in initView; every route overlay is drawn onto it and it is cleared
	 * before driving or walking searches.
	 */
	BaiduMap mBaidumap = null;
	
	//详情
	private LinearLayout bottomLl;
	//内容
	private LinearLayout contentLl;
	
	private TextView clockTv;
	private TextView timeTv;
	private TextView milesTv;
	private TextView feetTv;
	
    private TextView valueTv;//方案名称
    private TextView priceTv;//里程
    
    private Button bus_btn;//公交
    private Button taxi_btn;//自驾
    private Button feet_btn;//走路
    
    private RelativeLayout bottomRl;//价格
    
    //当前路线类型
    private int planType = 0;
    
    /**
     * startPonit is compared with the literal for the current location; endPonit is searched as a
     * place name only when no end coordinates were passed.
     */
    private String startPonit;
    private String endPonit;
    private String currentCity = "";
    
  //当前位置经纬度
    private double latitude,longitude;
    
    //结束点纬度
    private double endLatitude,endLongitude;
    
	// 路线规划检索
	private RoutePlanSearch mSearch = null;
	// 当前显示的路线图层
	private OverlayManager routeOverlay = null;

	// 保存驾车路线规划结果
	private RouteLine<?> route = null;
	
	/**
	 * onDestroy stops this client only when it is non-null.
	 */
	LocationClient mLocClient;
	
	/**
	 * keyword becomes the end point text, and latitude and longitude are the end coordinates, not
	 * the user's position.
	 */
	public static void actionStart(Context mContext, String currentCity, int planType, String startPonit, String keyword, double latitude, double longitude) {
        Intent intent = new Intent(mContext, MapNavigationMapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(PARAM_CURRENT_CITY, currentCity);
        intent.putExtra(PARAM_PLAN_TYPE, planType);
        intent.putExtra(PARAM_START_PONIT, startPonit);
        intent.putExtra(PARAM_END_PONIT, keyword);
        intent.putExtra(LATITUDE, latitude);
        intent.putExtra(LONGITUDE, longitude);
        mContext.startActivity(intent);
    }
	
	/**
	 * Same extras as actionStart; the caller gets RESULT_OK with planType 0 when the user taps the
	 * bus button here.
	 */
	public static void actionStartForResult(Activity mContext, int requestCode, String currentCity, int planType, String startPonit, String keyword, double latitude, double longitude) {
        Intent intent = new Intent(mContext, MapNavigationMapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(PARAM_CURRENT_CITY, currentCity);
        intent.putExtra(PARAM_PLAN_TYPE, planType);
        intent.putExtra(PARAM_START_PONIT, startPonit);
        intent.putExtra(PARAM_END_PONIT, keyword);
        intent.putExtra(LATITUDE, latitude);
        intent.putExtra(LONGITUDE, longitude);
        mContext.startActivityForResult(intent ,requestCode);
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_navigation_map_layout);
        // A missing extra defaults to 0, which is the transit plan.
        planType = getIntent().getIntExtra(PARAM_PLAN_TYPE, 0);
        startPonit  = getIntent().getStringExtra(PARAM_START_PONIT);
        endPonit  = getIntent().getStringExtra(PARAM_END_PONIT);
        
		// The current position always comes from the singleton rather than the intent, so passed
		// start coordinates are not used.
		latitude = LoginStatusProxy.Factory.getInstance().getCurrentLatLng().latitude;
		longitude = LoginStatusProxy.Factory.getInstance().getCurrentLatLng().longitude;
		
		// A default of 0 marks missing coordinates; searchButtonProcess treats 0.0/0.0 as the
		// signal to search by place name.
		endLatitude = getIntent().getDoubleExtra(LATITUDE, 0);
		endLongitude = getIntent().getDoubleExtra(LONGITUDE, 0);
        
		currentCity  = getIntent().getStringExtra(PARAM_CURRENT_CITY);
        // An empty or missing city extra falls back to the city saved in preferences.
        if(TextUtils.isEmpty(currentCity)){
        	currentCity = Preferences.Factory.getInstance(this).getCurrentCity();
        } 
        
        // initView must run first because initListener and initData use the view fields, and
        // mSearch must exist before initData, which ends by calling searchButtonProcess.
        initView();
        
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(new RoutePlanResultListener());
		
        initListener();
        initData(planType);
    }
	
	//初始化数据
	private void initData (int planType){
		// Each case reads a cached route line from the singleton; a missing transit line shows a
		// toast, a missing driving or walking line returns silently, and both skip the button
		// highlight and the new search.
		switch (planType) {
		case 0:
			MyTransitRouteLine myTransitRouteLine = LoginStatusProxy.Factory.getInstance().getMyTransitRouteLine();
			if(myTransitRouteLine==null){
				Toast.makeText(MapNavigationMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
    			return;
			}
			priceTv.setVisibility(View.GONE);
			bottomRl.setVisibility(View.VISIBLE);
			contentLl.setVisibility(View.VISIBLE);
			
			clockTv.setText(myTransitRouteLine.getArrivedTime() + "到达");
			timeTv.setText(myTransitRouteLine.getDurationTime());
			milesTv.setText(myTransitRouteLine.getTotalDistance());
			feetTv.setText("步行" + myTransitRouteLine.getFeetDistance());
			// Cleared first so that running initData again does not append a second copy of the
			// segments.
			contentLl.removeAllViews();
			String content = myTransitRouteLine.getTitle();
			if (content != null) {
				// For a title "A_B_C" this adds three TextViews with a dz_go_line image between
				// each pair; the length check leaves no image after the last segment.
				String[] contents = content.split("_");
				for (int i = 0; i < contents.length; i++) {
					TextView tv = new TextView(this);
					tv.setTextColor(getResources().getColor(R.color.black));
					tv.setTextSize(16);
					tv.setText(contents[i]);
					contentLl.addView(tv);
					if (contents.length>i+1) {
						ImageView iv = new ImageView(this);
						iv.setBackgroundResource(R.drawable.dz_go_line);
						contentLl.addView(iv);
					}
				}
			}
			// Transit is drawn here from the cached line, while driving and walking are drawn when
			// their search results arrive.
			drawBusLine(myTransitRouteLine);
			break;
		case 1:
			MyDrivingRouteLine myDrivingRouteLine = LoginStatusProxy.Factory.getInstance().getMyDrivingRouteLine();
			if(myDrivingRouteLine==null){
				return;
			}
			// Driving and walking show only the one-line duration/distance text and hide the
			// transit panel and segment list.
			priceTv.setVisibility(View.VISIBLE);
			bottomRl.setVisibility(View.GONE);
			contentLl.setVisibility(View.GONE);
			
			valueTv.setText("自驾方案");
			priceTv.setText(myDrivingRouteLine.getDurationTime() + "/"
					+ myDrivingRouteLine.getTotalDistance());
			break;
		case 2:
			MyWalkingRouteLine myWalkingRouteLine = LoginStatusProxy.Factory.getInstance().getMyWalkingRouteLine();
			if(myWalkingRouteLine==null){
				return;
			}
			priceTv.setVisibility(View.VISIBLE);
			bottomRl.setVisibility(View.GONE);
			contentLl.setVisibility(View.GONE);
			
			valueTv.setText("步行方案");
			priceTv.setText(myWalkingRouteLine.getDurationTime() + "/"
					+ myWalkingRouteLine.getTotalDistance());
			break;

		default:
			break;
		}
		// Only the button whose index equals planType gets its highlighted drawable; for a type
		// outside 0 to 2 none changes, yet the search below still runs.
		Button[] buttons = new Button[]{bus_btn,taxi_btn,feet_btn};
		int[] nresources = new int[]{R.drawable.dz_title_nbus, R.drawable.dz_title_ncar,R.drawable.dz_title_nwalk};
		for(int i = 0; i < buttons.length; i++){
			if(planType == i){//planType 从0开始
				buttons[i].setBackgroundResource(nresources[i]);
			}
		}
		searchButtonProcess(planType);
	}
	
	/**
	 * The overlay becomes the map's marker click listener and is kept in routeOverlay; zoomToSpan
	 * moves the camera so the whole route fits.
	 */
	private void drawBusLine(MyTransitRouteLine myTransitRouteLine) {
		MyTransitRouteOverlay overlay = new MyTransitRouteOverlay(mBaidumap);
		mBaidumap.setOnMarkerClickListener(overlay);
		routeOverlay = overlay;
		overlay.setData(myTransitRouteLine.getTransitRouteLine());
		overlay.addToMap();
		overlay.zoomToSpan();
	}
	
	/**
	 * Every id must exist in map_navigation_map_layout, otherwise findViewById returns null and
	 * the later calls on these fields throw.
	 */
	public void initView(){
		 mMapView = (MapView) findViewById(R.id.bmapView);
		 mBaidumap = mMapView.getMap();
		 
		 bottomLl = (LinearLayout) findViewById(R.id.bottom);
		 contentLl = (LinearLayout) findViewById(R.id.content);
		 
		 valueTv = (TextView) findViewById(R.id.value);
		 priceTv = (TextView) findViewById(R.id.price);
		 
		 bus_btn = (Button) findViewById(R.id.bus);
		 taxi_btn = (Button) findViewById(R.id.taxi);
		 feet_btn = (Button) findViewById(R.id.feet);
		 
		 clockTv = (TextView) findViewById(R.id.clock);
		 timeTv = (TextView) findViewById(R.id.time);
		 milesTv = (TextView) findViewById(R.id.miles);
		 feetTv = (TextView) findViewById(R.id.walk);
		 bottomRl = (RelativeLayout) findViewById(R.id.relativeLayout1);		 
	}
	
	public void initListener() {
		bottomLl.setOnClickListener(this);
		
		bus_btn.setOnClickListener(this);
		taxi_btn.setOnClickListener(this);
		feet_btn.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		// The monitor is notified before super.onStart, mirroring onStop, which notifies after
		// super.onStop.
		NBSApplicationStateMonitor.getInstance().activityStarted();
		super.onStart();
	}
			
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The bus button does not search here; it hands planType 0 back to the caller through the
		// result and closes, so the caller shows transit.
		case R.id.bus:
			planType = 0;
			changeButtonBg(v);
			Intent i=new Intent();
			// The literal key equals PARAM_PLAN_TYPE's value, so the caller can read it under
			// either name.
			i.putExtra("planType", planType);
			setResult(RESULT_OK, i);
			finish();
			break;
		case R.id.taxi:
			// Driving and walking update the highlight and rerun the search in place; the listener
			// then redraws and refreshes the summary.
			planType = 1;
			changeButtonBg(v);
			searchButtonProcess(planType);
			break;
		case R.id.feet:
			planType = 2;
			changeButtonBg(v);
			searchButtonProcess(planType);
			break;
		case R.id.bottom:
			// In transit mode the detail strip just closes; otherwise it opens the details screen
			// with -1 and the user's current position, not the end coordinates.
			if(planType == 0){
				finish();
			}else{
				MapLineDetailsActivity.actionStart(this, -1, planType, startPonit, endPonit, latitude, longitude);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 发起路线规划搜索
	 */
	private void searchButtonProcess(int planType) {
		route = null;

		// Driving and walking clear old overlays before the new result is drawn; transit keeps the
		// map because initData has just drawn the cached bus line before this call.
		if(planType != 0){
			mBaidumap.clear();
		}
		PlanNode stNode;
	    // Only the exact literal for the current location uses the current coordinates; any other
	    // text is resolved from the city and place name.
	    if(startPonit.equals("我的位置")) {
	    	stNode = PlanNode.withLocation(new LatLng(latitude, longitude));
        } else {
        	stNode = PlanNode.withCityNameAndPlaceName(currentCity, startPonit);
        }
	      
	    PlanNode enNode;
	    // Both coordinates at zero means none were passed, so the end is searched by name; a real
	    // point at exactly 0,0 would take this branch too.
	    if(endLatitude == 0.0 && endLongitude == 0.0){
	    	enNode = PlanNode.withCityNameAndPlaceName(currentCity, endPonit);
	    } else {
	    	enNode = PlanNode.withLocation(new LatLng(endLatitude, endLongitude));
	    }
		if (planType == 1) {
			mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
		} else if (planType == 0) {
			// The transit option also takes the city, which the driving and walking options here
			// do not receive.
			mSearch.transitSearch((new TransitRoutePlanOption()).from(stNode).city(currentCity).to(enNode));
		} else if (planType == 2) {
			mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(enNode));
		}
	}
	
	/**
	 * 定制RouteOverly
	 */
	private class MyTransitRouteOverlay extends TransitRouteOverlay {

		public MyTransitRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		/**
		 * All three overlay subclasses differ only in their base class and swap the default start
		 * and end markers for the app's dz_qidian and dz_zhongdian drawables.
		 */
		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.dz_qidian);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.dz_zhongdian);
		}
	}

	/**
	 * 定制RouteOverly
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.dz_qidian);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.dz_zhongdian);
		}
	}
	
	/**
	 * 定制RouteOverly
	 */
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.dz_qidian);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.dz_zhongdian);
		}
	}
	
	/**
	 * Registered on mSearch in onCreate; only the driving and walking callbacks act, and the
	 * transit callback is empty.
	 */
	private class RoutePlanResultListener implements OnGetRoutePlanResultListener{

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// A null result or any error code shows the same toast and leaves the map as it was.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(MapNavigationMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// Only the first returned route line is drawn and summarised; routeLine and the
				// element passed to setData are the same object.
				DrivingRouteLine routeLine = result.getRouteLines().get(0);
				MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
				routeOverlay = overlay;
				mBaidumap.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				
				// The summary is cached on the singleton so initData for plan type 1 can show it
				// when this screen is opened again.
				MyDrivingRouteLine myDrivingRouteLine = new MyDrivingRouteLine();
				int lineDuration = routeLine.getDuration();
				// Duration and distance come from the route line as ints and are turned into
				// display strings by secToTime and mToKm.
				String totalDuration = DateUtils.secToTime(lineDuration);
				int lineDistance = routeLine.getDistance();
				String totalDistance = MoUtilites.mToKm(lineDistance);
				myDrivingRouteLine.setDurationTime(totalDuration);
				myDrivingRouteLine.setTotalDistance(totalDistance);
				myDrivingRouteLine.setDrivingRouteLine(routeLine);
				LoginStatusProxy.Factory.getInstance().setMyDrivingRouteLine(myDrivingRouteLine);
				// Sets the same view state as initData's driving case so the screen looks the same
				// whether data came from the cache or a fresh search.
				priceTv.setVisibility(View.VISIBLE);
				bottomRl.setVisibility(View.GONE);
				contentLl.setVisibility(View.GONE);
				valueTv.setText("自驾方案");
				priceTv.setText(myDrivingRouteLine.getDurationTime() + "/"
						+ myDrivingRouteLine.getTotalDistance());
			}
			
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
		}

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(MapNavigationMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// Walking mirrors the driving path: first route only, custom overlay, summary
				// cached via setMyWalkingRouteLine, then the views refreshed.
				WalkingRouteLine routeLine = result.getRouteLines().get(0);
				MyWalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaidumap);
				mBaidumap.setOnMarkerClickListener(overlay);
				routeOverlay = overlay;
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				
				MyWalkingRouteLine myRouteLine = new MyWalkingRouteLine();
				int lineDuration = routeLine.getDuration();
				String totalDuration = DateUtils.secToTime(lineDuration);
				int lineDistance = routeLine.getDistance();
				String totalDistance = MoUtilites.mToKm(lineDistance);
				myRouteLine.setDurationTime(totalDuration);
				myRouteLine.setTotalDistance(totalDistance);
				myRouteLine.setWalkingRouteLine(routeLine);
				LoginStatusProxy.Factory.getInstance().setMyWalkingRouteLine(myRouteLine);
				priceTv.setVisibility(View.VISIBLE);
				bottomRl.setVisibility(View.GONE);
				contentLl.setVisibility(View.GONE);
				valueTv.setText("步行方案");
				priceTv.setText(myRouteLine.getDurationTime() + "/"
						+ myRouteLine.getTotalDistance());
			}
		}
		
	}

	/**
	 * Buttons are matched by view id: tapping taxi gives bus dz_title_bus, taxi dz_title_ncar and
	 * feet dz_title_walk.
	 */
	private void changeButtonBg(View arg0) {

		View[] views = new View[]{bus_btn,taxi_btn,feet_btn};
		int[] view_ids = new int[]{bus_btn.getId(),taxi_btn.getId(),feet_btn.getId()};
		int[] nresources = new int[]{R.drawable.dz_title_nbus, R.drawable.dz_title_ncar,R.drawable.dz_title_nwalk};
		int[] resources = new int[]{R.drawable.dz_title_bus, R.drawable.dz_title_car,R.drawable.dz_title_walk};
		for (int i = 0; i < views.length; i++) {
			if(view_ids[i] == arg0.getId()){
				views[i].setBackgroundResource(nresources[i]);
			}else{
				views[i].setBackgroundResource(resources[i]);
			}
		}
		
	}

	/**
	 * Closes the screen without setting a result.
	 */
	public void onClickLeft(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		 // 释放检索
        mSearch.destroy();
		// MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
		mMapView.onDestroy();
		if(mLocClient != null){
			mLocClient.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The monitor is told after super.onStop, the reverse of onStart's order.
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}

}
