/*
 * Shows a map screen. Depending on the launch extras, it centers on the device's location, plots a
 * passed list of search results as markers, or geocodes a city plus address and marks that point.
 * onCreate reads the extras, builds the views, sets the starting zoom and center, starts periodic
 * location updates and, when both a city and an address are given, starts a geocode followed by a
 * reverse geocode. Marker drawing waits for onMapLoaded. Marker clicks, POI clicks from the search
 * views and the geocode callback all write the shared destination fields (endAddress, endLatitude,
 * endLongitude, geoCity) and fill the address panel, and the route and arrive-there buttons pass
 * those fields to the next screens.
 */
package com.garnonia.mo.client.fcs.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.ui.BaseWebViewActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class FCSMapActivity extends Activity implements
		FCSMapSearchView.OnQueryTextListener,
		BaiduMap.OnMapLoadedCallback{

	/**
	 * Zoom bounds are handed to setMaxAndMinZoomLevel in initView; the zoom buttons compare
	 * against the bounds the map reports rather than these constants.
	 */
	private static final float MAX_ZOOM_LEVEL = 30f;
	private static final float MIN_ZOOM_LEVEL = 3f;
	private MapView mapView;
	private BaiduMap baiduMap;
	private ImageButton locationBtn;
	private ImageButton reduceBtn;
	private ImageButton plusBtn;
	private View routeLineContainer;
	private View arriveThereContainer;
	private View findPinganContainer;
	private FCSMapSearchView mapSearchView1;
	private FCSMapSearchView mapSearchView2;
	private View bookingContainer;
	private View addressContainer;
	private TextView nameView;
	private TextView addressView;
	private LocationClient locClient;

	/**
	 * Registered with locClient in initLocation; its callbacks update the location layer and, once
	 * per instance, the first-fix state.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared on the first received fix, so the one-time work in onReceiveLocation runs only once
	 * per activity instance.
	 */
	private boolean isFirstLoc = true; // 是否首次定位
	/**
	 * Default center used by initMapStatus, and by setMapOverlay when no list and no geocoded
	 * point exist; static, so every instance shares it.
	 */
	private static double cLat = 22.549383D;
	private static double cLon = 114.066177D;

	/**
	 * Extra keys shared by the actionStart overloads and onCreate; a key an overload does not set
	 * reads back as false or null in onCreate.
	 */
	private static final String FLAG_IS_LIST = "isList";
	private static final String FLAG_IS_GEO = "isGeo";
	private static final String PARAM_DATA_LIST = "datas";
	private static final String PARAM_DATA_TYPE = "type";
	private static final String PARAM_GEO_CITY = "geoCity";
	private static final String PARAM_GEO_ADDRESS = "geoAddress";
	private static final String PARAM_GEO_ADDRESS_NAME = "geoAddressName";

	/**
	 * Null when the launching overload passed no list; setMapOverlay checks for null and empty
	 * before use, and marker z-index values index into it.
	 */
	private List<MapSearchEntity> mseList; // 从上一个Activity传递过来的聚搜地图数据列表

	private boolean isList; // 是否从上一个Activity跳转过来的
	private boolean isGeo;	// 是否根据地址进行定位的
	private String type; // 服务类型
	/**
	 * Created in setMapOverlay and recycled in onDestroy; markers swap between the two icons to
	 * show which one is selected.
	 */
	private BitmapDescriptor normalIcon;// 普通状态的标记
	private BitmapDescriptor highlightIcon; // 点击后的高亮状态的标记的图标
	/**
	 * Rebuilt by addOverlayToMap; marker i carries z-index i, which the click listener relies on
	 * to find its list entry.
	 */
	private List<Marker> markers; // 标记列表

	/**
	 * Destination name handed to FCSArriveThereActivity; written by every onMarkClick overload and
	 * by onPoiClick.
	 */
	private String endAddress = ""; // 目的地地址，保存一下跳往下一个页面
	/**
	 * Starts as the city extra, which may be null, and is overwritten with a clicked entry's city
	 * by the marker handlers; it is passed to FCSFindPinganActivity and FCSArriveThereActivity.
	 */
	private String geoCity = ""; // geo查询所需的城市，被点击后改为第一个点的城市
	private String geoAddress = ""; // 根据地址进行geo查询的地址
	private String geoAddressName = ""; // 根据地址进行geo查询的地址的名称
	private Preferences preferences;

	/**
	 * Zero means no geocode result yet; setMapOverlay tests for nonzero before centering here.
	 */
	private double gLat = 0D; // 计算结果的纬度
	private double gLon = 0D; // 计算结果的经度
	/**
	 * Destination coordinates passed on by the route and arrive-there buttons; they stay 0 until a
	 * marker, POI or geocode result sets them.
	 */
	private double endLatitude = 0D;
	private double endLongitude = 0D;

	/**
	 * Set by the first location fix; it gates the find container's launch of FCSFindPinganActivity
	 * outside list mode.
	 */
	private boolean hasCompleteLocation;

	/**
	 * Created only when both geoCity and geoAddress are non-empty, which is why onDestroy
	 * null-checks it.
	 */
	private GeoCoder geoCoder = null; // 地址编码实例
	private View mapBottomContainer;

	/**
	 * Each overload starts this activity with FLAG_ACTIVITY_SINGLE_TOP, so an instance already at
	 * the top of the stack is reused instead of a new one being created.
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, FCSMapActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * Sets list mode without data; setMapOverlay then centers on the default point.
	 */
	public static void actionStart(Context context, boolean isList) {
		Intent intent = new Intent(context, FCSMapActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(FLAG_IS_LIST, isList);
		context.startActivity(intent);
	}

	/**
	 * The list travels as a Serializable extra, so its elements are serialized along with it.
	 */
	public static void actionStart(Context context,
			ArrayList<MapSearchEntity> mseList, boolean isList) {
		Intent intent = new Intent(context, FCSMapActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(FLAG_IS_LIST, isList);
		intent.putExtra(PARAM_DATA_LIST, mseList);
		context.startActivity(intent);
	}

	/**
	 * A non-empty type makes initView show the booking container.
	 */
	public static void actionStart(Context context,
			ArrayList<MapSearchEntity> mseList, String type, boolean isList) {
		Intent intent = new Intent(context, FCSMapActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(FLAG_IS_LIST, isList);
		intent.putExtra(PARAM_DATA_LIST, mseList);
		intent.putExtra(PARAM_DATA_TYPE, type);
		context.startActivity(intent);
	}

	/**
	 * When city and address are both non-empty, onCreate starts a geocode of the address; the
	 * panel then uses the address as its title.
	 */
	public static void actionStart(Context context,
			ArrayList<MapSearchEntity> mseList, String type, boolean isList,
			boolean isGeo, String city, String address) {
		Intent intent = new Intent(context, FCSMapActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(FLAG_IS_LIST, isList);
		intent.putExtra(FLAG_IS_GEO, isGeo);
		intent.putExtra(PARAM_DATA_LIST, mseList);
		intent.putExtra(PARAM_DATA_TYPE, type);
		intent.putExtra(PARAM_GEO_CITY, city);
		intent.putExtra(PARAM_GEO_ADDRESS, address);
		context.startActivity(intent);
	}

	/**
	 * A non-empty addressName becomes the panel title, and the address moves to the panel's second
	 * line.
	 */
	public static void actionStart(Context context,
			ArrayList<MapSearchEntity> mseList, String type, boolean isList,
			boolean isGeo, String city, String address, String addressName) {
		Intent intent = new Intent(context, FCSMapActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(FLAG_IS_LIST, isList);
		intent.putExtra(FLAG_IS_GEO, isGeo);
		intent.putExtra(PARAM_DATA_LIST, mseList);
		intent.putExtra(PARAM_DATA_TYPE, type);
		intent.putExtra(PARAM_GEO_CITY, city);
		intent.putExtra(PARAM_GEO_ADDRESS, address);
		intent.putExtra(PARAM_GEO_ADDRESS_NAME, addressName);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The SDK is initialized before setContentView because the layout inflates a MapView,
		// which needs an initialized SDK.
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caiku_map);

		preferences = Preferences.Factory.getInstance(this);

		isList = getIntent().getBooleanExtra(FLAG_IS_LIST, false);
		isGeo = getIntent().getBooleanExtra(FLAG_IS_GEO, false);
		// Unchecked cast; the result is null when the extra is absent.
		mseList = (List<MapSearchEntity>) getIntent().getSerializableExtra(PARAM_DATA_LIST);
		type = getIntent().getStringExtra(PARAM_DATA_TYPE);
		geoCity = getIntent().getStringExtra(PARAM_GEO_CITY);
		geoAddress = getIntent().getStringExtra(PARAM_GEO_ADDRESS);
		geoAddressName = getIntent().getStringExtra(PARAM_GEO_ADDRESS_NAME);
		// Order matters: initView assigns baiduMap, and initMapStatus, initLocation and
		// initGeoCoder all use it.
		initView(); // 初始化View
		initMapStatus(); // 初始化地图显示状态信息
		initLocation(); // 初始化地图当前位置
		initGeoCoder();	// 初始化地址转换经纬度
	}

	/*
	 * 初始化地址转换经纬度
	 */
	private void initGeoCoder() {
		// Geocoding is skipped if either value is empty, so the geo flag alone starts no lookup.
		if (!TextUtils.isEmpty(geoCity) && !TextUtils.isEmpty(geoAddress)) {
			geoCoder = GeoCoder.newInstance();
			geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
					// Second step of the chain: the forward result's location is reverse-geocoded
					// to get a formatted address for the panel.
					if (result == null
							|| result.error != SearchResult.ERRORNO.NO_ERROR) {
						Toast.makeText(FCSMapActivity.this, "抱歉，未能找到结果",
								Toast.LENGTH_LONG).show();
						return;
					}else{
						// Clears every overlay, including list markers if setMapOverlay ran first,
						// then places one highlighted marker at the geocoded point.
						baiduMap.clear();
						baiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ss2_lanpao)));
						baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
						// Storing gLat and gLon lets setMapOverlay center here if the map finishes
						// loading after this result arrives.
						gLat = result.getLocation().latitude; // 保存转换后的纬度
						gLon = result.getLocation().longitude; // 保存转换后的经度
						endLatitude = gLat;
						endLongitude = gLon;
						// Title choice example: with addressName empty and address "X", the title
						// is "X" and the second line is the reverse-geocoded address.
						if (!TextUtils.isEmpty(geoAddressName)) {
							onMarkClick(geoAddressName, geoAddress);
						} else {
							onMarkClick(geoAddress, result.getAddress());
						}
						// Replaces any earlier marker listener; after the clear only this marker
						// exists, so any marker click re-shows the same panel.
						baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
							@Override
							public boolean onMarkerClick(Marker arg0) {
								if (!TextUtils.isEmpty(geoAddressName)) {
									onMarkClick(geoAddressName, geoAddress);
								} else {
									onMarkClick(geoAddress, result.getAddress());
								}
								return true;
							}
						});
					}
				}

				@Override
				public void onGetGeoCodeResult(GeoCodeResult result) {
					if (result == null
							|| result.error != SearchResult.ERRORNO.NO_ERROR) {
						Toast.makeText(FCSMapActivity.this, "抱歉，未能找到结果",
								Toast.LENGTH_LONG).show();
						return;
					}else{
						geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(result.getLocation()));
					}
				}
			});
			// Starts the asynchronous chain; both results arrive in the listener above.
			geoCoder.geocode(new GeoCodeOption().city(geoCity).address(geoAddress));
		}
	}

	/*
	 * 根据上一个Activity传递过来的参数在地图上进行标记
	 */
	private void setMapOverlay() {
		// Called from onMapLoaded. The icons are loaded before any branch so that addOverlayToMap
		// and the click listener can use them.
		normalIcon = BitmapDescriptorFactory.fromResource(R.drawable.ss2_hongpao);
		highlightIcon = BitmapDescriptorFactory.fromResource(R.drawable.ss2_lanpao);

		// With neither flag set nothing is drawn, and the first location fix centers the map
		// instead.
		if (isList || isGeo) {
			if (mseList == null || mseList.size() == 0) {
				// Without a list, centers on the geocoded point if it has already arrived,
				// otherwise on the default center. A geocode result that arrives later does its
				// own centering in the reverse callback.
				if (isGeo && gLat != 0 && gLon != 0) {
					LatLng ll = new LatLng(gLat, gLon);
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					baiduMap.animateMapStatus(u, 500);
				} else {
					LatLng ll = new LatLng(cLat, cLon);
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					baiduMap.animateMapStatus(u, 500);
				}
			} else {
				addOverlayToMap();
				baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						// The z-index doubles as the list index set in addOverlayToMap, so a
						// marker with z-index 2 maps to mseList.get(2).
						int index = marker.getZIndex();
						LatLng pos = marker.getPosition();
						endLatitude = pos.latitude;
						endLongitude = pos.longitude;
						onMarkClick(mseList.get(index).getCity(),
								marker.getExtraInfo().getString("name"),
								marker.getExtraInfo().getString("address"));
						// Re-icons every marker: only the clicked one, matched by z-index, gets
						// the highlight, and all others go back to normal.
						for (int i = 0; i < markers.size(); i++) {
							Marker m = markers.get(i);
							int zIndex = m.getZIndex();
							if (index == zIndex) {
								m.setIcon(highlightIcon);// 将选中的Icon设置为高亮状态
							} else {
								m.setIcon(normalIcon);
							}
						}
						return true;
					}
				});
			}
		}
	}

	/**
	 * 地图上添加覆盖物
	 */
	private void addOverlayToMap() {
		// Clears existing overlays first, so repeated calls don't stack markers.
		baiduMap.clear();
		markers = new ArrayList<Marker>();
		for (int i = 0; i < mseList.size(); i++) {
			// The first entry starts highlighted, matching the panel that
			// onMarkClick(mseList.get(0)) fills at the end.
			if(i == 0){ // i为0时，设置高亮状态的图标,并保存index、title和address
				// Coordinates are stored as strings; Double.parseDouble throws on a null or
				// non-numeric value.
				double latitude = Double.parseDouble(mseList.get(i).getLatitude());
				double longitude = Double.parseDouble(mseList.get(i).getLongitude());
				LatLng ll = new LatLng(latitude, longitude);
				OverlayOptions oo = new MarkerOptions()
				.position(ll)
				.icon(highlightIcon);
				// The Bundle carries the title and address so the click listener can read them off
				// the marker.
				Marker m = (Marker) baiduMap.addOverlay(oo);
				Bundle b = new Bundle();
				b.putString("name", mseList.get(i).getTitle());
				b.putString("address", mseList.get(i).getAddress());
				m.setExtraInfo(b);
				// The z-index is set to the list position, which the click listener uses as an
				// index.
				m.setZIndex(i);
				markers.add(m);
			}else{ // i不为0时，设置默认状态的图标,并保存index、title和address
				double latitude = Double.parseDouble(mseList.get(i).getLatitude());
				double longitude = Double.parseDouble(mseList.get(i).getLongitude());
				LatLng ll = new LatLng(latitude, longitude);
				OverlayOptions oo = new MarkerOptions()
				.position(ll)
				.icon(normalIcon);
				Marker m = (Marker) baiduMap.addOverlay(oo);
				Bundle b = new Bundle();
				b.putString("name", mseList.get(i).getTitle());
				b.putString("address", mseList.get(i).getAddress());
				m.setExtraInfo(b);
				m.setZIndex(i);
				markers.add(m);
			}
		}
		/* 将第一个item的中心点作为屏幕中心点并动态设置其名称和地址 */
		double latitude = Double.parseDouble(mseList.get(0).getLatitude());
		double longitude = Double.parseDouble(mseList.get(0).getLongitude());
		LatLng center = new LatLng(latitude, longitude);
		// Centers on the first entry with a 500 ms animation and then selects it, so the panel
		// matches the highlighted marker.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(center);
		baiduMap.animateMapStatus(u, 500);
		onMarkClick(mseList.get(0));
	}

	/**
	 * Host prefix for the booking URL built in initView.
	 */
	private String getCaikuHost() {
		return MoEnvironment.getInstance().getCaikuHost();
	}

	private void initView() {
		// The location button is looked up inside this bottom container; the other views come from
		// the whole layout.
		mapBottomContainer = findViewById(R.id.fcs_map_bottom);
		this.locationBtn = (ImageButton) mapBottomContainer
				.findViewById(R.id.location_btn);
		this.locationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getLocation();
			}
		});
		this.reduceBtn = (ImageButton) findViewById(R.id.reduce_btn);
		this.reduceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reduceMapZoom();
			}
		});
		this.plusBtn = (ImageButton) findViewById(R.id.plus_btn);
		this.plusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plusMapZoom();
			}
		});
		this.findPinganContainer = findViewById(R.id.find_pingan_container);
		this.findPinganContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isList) {
					finish();
				} else if(hasCompleteLocation){ // 定位完毕
					FCSFindPinganActivity.actionStart(FCSMapActivity.this, geoCity, gLat, gLon);
				} else{
					Toast.makeText(FCSMapActivity.this, "正在定位...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		this.routeLineContainer = findViewById(R.id.route_line_container);
		this.routeLineContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The route button passes no city, while the arrive-there button below also passes
				// geoCity.
				FCSArriveThereActivity.actionStart(FCSMapActivity.this, endAddress, endLatitude, endLongitude);
			}
		});
		this.arriveThereContainer = findViewById(R.id.arrive_there_container);
		this.arriveThereContainer
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FCSArriveThereActivity.actionStart(FCSMapActivity.this, geoCity, endAddress, endLatitude, endLongitude);
					}
				});
		this.addressContainer = findViewById(R.id.address_detail_container);
		this.addressContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the panel hides it; marker, POI or geocode results show it again.
				UiUtilities.setVisibilitySafe(addressContainer, View.GONE);
			}
		});
		this.bookingContainer = findViewById(R.id.advance_booking_container);
		this.bookingContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host appears twice: once as the URL prefix, and once inside appHomeUrl for
				// the return page.
				String url = getCaikuHost()
						+ "/fcs/do/travel/GoToWLT?type=hotel&appHomeUrl="
						+ getCaikuHost() + "/fcs/pamo/backFromWLT.html";
				BaseWebViewActivity.actionStart(FCSMapActivity.this, url);
			}
		});
		this.nameView = ((TextView) findViewById(R.id.address_name_tv));
		this.addressView = ((TextView) findViewById(R.id.address_detail_tv));
		this.mapSearchView1 = ((FCSMapSearchView) findViewById(R.id.map_search_view_1));
		this.mapSearchView2 = ((FCSMapSearchView) findViewById(R.id.map_search_view_2));

		final ViewGroup parent = (ViewGroup) findViewById(R.id.parent);

		// List mode uses the second search view and the arrive-there button; plain mode uses the
		// first search view and the route button. Only the visible search view gets this activity
		// as its listener, but both receive the map below.
		if (isList) {
			UiUtilities.setVisibilitySafe(this.mapSearchView1, View.GONE);
			UiUtilities.setVisibilitySafe(this.routeLineContainer, View.GONE);
			UiUtilities.setVisibilitySafe(this.mapSearchView2, View.VISIBLE);
			UiUtilities.setVisibilitySafe(this.arriveThereContainer, View.VISIBLE);
			mapSearchView2.setOnQueryTextListener(this);
			mapSearchView2.setRoot(parent);
		} else {
			UiUtilities.setVisibilitySafe(this.mapSearchView1, View.VISIBLE);
			UiUtilities.setVisibilitySafe(this.routeLineContainer, View.VISIBLE);
			UiUtilities.setVisibilitySafe(this.mapSearchView2, View.GONE);
			UiUtilities.setVisibilitySafe(this.arriveThereContainer, View.GONE);
			mapSearchView1.setOnQueryTextListener(this);
			mapSearchView1.setRoot(parent);
		}
		if (!TextUtils.isEmpty(type)) {
			UiUtilities.setVisibilitySafe(this.bookingContainer, View.VISIBLE);
		} else {
			UiUtilities.setVisibilitySafe(this.bookingContainer, View.GONE);
		}

		mapView = (MapView) findViewById(R.id.bmapView);
		// baiduMap is first assigned here, and every later step in onCreate depends on it.
		baiduMap = mapView.getMap();
		// Marker drawing is deferred until onMapLoaded calls back.
		baiduMap.setOnMapLoadedCallback(this);
		baiduMap.setMaxAndMinZoomLevel(MAX_ZOOM_LEVEL, MIN_ZOOM_LEVEL);
		mapSearchView1.setBaiduMap(baiduMap);
		mapSearchView2.setBaiduMap(baiduMap);
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				// Any map tap, and the start of any pan or zoom, dismisses the search popups and
				// the keyboard.
				updateMapStatus(parent);
			}
		});
		baiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					@Override
					public void onMapStatusChangeStart(MapStatus arg0) {
						updateMapStatus(parent);
					}

					@Override
					public void onMapStatusChangeFinish(MapStatus arg0) {
						// Recomputes both zoom buttons after each gesture or animation ends:
						// reduce is enabled above the minimum, plus is enabled below the maximum,
						// and each is disabled at or past its bound. At zoom 3 with minimum 3,
						// reduce is disabled and plus is enabled.
						float currentZoomLevel = baiduMap.getMapStatus().zoom;
						if (currentZoomLevel > baiduMap.getMinZoomLevel()) {
							UiUtilities.setEnabledSafe(reduceBtn, true);
						} else if (currentZoomLevel == baiduMap
								.getMinZoomLevel()
								|| currentZoomLevel < baiduMap.getMinZoomLevel()) {
							UiUtilities.setEnabledSafe(reduceBtn, false);

						}
						if (currentZoomLevel < baiduMap.getMaxZoomLevel()) {
							UiUtilities.setEnabledSafe(plusBtn, true);
						} else if (currentZoomLevel == baiduMap
								.getMaxZoomLevel()
								|| currentZoomLevel > baiduMap.getMaxZoomLevel()) {
							UiUtilities.setEnabledSafe(plusBtn, false);

						}
					}

					@Override
					public void onMapStatusChange(MapStatus arg0) {

					}
				});
	}

	/**
	 * Recenters on the last fix cached by the location client; does nothing before the first fix.
	 */
	private void getLocation() {
		if (locClient != null) {
			BDLocation location = locClient.getLastKnownLocation();
			if (location != null) {
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				baiduMap.animateMapStatus(u, 500);
			}
		}
	}

	/**
	 * Zoom and center are applied as two immediate updates; the default center is later replaced
	 * by the location or overlay logic.
	 */
	private void initMapStatus() {
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		baiduMap.setMapStatus(msu);
		LatLng ll = new LatLng(cLat, cLon);
		msu = MapStatusUpdateFactory.newLatLng(ll);
		baiduMap.setMapStatus(msu);
	}

	/**
	 * 初始化地图当前位置
	 */
	private void initLocation() {
		// The location layer must be enabled for setMyLocationData in the listener to show a dot.
		baiduMap.setMyLocationEnabled(true);

		// 定位初始化
		locClient = new LocationClient(this);
		locClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// The bd09ll coordinate type lets fixes go straight into LatLng for this map. The 2000 ms
		// scan span means callbacks repeat every 2 s, and setIsNeedAddress makes getCity and
		// getAddrStr available in the callback.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(2000);// 设置发起定位请求的间隔时间为2000ms
		option.setIsNeedAddress(true);
		locClient.setLocOption(option);
		locClient.start();
	}

	protected void plusMapZoom() {
		// The target is one level above the current zoom, computed before the animation; for
		// example, 16 becomes 17. Button states come from that target, and the status listener
		// recomputes them when the animation ends.
		float currentZoomLevel = baiduMap.getMapStatus().zoom + 1;
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(currentZoomLevel);
		baiduMap.animateMapStatus(u);
		if (currentZoomLevel == baiduMap.getMaxZoomLevel()
				|| currentZoomLevel > baiduMap.getMaxZoomLevel()) {
			UiUtilities.setEnabledSafe(plusBtn, false);
		} else {
			UiUtilities.setEnabledSafe(reduceBtn, true);
		}
	}

	protected void reduceMapZoom() {
		// Mirror of plusMapZoom: for example, 16 becomes 15, and reduce is disabled once the
		// target reaches the minimum.
		float currentZoomLevel = baiduMap.getMapStatus().zoom - 1;
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(currentZoomLevel);
		baiduMap.animateMapStatus(u);
		if (currentZoomLevel == baiduMap.getMinZoomLevel()
				|| currentZoomLevel < baiduMap.getMinZoomLevel()) {
			UiUtilities.setEnabledSafe(reduceBtn, false);
		} else {
			UiUtilities.setEnabledSafe(plusBtn, true);
		}
	}

	private void updateMapStatus(ViewGroup parent) {
		// Closes both search views' popups, since either may be showing, and hides the keyboard.
		mapSearchView1.dismissPopView();
		mapSearchView2.dismissPopView();
		UiUtilities.hideInputMethod(this);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public void onQueryCancel() {

	}

	@Override
	public void onFinishActivity() {
		finish();
	}

	@Override
	public void onPoiClick(PoiDetailResult result) {
		// Called with a chosen search result; it sets the destination from the result and shows
		// the panel with arrive-there visible and route hidden.
		setMapCenter(result);
		endLatitude = result.getLocation().latitude;
		endLongitude = result.getLocation().longitude;
		endAddress = result.getName();
		nameView.setText(endAddress);
		addressView.setText(result.getAddress());
		UiUtilities.setVisibilitySafe(addressContainer, View.VISIBLE);
		UiUtilities.setVisibilitySafe(arriveThereContainer, View.VISIBLE);
		UiUtilities.setVisibilitySafe(routeLineContainer, View.GONE);
	}

	/**
	 * The overloads differ in whether they also set geoCity and the coordinates; all three show
	 * the panel and arrive-there and hide the route button.
	 */
	private void onMarkClick(String name, String address){
		endAddress = name;
		nameView.setText(name);
		addressView.setText(address);
		UiUtilities.setVisibilitySafe(addressContainer, View.VISIBLE);
		UiUtilities.setVisibilitySafe(arriveThereContainer, View.VISIBLE);
		UiUtilities.setVisibilitySafe(routeLineContainer, View.GONE);
	}


	private void onMarkClick(String city, String name, String address){
		geoCity = city;
		endAddress = name;
		nameView.setText(name);
		addressView.setText(address);
		UiUtilities.setVisibilitySafe(addressContainer, View.VISIBLE);
		UiUtilities.setVisibilitySafe(arriveThereContainer, View.VISIBLE);
		UiUtilities.setVisibilitySafe(routeLineContainer, View.GONE);
	}

	private void onMarkClick(MapSearchEntity entity){
		// Coordinates are parsed only when both strings are non-empty; otherwise the previous
		// destination coordinates stay.
		if(!TextUtils.isEmpty(entity.getLatitude()) && !TextUtils.isEmpty(entity.getLongitude())){
			endLatitude = Double.parseDouble(entity.getLatitude());
			endLongitude = Double.parseDouble(entity.getLongitude());
		}
		geoCity = entity.getCity();
		endAddress = entity.getTitle();
		nameView.setText(entity.getTitle());
		addressView.setText(mseList.get(0).getAddress());
		UiUtilities.setVisibilitySafe(addressContainer, View.VISIBLE);
		UiUtilities.setVisibilitySafe(arriveThereContainer, View.VISIBLE);
		UiUtilities.setVisibilitySafe(routeLineContainer, View.GONE);
	}

	private void setMapCenter(PoiDetailResult result) {
		LatLng ll = result.getLocation();
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		baiduMap.animateMapStatus(u, 500);
	}

	@Override
	protected void onPause() {
		// The MapView receives pause and resume calls so the map SDK can pause and resume its
		// rendering.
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
		// Teardown runs through the search views, location updates, the location layer and then
		// the map view. mapView is nulled so that a late location callback hits the null check in
		// onReceiveLocation and does nothing.
		mapSearchView1.onDestroy();
		mapSearchView2.onDestroy();
		// 退出时销毁定位
		locClient.stop();
		// 关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		// The icons are still null if the map never loaded, since only setMapOverlay creates them.
		if (normalIcon != null) {
			normalIcon.recycle();
		}

		if (highlightIcon != null) {
			highlightIcon.recycle();
		}
		if(geoCoder != null){
			geoCoder.destroy();
		}
		super.onDestroy();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Runs every 2 s. Each fix moves the location dot with a fixed accuracy of 500 and
			// direction of 100. Only the first fix also recenters, marks location complete and
			// stores the city, address and coordinates in the preferences and login proxy.
			if (location != null && mapView != null) {
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(500)
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();

				baiduMap.setMyLocationData(locData);
				if (isFirstLoc) {
					isFirstLoc = false;
					hasCompleteLocation = true;
					LatLng ll = new LatLng(location.getLatitude(),
							location.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					// In list or geo mode the map stays on its markers instead.
					if (!isList && !isGeo) { // 如果跳转时isList和isGeo均为false,则说明没有数据,跳到当前位置
						baiduMap.animateMapStatus(u, 500);
					}
					preferences.setCurrentCity(location.getCity());
					LoginStatusProxy.Factory.getInstance().setLocationAddress(location.getAddrStr());
					LoginStatusProxy.Factory.getInstance().setCurrentLatLng(ll);
				}
			}
		}

		/**
		 * Left empty, so no POI callback is handled.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	@Override
	public void onMapLoaded() {
		// Markers are drawn only after the map has finished loading.
		setMapOverlay();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports start and stop to the monitoring agent after the super call.
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}

}
