/*
 * Loads nearby map search results of type "1" one page at a time in a background task and shows
 * them in a pull-to-load list. Each page is added to a held list, which is sorted by distance and
 * then filtered on the device by series, level and distance range. onAttach works out the
 * coordinates, onCreateView sets up the views and onActivityCreated calls loadData. That method
 * either fetches the first page or reuses the held list. Filter values chosen in a selector
 * activity come back through onActivityResult, and search then pushes the filtered list to the
 * adapter and to the optional callback.
 */
package com.garnonia.mo.client.fcs.map;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoUtilites;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.FriendListView;

import java.util.ArrayList;
import java.util.Collections;

public class ZhichangFragment extends Fragment implements
		FriendListView.IXListViewListener {
	private View progressContainer;
	private FriendListView listView;
	private TextView errorView;
	private Activity activity;
	private String geoCity;
	private MapAroundAdapter mapAdapter;
	private FCSMapActivityCallBack callback;

	private View zcfwContainer, zcxlContainer, zcjbContainer;
	private TextView zcfwTv, zcxlTv, zcjbTv;

	/**
	 * Every fetched page is added here and the shown code never clears it. Whether it is empty
	 * decides if loadData starts a fetch or reuses what is held.
	 */
	private ArrayList<MapSearchEntity> zhichangList = new ArrayList<MapSearchEntity>();
	// 经纬度
	private double myLatitude = 0;
	private double myLongitude = 0;
	// 系列、级别筛选条件
	private String xilieCondition = "", jibieCondition = "";
	// 范围
	private int distanceIndex = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// getDouble falls back to 0 when a coordinate extra is missing.
		Bundle bundle = activity.getIntent().getExtras();
		myLatitude = bundle.getDouble("latitude", 0);
		myLongitude = bundle.getDouble("longitude", 0);
		geoCity = bundle.getString("geoCity");
		// A 0,0 pair counts as no position, so the login proxy's current location is used instead.
		// For example, an intent with no latitude or longitude extras takes both values from
		// getCurrentLatLng.
		if (myLongitude == 0 && myLatitude == 0) {
			myLatitude = LoginStatusProxy.Factory.getInstance()
					.getCurrentLatLng().latitude;
			myLongitude = LoginStatusProxy.Factory.getInstance()
					.getCurrentLatLng().longitude;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the work started with the shared tracker, which every LoadMapDataTask is built
		// with.
		tracker.cancellAllInterrupt();
		UiUtilities.onUninstallFragment(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UiUtilities.onInstallFragment(this);
		// Runs after onCreateView, so the progress, error and list views that loadData toggles
		// already exist.
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_pingan_zhichang,
				container, false);
		initViews(rootView);
		setZhichangView(rootView);
		return rootView;
	}

	private void loadData() {
		// With nothing held, show the loading state and request the next page. Otherwise, for
		// example when the view is rebuilt, the whole held list is shown again without filtering.
		if (zhichangList.isEmpty()) {
			UiUtilities.setVisibilitySafe(progressContainer, View.VISIBLE);
			UiUtilities.setVisibilitySafe(errorView, View.GONE);
			UiUtilities.setVisibilitySafe(listView, View.GONE);
			searchZhichangData();
		} else {
			mapAdapter.setData(zhichangList);
			if (callback != null) {
				callback.setSearchData(zhichangList, "");
			}
		}

	}

	private void initViews(View rootView) {
		progressContainer = rootView.findViewById(R.id.progress_container);
		errorView = (TextView) rootView.findViewById(R.id.baner_error_panel);
		listView = (FriendListView) rootView
				.findViewById(R.id.pingan_zhichang_list);
		// Pulling up calls onLoadMore for the next page. Refresh is off and onRefresh does
		// nothing.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		// onAttach runs before onCreateView, so the adapter gets the coordinates already worked
		// out there.
		mapAdapter = new MapAroundAdapter(activity, listView, myLatitude,
				myLongitude);
		mapAdapter.setOnItemClickListener(new MapAroundAdapter.ItemClick() {

			@Override
			public void onClick(View v, int position) {
				ArrayList<MapSearchEntity> mseList = new ArrayList<MapSearchEntity>();
				// The clicked item is wrapped in a one-item list for the map screen.
				mseList.add((MapSearchEntity) mapAdapter.getItem(position));
				FCSMapActivity.actionStart(activity, mseList, true);
			}
		});
		listView.setAdapter(mapAdapter);
	}

	private void setZhichangView(View rootView) {
		zcfwContainer = rootView.findViewById(R.id.zhichang_fanwei_rl);
		zcfwTv = (TextView) rootView.findViewById(R.id.zhichang_fanwei_tv);
		zcfwContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The current label text is passed as the preselected value. The choice comes back
				// to onActivityResult under REQUEST_CODE_FANWEI.
				DataSelectorActivity.actionStartForResult(
						ZhichangFragment.this, REQUEST_CODE_FANWEI,
						getString(R.string.pinganzhichang),
						getString(R.string.fanwei_str), zcfwTv.getText()
								.toString());
			}
		});

		// 系列
		zcxlContainer = rootView.findViewById(R.id.zhichang_xilie_rl);
		zcxlTv = (TextView) rootView.findViewById(R.id.zhichang_xilie_tv);
		zcxlContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DataSelectorActivity.actionStartForResult(
						ZhichangFragment.this, REQUEST_CODE_XILIE,
						getString(R.string.pinganzhichang),
						getString(R.string.xilie_str), zcxlTv.getText()
								.toString());
			}
		});
		// 等级
		zcjbContainer = rootView.findViewById(R.id.zhichang_jibie_rl);
		zcjbTv = (TextView) rootView.findViewById(R.id.zhichang_jibie_tv);
		zcjbContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DataSelectorActivity.actionStartForResult(
						ZhichangFragment.this, REQUEST_CODE_JIBIE,
						getString(R.string.pinganzhichang),
						getString(R.string.jibie_str), zcjbTv.getText()
								.toString());
			}
		});

	}

	private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
	private int pageNum = 0;

	private void searchZhichangData() {
		// The page is incremented before the request, so the first call asks for page "1". On
		// failure onSuccess steps it back, so the next load-more asks for the same page again.
		pageNum++;
		String pageStr = String.valueOf(pageNum);
		LoadMapDataTask mapDataTask = new LoadMapDataTask(activity, tracker,
				geoCity, myLatitude, myLongitude);
		// The first parameter is the search type and the second is the page number, as read in
		// doInBackground.
		mapDataTask.executeParallel("1", pageStr);
	}

	private static final int REQUEST_CODE_FANWEI = 100;
	private static final int REQUEST_CODE_XILIE = 101;
	private static final int REQUEST_CODE_JIBIE = 102;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String value = "";
		String key = "";
		// Without extras, ind stays 0 rather than -1. A RESULT_OK range result then sets
		// distanceIndex to 0, which applies no distance filter.
		int ind = 0;
		if (data != null && data.getExtras() != null) {
			value = data.getExtras().getString("value");
			key = data.getExtras().getString("key");
			ind = data.getExtras().getInt("distanceIndex", -1);
		}

		switch (requestCode) {
		case REQUEST_CODE_FANWEI:
			if (resultCode == Activity.RESULT_OK) {
				if (!TextUtils.isEmpty(value)) {
					zcfwTv.setText(value);
				}
				if (ind != -1) {
					distanceIndex = ind;
				}
			}
			break;
		case REQUEST_CODE_XILIE:
			if (resultCode == Activity.RESULT_OK) {
				if (!TextUtils.isEmpty(value)) {
					zcxlTv.setText(value);
				}
				// A null key keeps the previous condition. An empty key clears it, because an
				// empty condition lets every entry through in search.
				if (key != null) {
					xilieCondition = key;
				}
			}
			break;
		case REQUEST_CODE_JIBIE:
			if (resultCode == Activity.RESULT_OK) {
				if (!TextUtils.isEmpty(value)) {
					zcjbTv.setText(value);
				}
				if (key != null) {
					jibieCondition = key;
				}
			}
			break;
		}
		// Runs for every request and result code, including a cancelled selection, and reapplies
		// the current conditions to the held list.
		search();
	}

	private void search() {
		ArrayList<MapSearchEntity> searchList = new ArrayList<MapSearchEntity>();
		if (zhichangList != null && zhichangList.size() > 0) {
			for (int i = 0; i < zhichangList.size(); i++) {
				MapSearchEntity mse = zhichangList.get(i);
				if (mse != null) {
					// 开始筛选
					String series = mse.getSeries();
					// An entry passes when its series is empty or "null", when no series condition
					// is set, or when the two are equal. For example, with condition "A" an entry
					// with series "B" is dropped and one with no series is kept. Level is checked
					// the same way.
					if (TextUtils.isEmpty(series) || "null".equals(series)
							|| TextUtils.isEmpty(xilieCondition)
							|| (series.equals(xilieCondition))) {
						String level = mse.getLevelType();
						if (TextUtils.isEmpty(level) || "null".equals(level)
								|| TextUtils.isEmpty(jibieCondition)
								|| (level.equals(jibieCondition))) {

							// 按距离范围筛选，距离无法解析时保留
							try {
								// The distance is the metre value that doInBackground stored as a
								// string. If it cannot be parsed, the catch block keeps the entry.
								double distance = Double.parseDouble(mse
										.getDistance());
								// 查找周围：1，0-500米，2，500-1000米，3，1000-2000米，4，2000-5000米，5,5000-10000米
								switch (distanceIndex) {
								case 1:
									// 0-500米
									if (distance < 500) {
										searchList.add(mse);
									}
									break;
								case 2:
									// 500-1000米
									if (distance >= 500 && distance < 1000) {
										searchList.add(mse);
									}
									break;
								case 3:
									// 1000-2000米
									if (distance >= 1000 && distance < 2000) {
										searchList.add(mse);
									}
									break;
								case 4:
									// 2000-5000米
									if (distance >= 2000 && distance < 5000) {
										searchList.add(mse);
									}
									break;
								case 5:
									// 5000-10000米
									if (distance >= 5000 && distance < 10000) {
										searchList.add(mse);
									}
									break;
								// Index 0, or any value outside 1 to 5, keeps every entry that
								// passed the series and level checks.
								default:
									searchList.add(mse);
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
								searchList.add(mse);
							}
						}
					}
				}
			}
		}
		// The adapter and the callback get the same filtered list, and the callback also gets an
		// empty string.
		mapAdapter.setData(searchList);
		if (callback != null) {
			callback.setSearchData(searchList, "");
		}
	}

	public void setCallback(FCSMapActivityCallBack callback) {
		this.callback = callback;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		searchZhichangData();
	}

	/**
	 * Does the network fetch off the UI thread. It holds its own copy of the city and coordinates
	 * from the time it was created.
	 */
	private class LoadMapDataTask extends MoAsyncTask<String, Void, FCSUiData> {
		private Context context;
		private String geoCity;
		private double selfLatitude = 0;
		private double selfLongitude = 0;

		public LoadMapDataTask(Context context, Tracker tracker,
				String geoCity, double selfLatitude, double selfLongitude) {
			super(tracker);
			this.context = context;
			this.geoCity = geoCity;
			this.selfLatitude = selfLatitude;
			this.selfLongitude = selfLongitude;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected FCSUiData doInBackground(String... params) {
			FCSUiData d = new FCSUiData();
			try {
				String type = params[0];
				String page = params[1];
				String searchCity = geoCity;
				// If no city came with the intent, the stored current city is used, cut before the
				// first "市". For example, "X市Y" becomes "X".
				if (TextUtils.isEmpty(searchCity)) {
					String currentCity = Preferences.Factory.getInstance(
							context).getCurrentCity();
					if (!TextUtils.isEmpty(currentCity)) {
						// 去掉“市”及其后的部分
						int cityEnd = currentCity.indexOf("市");
						searchCity = cityEnd >= 0 ? currentCity.substring(0,
								cityEnd) : currentCity;
					} else {
						searchCity = "";
					}
				}
				String latitude = "";
				String longitude = "";
				// For the request, a 0,0 pair is again replaced by the login proxy's location.
				if (selfLatitude == 0 && selfLongitude == 0) {
					LatLng myLatLng = LoginStatusProxy.Factory.getInstance()
							.getCurrentLatLng();
					latitude = String.valueOf(myLatLng.latitude);
					longitude = String.valueOf(myLatLng.longitude);
				} else {
					latitude = String.valueOf(selfLatitude);
					longitude = String.valueOf(selfLongitude);
				}

				MapSearchResult result = MessagingControllerImpl.getInstance(
						context).searchMapDataByPage(searchCity, type, page,
						latitude, longitude);
				// Only code "1" counts as success. Any other code, or any exception such as an
				// entity whose coordinates cannot be parsed, returns null, and onSuccess treats
				// that as a failed page.
				if (result.getCode().equals("1")) {
					ArrayList<MapSearchEntity> list = result.getData();
					for (MapSearchEntity entity : list) {
						// The distance is computed with gps2m from this task's own coordinates to
						// each entity's position and stored as a string for sorting and filtering.
						double calculateLength = MoUtilites.gps2m(selfLatitude,
								selfLongitude, Double.parseDouble(entity
										.getLatitude()), Double
										.parseDouble(entity.getLongitude()));
						entity.setDistance(calculateLength + "");
						entity.setCompanyName(entity.getTitle());
					}
					d.datas = list;
					d.type = type;
					return d;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onSuccess(FCSUiData result) {
			if (context != null) {
				if (result == null) {
					// On failure the page counter goes back, the load-more spinner stops, and the
					// error text replaces the progress view. The list's visibility is left as it
					// was.
					pageNum--;
					listView.stopLoadMore();
					errorView
							.setText(getString(R.string.im_chat_set_error_load));
					UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
					UiUtilities.setVisibilitySafe(progressContainer,
							View.GONE);
				} else {
					if (result.datas.size() == 0) {
						// An empty page means no more data, so pull-to-load is turned off and
						// onLoadMore is not triggered again.
						listView.setPullLoadEnable(false);
					}
					UiUtilities.setVisibilitySafe(progressContainer,
							View.GONE);
					UiUtilities.setVisibilitySafe(listView, View.VISIBLE);
					// This page's results are added to the held list, sorted by distance
					// before the adapter and callback see it.
					zhichangList.addAll(result.datas);
					Collections.sort(zhichangList, FCSUiData.SORT_BY_DISTANCE);
					listView.stopLoadMore();
					// The merged and sorted list goes through the current filters before it is
					// displayed.
					search();
				}
			}
		}

	}
}
