/*
 * Shows a paged, filterable list of map search results for one category next to a map screen.
 * onActivityCreated calls loadData, which starts LoadMapDataTask for the next page. The task
 * fetches that page in the background and sets each entry's distance; its onSuccess adds the page
 * to yikahuiList, sorts it and calls search. search rebuilds the shown list from yikahuiList using
 * the selector conditions and distanceIndex, then passes it to both the adapter and the optional
 * callback. Selector activities started from the two header rows report back through
 * onActivityResult, which also ends in search.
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

public class YikahuiFragment extends Fragment implements FriendListView.IXListViewListener{
	/**
	 * Request codes passed to DataSelectorActivity and matched again in onActivityResult to tell
	 * which selector answered.
	 */
	private static final int REQUEST_CODE_FANWEI = 100;
	private static final int REQUEST_CODE_XILIE = 101;
	private static final int REQUEST_CODE_JIBIE = 102;
	
	private View progressContainer;
	private Activity activity;
	private FriendListView listView;
	private MapAroundAdapter mapAdapter;

	private TextView errorView;
	/**
	 * Holds every loaded page, unfiltered and sorted by distance; the visible list is always
	 * derived from it by search, so filters can change without refetching.
	 */
	private ArrayList<MapSearchEntity> yikahuiList = new ArrayList<MapSearchEntity>();
	/**
	 * A latitude and longitude pair of 0,0 is treated as "no position given" by onAttach and by
	 * the task.
	 */
	private double myLatitude = 0;
	private double myLongitude = 0;

	/**
	 * Filter values compared with each entry's series and level type; an empty string disables
	 * that filter.
	 */
	private String xilieCondition = "";
	private String jibieCondition = "";
	
	private View ykhfwContainer;
	private TextView ykhfwTv;
	private int distanceIndex = 0; //0全部、1：小于500m，2：500m~1Km,3:1~2Km,4:2~5Km,5:5~10Km
	
	private View ykhlbContainer;
	private TextView ykhlbTv;
	
	/**
	 * Owns the background tasks so onDestroy can cancel any still running.
	 */
	private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
	private FCSMapActivityCallBack callBack;
	private String geoCity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		Bundle extras = activity.getIntent().getExtras();
		myLatitude = extras.getDouble("latitude", 0);
		myLongitude = extras.getDouble("longitude", 0);
		geoCity = extras.getString("geoCity");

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
		tracker.cancellAllInterrupt();
		UiUtilities.onUninstallFragment(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UiUtilities.onInstallFragment(this);
		// Runs after onCreateView, so the views that loadData and the task touch already exist.
		loadData();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.fragment_pingan_yikahui, container, false);
		initViews(v);
		setYikahuiView(v);
		return v;
    }
    
    /**
     * On first creation this shows the spinner and fetches page 1; when the fragment is recreated
     * with entries still held, it only rebinds them.
     */
    private void loadData() {
		if (yikahuiList.isEmpty()) {
			UiUtilities.setVisibilitySafe(progressContainer, View.VISIBLE);
			UiUtilities.setVisibilitySafe(errorView, View.GONE);
			UiUtilities.setVisibilitySafe(listView, View.GONE);
			searchYkhData();
		} else {
			mapAdapter.setData(yikahuiList);
			if (callBack != null) {
				callBack.setSearchData(yikahuiList,"");
			}
		}
	}

	private void initViews(View v) {
		progressContainer = v.findViewById(R.id.progress_container);
		errorView = (TextView) v.findViewById(R.id.baner_error_panel);

		listView = (FriendListView) v.findViewById(R.id.pingan_yikahui_list);
		// Pulling to load more calls onLoadMore, which fetches the next page; pull-to-refresh is
		// off, and onRefresh does nothing.
		listView.setPullLoadEnable(true);  
        listView.setPullRefreshEnable(false);  
        listView.setXListViewListener(this);  
		mapAdapter = new MapAroundAdapter(activity, listView, myLatitude,
				myLongitude);
		// Tapping a row opens the map screen with a one-element list holding only that entry.
		mapAdapter.setOnItemClickListener(new MapAroundAdapter.ItemClick() {

			@Override
			public void onClick(View v, int position) {
				ArrayList<MapSearchEntity> mseList = new ArrayList<MapSearchEntity>();
				mseList.add((MapSearchEntity) mapAdapter.getItem(position));
				FCSMapActivity.actionStart(activity, mseList , true);
			}

		});
		listView.setAdapter(mapAdapter);

	}

	private void setYikahuiView(View v) {
		ykhfwContainer = v.findViewById(R.id.ykh_fanwei_rl);
		ykhfwTv = (TextView) v.findViewById(R.id.ykh_fanwei_tv);
		// The current label is passed to the selector, and its answer arrives in onActivityResult
		// under REQUEST_CODE_FANWEI.
		ykhfwContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataSelectorActivity.actionStartForResult(YikahuiFragment.this,
						REQUEST_CODE_FANWEI, getString(R.string.yikahui),
						getString(R.string.fanwei_str), ykhfwTv.getText()
								.toString());
			}
		});
		
		
		ykhlbContainer = v.findViewById(R.id.ykh_jibie_rl);
		ykhlbTv = (TextView) v.findViewById(R.id.ykh_jibie_tv);
		// This row starts the selector with REQUEST_CODE_XILIE.
		ykhlbContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataSelectorActivity.actionStartForResult(YikahuiFragment.this,
						REQUEST_CODE_XILIE, getString(R.string.yikahui),
						getString(R.string.leibie_str), ykhlbTv.getText()
								.toString());
			}
		});
	}
    /**
     * Number of the last page requested; it is raised before each request and lowered again on
     * failure, so the next attempt asks for the same page.
     */
    private int pageNum = 0;
	private void searchYkhData() {
		// 执行行获取数据
		pageNum++;
		String type = "3";
		String page = String.valueOf(pageNum);
		// Parameters go in the order type, page, which doInBackground reads as params[0] and
		// params[1].
		new LoadMapDataTask(activity, tracker,geoCity,myLatitude,myLongitude).executeParallel(type, page);  
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String value = "";
		String key = "";
		int ind = 0;
		if (data != null && data.getExtras() != null) {
			value = data.getExtras().getString("value");
			key = data.getExtras().getString("key");
			// A missing distanceIndex extra gives -1 and leaves distanceIndex unchanged; when data
			// has no extras, ind stays 0.
			ind = data.getExtras().getInt("distanceIndex", -1);
		}
		switch (requestCode) {
		case REQUEST_CODE_FANWEI:
			if (resultCode == Activity.RESULT_OK) {
				if (!TextUtils.isEmpty(value)) {
					ykhfwTv.setText(value);
				}
				if (ind != -1) {
					distanceIndex = ind;
				}
			}
			break;
		case REQUEST_CODE_JIBIE:
			if (resultCode == Activity.RESULT_OK) {
				if (!TextUtils.isEmpty(value)) {
					ykhlbTv.setText(value);
				}
				if (key != null) {
					jibieCondition = key;
				}
			}
			break;

		
		case REQUEST_CODE_XILIE:
			if (resultCode == Activity.RESULT_OK) {
				if (!TextUtils.isEmpty(value)) {
					ykhlbTv.setText(value);
				}
				if (key != null) {
					jibieCondition = key;
				}
			}
			break;
		}
		// Runs for every request code and result code, including cancelled selections, so the list
		// is rebuilt either way.
		search();
	}

	/**
	 * Builds the visible list from yikahuiList without changing it, keeping the existing sort
	 * order.
	 */
	private void search() {
		ArrayList<MapSearchEntity> searchList = new ArrayList<MapSearchEntity>();
		if (yikahuiList != null && yikahuiList.size() > 0) {
			for (int i = 0; i < yikahuiList.size(); i++) {
				MapSearchEntity mse = yikahuiList.get(i);
				if (mse != null) {
					// entries without series or level are always kept
					String xLabel = mse.getSeries();
					// An entry is dropped only when it has a real label (not empty, not the text
					// "null"), a condition is set, and the two differ.
					if (!TextUtils.isEmpty(xLabel) && !"null".equals(xLabel)
							&& !TextUtils.isEmpty(xilieCondition) && !xLabel
									.equals(xilieCondition)) {
						continue;
					} 
					
					String xLevel = mse.getLevelType();
					if (!TextUtils.isEmpty(xLevel) && !"null".equals(xLevel)
							&& !TextUtils.isEmpty(jibieCondition) && !xLevel
									.equals(jibieCondition)) {
						continue;
					} 
					try {
						String dis = mse.getDistance();
						// Distances are metres. For example, 750 passes with index 2 (500 to 1000)
						// but is skipped with index 3. Index 0 or any unlisted index keeps every
						// distance.
						double distance = Double.parseDouble(dis);
						switch (distanceIndex) {
						case 1:
							if(distance >=500){
								continue;
							}
							break;
						case 2:
							if(distance <500 || distance >=1000){
								continue;
							}
							break;
						case 3:
							if(distance <1000 || distance >=2000){
								continue;
							}
							break;
						case 4:
							if(distance <2000 || distance >=5000){
								continue;
							}
							break;
						case 5:
							if(distance <5000 ||distance >=10000){
								continue;
							}
							break;
						
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					searchList.add(mse);
				}
			}
		}
		mapAdapter.setData(searchList);
		if (callBack != null) {
			callBack.setSearchData(searchList,"");
		}
	}
	
	/**
	 * Fetches one page for the city and position, then sets each entry's distance and name before
	 * results reach the UI.
	 */
	private class LoadMapDataTask extends MoAsyncTask<String, Void, FCSUiData> {

		private Context context;
		private String geoCity;
		private double selfLatitude;
		private double selfLongitude;

		public LoadMapDataTask(Context context, Tracker tracker, String geoCity, double myLatitude, double myLongitude) {
			super(tracker);
			this.context = context;
			this.geoCity = geoCity;
			this.selfLatitude = myLatitude;
			this.selfLongitude = myLongitude;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected FCSUiData doInBackground(String... params) {
			FCSUiData data = new FCSUiData();
			try {
				String type = params[0];
				String page = params[1];
				// 获取当前城市
				String city = "";
				// Uses the city from the launch extras if present; otherwise it uses the stored
				// current city cut before the first "市", so text ending in "市" loses that suffix.
				if(TextUtils.isEmpty(geoCity)) {
					city = Preferences.Factory.getInstance(context)
							.getCurrentCity();
					if (!TextUtils.isEmpty(city)) {
						city = city.indexOf("市") >= 0 ? city.substring(0, city.indexOf("市")) : city;
					} else {
						city = "";
					}
	
				}else {
					city = geoCity;
				}
				String latitude = "";
				String longitude = "";
				// Falls back to the live position when the fragment had none; the values are sent
				// to the server as strings.
				if(selfLatitude == 0 && selfLongitude == 0){
					latitude = LoginStatusProxy.Factory.getInstance().getCurrentLatLng().latitude+"";
					longitude = LoginStatusProxy.Factory.getInstance().getCurrentLatLng().longitude+"";
				}else{
					latitude = String.valueOf(selfLatitude);
					longitude = String.valueOf(selfLongitude);
				}
				MapSearchResult result = MessagingControllerImpl.getInstance(
						context).searchMapDataByPage(city, type, page,
						latitude, longitude);
				// The server marks success with code "1". Any other code, or any exception, makes
				// the task return null, which onSuccess treats as a failed load.
				if (result.getCode().equals("1")) {
					ArrayList<MapSearchEntity> list = result.getData();
					for (MapSearchEntity mapSearchEntity : list) {
						// Distance is recomputed on the client from selfLatitude and
						// selfLongitude, and is stored as a string that search later parses.
						double dis = MoUtilites.gps2m(selfLatitude, selfLongitude,Double.parseDouble(mapSearchEntity.getLatitude()), Double.parseDouble(mapSearchEntity.getLongitude()));
						mapSearchEntity.setDistance(dis+"");
						mapSearchEntity.setCompanyName(mapSearchEntity.getTitle());// 一卡通没有规定返回名字的字段 统一按title处理
					}
					data.datas = list;
					data.type = type;
					return data;
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onSuccess(FCSUiData data) {
			if (context != null) {
				// Null means the fetch failed: the page counter is rolled back and the error
				// banner shows, but already loaded entries stay.
				if (data == null) {
					listView.stopLoadMore();
					pageNum--;
					errorView.setText(getString(R.string.im_chat_set_error_load));
					UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
					UiUtilities.setVisibilitySafe(progressContainer,
							View.GONE);
				} else {
					// An empty page turns off further load-more, because the server has no more
					// results.
					if(data.datas.size() == 0){
						listView.setPullLoadEnable(false);
					}
					UiUtilities.setVisibilitySafe(progressContainer,
							View.GONE);
					UiUtilities.setVisibilitySafe(listView, View.VISIBLE);
					// The page just loaded is added to the list, sorted by distance, and the
					// active filters are applied to what is shown.
					yikahuiList.addAll(data.datas);
					// Sorting the whole list after each append keeps entries from different pages
					// in one global distance order.
					Collections.sort(yikahuiList, FCSUiData.SORT_BY_DISTANCE);
					search();
					listView.stopLoadMore();
				}
			}
		}

	}
	
	/**
	 * The callback receives the same list as the adapter each time loadData or search updates it.
	 */
	public void setCallback(FCSMapActivityCallBack callBack){
		this.callBack = callBack;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		searchYkhData();
	}
}
