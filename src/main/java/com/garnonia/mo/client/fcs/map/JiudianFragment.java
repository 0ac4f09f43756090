/*
 * Shows a paged, filterable list of hotels near the user's position and forwards the filtered list
 * to an optional map callback. onAttach picks the coordinates from the activity's intent extras,
 * onCreateView binds the list and the two filter bars, and onActivityCreated starts loadData,
 * which either shows entries already held or fetches the first page. Each page is fetched off the
 * main thread by LoadMapDataTask, appended to jiudianList, re-sorted by distance and passed
 * through search(), which applies the level and distance-band filters and hands the result to the
 * adapter and the callback. Filter choices come back from DataSelectorActivity through
 * onActivityResult and rerun search(), while onLoadMore fetches the next page.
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

/**
 * 酒店fragment
 * 
 */
public class JiudianFragment extends Fragment implements FriendListView.IXListViewListener {
    private View progressContainer; // 加载数据的进度条
    private TextView errorView; // 加载失败
    private FriendListView listView; // 数据列表

    private TextView jdfwTv; // 酒店范围
    private TextView jdxjTv; // 酒店星级

    private View jdfwContainer; // 酒店范围容器
    private View jdxjContainer; // 酒店星级

    private MapAroundAdapter mapAdapter; // 数据适配器
    private Activity activity;
    /**
     * Holds the loaded pages. search() builds a new filtered list and never writes back, so
     * every filter change starts from all loaded entries.
     */
    private ArrayList<MapSearchEntity> jiudianList = new ArrayList<MapSearchEntity>();
    private double myLatitude = 0; // 默认纬度
    private double myLongitude = 0; // 默认经度
    private String geoCity; // 地理位置城市
    /**
     * Request codes let onActivityResult tell which picker answered; the range bar uses 100 and
     * the level bar uses 102.
     */
    private static final int REQUEST_CODE_FANWEI = 100;
    private static final int REQUEST_CODE_XILIE = 101;
    private static final int REQUEST_CODE_JIBIE = 102;
    private String xilieCondition = "";
    private String jibieCondition = "";
    // 搜索距离范围
    // 0-不限 1-500m
    // 2-1000m 3-2000m 4-5000m 5-10000m
    private int distanceIndex = 0;
    /**
     * Shared by every LoadMapDataTask this fragment starts, so onDestroy can stop all of them
     * through one object.
     */
    private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();

    /**
     * Optional; set by the host through setCallback, and while it is null the list is only shown,
     * not forwarded.
     */
    private FCSMapActivityCallBack callback; // 回调函数

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the adapter, the item clicks and the load task, which all need a Context after
        // attach.
        this.activity = activity;
        // 获取附近 输入框地址
        Bundle bundle = activity.getIntent().getExtras();
        // Missing extras read as 0, so no position and a position of exactly 0,0 are treated
        // alike.
        myLatitude = bundle.getDouble("latitude", 0);
        myLongitude = bundle.getDouble("longitude", 0);
        geoCity = bundle.getString("geoCity");
        // Both coordinates at 0 mean no position was passed, so the login proxy's current position
        // is used instead.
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
        // Runs after onCreateView, so the progress views, list and adapter that loadData touches
        // already exist.
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_pingan_jiudian,
                container, false);
        // The adapter built here takes the coordinates set in onAttach, so this must run after
        // attach.
        initViews(view);
        setJiudianView(view);
        return view;
    }

    private void loadData() {
        // 如果数据已经加载过了，重新显示数据
        if (jiudianList.isEmpty()) {
            // 正在加载...
            UiUtilities.setVisibilitySafe(progressContainer, View.VISIBLE);
            UiUtilities.setVisibilitySafe(errorView, View.GONE);
            UiUtilities.setVisibilitySafe(listView, View.GONE);
            searchJiudianData();
        } else {
            mapAdapter.setData(jiudianList);
            if (callback != null) {
                callback.setSearchData(jiudianList, "2");
            }
        }
    }

    /**
     * 初始化界面
     * 
     * @param mRootView
     */
    private void initViews(View mRootView) {
        progressContainer = mRootView.findViewById(R.id.progress_container);
        errorView = (TextView) mRootView.findViewById(R.id.baner_error_panel);

        listView = (FriendListView) mRootView
                .findViewById(R.id.pingan_jiudian_list);
        // Only pull-up paging is used; pull-to-refresh stays off and onRefresh does nothing.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        mapAdapter = new MapAroundAdapter(activity, listView, myLatitude,
                myLongitude);
        mapAdapter.setOnItemClickListener(new MapAroundAdapter.ItemClick() {
            // Opens the map screen with just the tapped entry, read from the adapter so the
            // position refers to the filtered list on display.
            @Override
            public void onClick(View view, int position) {
                ArrayList<MapSearchEntity> mseList = new ArrayList<MapSearchEntity>();
                mseList.add((MapSearchEntity) mapAdapter.getItem(position));
                FCSMapActivity.actionStart(activity, mseList, "2", true);
            }
        });
        listView.setAdapter(mapAdapter);
    }

    /**
     * 酒店数据
     * 
     * @param mRootView
     */
    private void setJiudianView(final View mRootView) {
        // 酒店的搜索栏
        jdfwContainer = mRootView.findViewById(R.id.jiudian_fanwei_rl);
        jdfwTv = (TextView) mRootView.findViewById(R.id.jiudian_fanwei_tv);
        jdfwContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar's current text goes along as the preselected value; the reply arrives in
                // onActivityResult under REQUEST_CODE_FANWEI and sets the label and distanceIndex.
                DataSelectorActivity.actionStartForResult(
                        JiudianFragment.this,
                        REQUEST_CODE_FANWEI,
                        getString(R.string.xieyijiudian),
                        getString(R.string.fanwei_str),
                        jdfwTv.getText().toString());
            }
        });
        jdxjContainer = mRootView.findViewById(R.id.jiudian_jibie_rl);
        jdxjTv = (TextView) mRootView.findViewById(R.id.jiudian_jibie_tv);
        jdxjContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level picker; its reply arrives under REQUEST_CODE_JIBIE and its key becomes
                // jibieCondition.
                DataSelectorActivity.actionStartForResult(
                        JiudianFragment.this,
                        REQUEST_CODE_JIBIE,
                        getString(R.string.xieyijiudian),
                        getString(R.string.xingji_str),
                        jdxjTv.getText().toString());
            }
        });
    }

    /**
     * Last page number requested; it starts at 0, so the first request asks for page 1.
     */
    private int pageNum = 0;

    /**
     * 搜索与我的位置相关的酒店信息
     */
    private void searchJiudianData() {
        // Incremented before the request and decremented by onSuccess on failure, so a failed page
        // is asked for again; with pages 1 and 2 loaded, a failed page 3 leaves pageNum at 2 and
        // the next load requests 3 again.
        pageNum++;
        String page = pageNum + "";
        new LoadMapDataTask(activity, tracker, geoCity, myLatitude, myLongitude)
                .executeParallel("2", page);
    }

    /**
     * Fetches one page in the background, stores each entry's distance from the given coordinates,
     * and delivers the page to onSuccess; a null result stands for any failure, including a
     * response code other than "1".
     */
    private class LoadMapDataTask extends MoAsyncTask<String, Void, FCSUiData> {
        private Context context;
        private String geoCity;
        private double selfLatitude;
        private double selfLongitude;

        public LoadMapDataTask(Context context, MoAsyncTask.Tracker tracker, String geoCity,
                double selfLatitude, double selfLongitude) {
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
            FCSUiData uiData = new FCSUiData();
            try {
                String type = params[0];
                String page = params[1];
                String city;
                // The city from the intent wins; otherwise the saved current city is used, cut at
                // the first 市 so that character and anything after it are dropped, and an empty
                // string if none is saved.
                if (TextUtils.isEmpty(geoCity)) {
                    Preferences pre = Preferences.Factory
                            .getInstance(context);
                    String currentCity = pre.getCurrentCity();
                    if (!TextUtils.isEmpty(currentCity)) {
                        // 去掉末尾的“市”
                        int cityEnd = currentCity.indexOf("市");
                        city = cityEnd >= 0 ? currentCity.substring(0,
                                cityEnd) : currentCity;
                    } else {
                        city = "";
                    }
                } else {
                    city = geoCity;
                }

                String lat;
                String lon;
                // Coordinates of 0,0 mean no position, so the login proxy's current position is
                // sent to the server instead.
                if (selfLatitude == 0 && selfLongitude == 0) {
                    LatLng lanLgn = LoginStatusProxy.Factory.getInstance()
                            .getCurrentLatLng();
                    lat = String.valueOf(lanLgn.latitude);
                    lon = String.valueOf(lanLgn.longitude);
                } else {
                    lat = String.valueOf(selfLatitude);
                    lon = String.valueOf(selfLongitude);
                }
                MapSearchResult result = MessagingControllerImpl
                        .getInstance(context).searchMapDataByPage(city, type,
                                page, lat, lon);
                if (result.getCode().equals("1")) {
                    ArrayList<MapSearchEntity> list = result.getData();
                    for (MapSearchEntity mse : list) {
                        // Distances are stored as strings in meters, which search() and the
                        // adapter parse back into doubles.
                        double myLat = selfLatitude;
                        double myLon = selfLongitude;
                        double otherLat = Double.parseDouble(mse.getLatitude());
                        double otherLon = Double
                                .parseDouble(mse.getLongitude());
                        double distance = MoUtilites.gps2m(myLat, myLon,
                                otherLat, otherLon);
                        mse.setDistance(distance + "");
                        // The title is copied into companyName because the adapter shows
                        // companyName as the row name.
                        mse.setCompanyName(mse.getTitle());
                    }
                    uiData.datas = list;
                    uiData.type = type;
                    return uiData;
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
                    pageNum--;
                    // The error panel is shown but the list is not hidden, so pages already loaded
                    // stay visible.
                    errorView.setText(getString(R.string.im_chat_set_error_load));
                    UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(progressContainer, View.GONE);
                    listView.stopLoadMore();
                } else {
                    // An empty page is taken as the end of the data and turns off further pull-up
                    // loading.
                    if (result.datas.size() == 0) {
                        listView.setPullLoadEnable(false);
                    }
                    UiUtilities.setVisibilitySafe(progressContainer, View.GONE);
                    UiUtilities.setVisibilitySafe(listView, View.VISIBLE);
                    // Each page is appended to the previous list.
                    jiudianList.addAll(result.datas);
                    // Sorting the whole list after each append keeps old and new pages in one
                    // distance order.
                    Collections.sort(jiudianList, FCSUiData.SORT_BY_DISTANCE);
                    listView.stopLoadMore();
                    // Reapplies the current filters so a new page obeys the range and level
                    // already picked.
                    search();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Defaults for a reply without extras; ind is 0 here but -1 when extras exist without
        // distanceIndex, so an OK range reply without extras sets the range to unlimited.
        String name = "";
        String key = "";
        int ind = 0;
        if (data != null && data.getExtras() != null) {
            name = data.getExtras().getString("value");
            key = data.getExtras().getString("key");
            ind = data.getExtras().getInt("distanceIndex", -1);
        }

        switch (requestCode) {
        case REQUEST_CODE_FANWEI:
            if (resultCode == Activity.RESULT_OK) {
                if (!TextUtils.isEmpty(name)) {
                    jdfwTv.setText(name);
                }
                // -1 means the picker sent no distanceIndex, so the previous band is kept.
                if (ind != -1) {
                    distanceIndex = ind;
                }
            }
            break;
        case REQUEST_CODE_JIBIE:
            if (resultCode == Activity.RESULT_OK) {
                if (!TextUtils.isEmpty(name)) {
                    jdxjTv.setText(name);
                }
                // A missing key keeps the previous level condition.
                if (key != null) {
                    jibieCondition = key;
                }
            }
            break;
        }
        // Runs for every request code and result code, including a cancelled picker, which simply
        // reapplies the unchanged filters.
        search();
    }

    /**
     * 搜索结果
     */
    private void search() {
        // A new list is built on each call; the adapter and the callback receive this filtered
        // list, while jiudianList keeps every loaded entry.
        ArrayList<MapSearchEntity> searchList = new ArrayList<MapSearchEntity>();
        if (jiudianList != null && jiudianList.size() > 0) {
            for (int i = 0; i < jiudianList.size(); i++) {
                MapSearchEntity mse = jiudianList.get(i);
                if (mse == null) {
                    continue;
                }

                // 系列
                String xingji = mse.getSeries();
                // An entry whose series is empty or the literal text "null" passes this check, and
                // an empty condition lets every entry through.
                if (!TextUtils.isEmpty(xingji) && !"null".equals(xingji)
                        && !TextUtils.isEmpty(xilieCondition)) {
                    if (!xingji.equals(xilieCondition)) {
                        continue;
                    }
                }

                // 级别
                String levelType = mse.getLevelType();
                // Same rule for level: entries with an empty or "null" levelType pass, and an
                // empty jibieCondition lets every entry through.
                if (!TextUtils.isEmpty(levelType) && !"null".equals(levelType)
                        && !TextUtils.isEmpty(jibieCondition)) {
                    if (!levelType.equals(jibieCondition)) {
                        continue;
                    }
                }

                // 介于某范围段的
                try {
                    // Bands are half-open and do not overlap: an entry at 750 m passes index 2
                    // (500 to under 1000) but is skipped under index 1 or 3; index 0 or any other
                    // value keeps every distance.
                    double meter = Double.parseDouble(mse.getDistance());
                    switch (distanceIndex) {
                    // 0-不限 1-500m
                    case 1:
                        if (meter >= 500) {
                            continue;
                        }
                        break;
                    // 2-1000m
                    case 2:
                        if (meter < 500 || meter >= 1000) {
                            continue;
                        }
                        break;
                    // 3-2000m
                    case 3:
                        if (meter < 1000 || meter >= 2000) {
                            continue;
                        }
                        break;
                    // 4-5000m
                    case 4:
                        if (meter < 2000 || meter >= 5000) {
                            continue;
                        }
                        break;
                    // 5-10000m
                    case 5:
                        if (meter < 5000 || meter >= 10000) {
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
        mapAdapter.setData(searchList);
        if (callback != null) {
            callback.setSearchData(searchList, "2");
        }
    }

    /* ---------- 回调函数 ---------- */
    public void setCallback(FCSMapActivityCallBack callback) {
        // May be set at any time; only later search() or loadData calls forward data to it.
        this.callback = callback;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Fetches the next page number. The result is appended to the current list.
        searchJiudianData();
    }
}
