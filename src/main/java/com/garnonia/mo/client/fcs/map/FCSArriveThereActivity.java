/*
 * Plans a bus, driving or walking route between a start and a destination typed into two fields,
 * using the Baidu map search SDK. The sequence is onCreate reading the intent extras, then
 * initViews, InitListener and initdata. As the user types, each text watcher sends a suggestion
 * request, and SuggestionListener fills sugAdapter so showPopup can lay a list under the active
 * field inside rl_dh. searchTrafficLine saves the pair to a per-user history cache and starts the
 * search chosen by planType. RoutePlanResultListener then either opens MyDialog for ambiguous
 * places, whose choice comes back through mHandler, lists transit lines here, or hands the first
 * driving or walking line to LoginStatusProxy and opens MapNavigationMapActivity.
 */
package com.garnonia.mo.client.fcs.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.DateUtils;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoUtilites;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * "我要到"模块 首页
 * <p/>
 * <p>内容：包括前去的定位，路线导航，类型查看
 */
@NBSInstrumented
public class FCSArriveThereActivity extends Activity implements
        View.OnClickListener {
    
    /**
     * Mode buttons in the same order as planType values 0, 1 and 2, which is also the index order
     * used by changeButtonBg.
     */
    private Button bus_btn, taxi_btn, feet_btn;
    /**
     * Their text is both the suggestion keyword and the place name given to PlanNode, so every
     * setText on them also fires a text watcher.
     */
    private EditText start_et, end_et;
    private ImageView change_btn;
    /**
     * result_listview shows transit results and historyList shows past searches; the code keeps
     * one visible and the other gone.
     */
    private ListView result_listview, historyList;
    private BusNavigationAdapter adapter;
    private List<Map<String, Object>> mdata;
    
    private HistoryListAdapter historyAdapter;
    /**
     * Newest first. Each entry maps "start" and "end", plus optional "startPoiLat"/"startPoiLon"
     * and "endPoiLat"/"endPoiLon" as strings. The whole list is written back to the cache under
     * umid after each change.
     */
    private LinkedList<Map<String, String>> historyData;
    
    /**
     * A field's progress bar is shown while a suggestion request for it is pending, and its delete
     * icon is hidden for that time.
     */
    private LinearLayout ll_search_progress_start,ll_search_progress_end;
    private ImageView img_delete_sta,img_delete_end;
    
    /**
     * Holds R.id.start or R.id.end, set by whichever watcher fired last, so the suggestion result
     * knows which field to place the popup under.
     */
    private int is_show_id;
    
    // footerview
    private LinearLayout footerView;
    private static final String END_ADDRESS = "end_address";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String CURRENTCITY = "currentCity";
    /**
     * Message what used by MyDialog to hand a picked address to mHandler; arg1 is 1 for the start
     * and 2 for the end.
     */
    private static final int ADDRESS_ITEM_MSG = 0x66;// 地址item
    /**
     * Starts at 1 to match the taxi button, which initdata draws as selected.
     */
    private int planType = 1;// 0:公交 1:驾车 2:步行
    private MoAsyncTask.Tracker tracker;
    private String endAddress = "";// 目的地的详细地址
    /**
     * Current position from LoginStatusProxy, used only when the start text is the "我的位置" label.
     */
    private double latitude, longitude;// 我的经纬度
    /**
     * Taken from the intent, defaulting to 0.0. When both are 0.0, the destination is searched by
     * name in currentCity instead of by coordinates.
     */
    private double endLatitude, endLongitude;// 我要去的地点的经纬度
    private SuggestionSearch suggestionSearch; // 搜索条件
    /**
     * Cache key for the history list, so each logged-in uid has its own history.
     */
    private String umid; // 点亮id，用来保存历史搜索
    
    /**
     * Root container. The suggestion popup is added to it as a child view, and touches that reach
     * it close the popup.
     */
    private ViewGroup rl_dh;   // 整个界面
    /**
     * Inflated lazily by showPopup and set back to null by dismissPopup, so a later showPopup
     * inflates a fresh view.
     */
    private View history_view;  // 搜索建议显示view
    private ListView mListView;  // 搜索建议显示listview

    /**
     * Request code for MapNavigationMapActivity; onActivityResult only reacts to this code with
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_PLAN_TYPE = 1000;// requestCode

    /**
     * Starts with no extras, so the end field stays empty, the end coordinates stay 0.0 and the
     * city comes from Preferences.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, FCSArriveThereActivity.class);
        context.startActivity(intent);
    }

    /**
     * Gives only a destination name. The coordinates default to 0.0, so the end is searched by
     * that name in the current city.
     */
    public static void actionStart(Context context, String addressName) {
        Intent intent = new Intent(context, FCSArriveThereActivity.class);
        intent.putExtra(END_ADDRESS, addressName);
        context.startActivity(intent);
    }

    /**
     * Gives a name and coordinates but no city, so initdata falls back to the city stored in
     * Preferences.
     */
    public static void actionStart(Context context, String endAddress,
            double latitude, double longitude) {
        Intent intent = new Intent(context, FCSArriveThereActivity.class);
        intent.putExtra(END_ADDRESS, endAddress);
        intent.putExtra(LATITUDE, latitude);
        intent.putExtra(LONGITUDE, longitude);
        context.startActivity(intent);
    }

    /**
     * 从fcs启动我要到页面（传入完整的终点地址、经纬度、城市等）
     *
     * @param context     上下文
     * @param currentCity 当前城市名
     * @param endAddress  终点位置名
     * @param latitude    终点纬度
     * @param longitude   终点经度
     */
    public static void actionStart(Context context, String currentCity, String endAddress,
            double latitude, double longitude) {
        Intent intent = new Intent(context, FCSArriveThereActivity.class);
        intent.putExtra(CURRENTCITY, currentCity);
        intent.putExtra(END_ADDRESS, endAddress);
        intent.putExtra(LATITUDE, latitude);
        intent.putExtra(LONGITUDE, longitude);
        context.startActivity(intent);
    }

    /**
     * Cancels tasks held by the tracker and releases the two SDK search objects that initdata
     * created with newInstance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        tracker.cancellAllInterrupt();
        if(suggestionSearch!=null){
        	suggestionSearch.destroy();
        }
        if(routePlanSearch!=null){
			routePlanSearch.destroy();
        }
    }
    
    /**
     * The order matters. Extras are read before initdata, which puts endAddress into end_et and
     * falls back on Preferences only when no city was passed. Views are found before InitListener
     * attaches listeners to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrive_there);
        tracker = new MoAsyncTask.Tracker();
        currentCity = getIntent().getStringExtra(CURRENTCITY);
        endAddress = getIntent().getStringExtra(END_ADDRESS);
        endLatitude = getIntent().getDoubleExtra(LATITUDE, 0.0);
        endLongitude = getIntent().getDoubleExtra(LONGITUDE, 0.0);
        umid = LoginStatusProxy.Factory.getInstance().getUid();
        initViews();
        InitListener();
        initdata();
    }

    private void initViews() {
        bus_btn = (Button)findViewById(R.id.bus);
        taxi_btn = (Button)findViewById(R.id.taxi);
        feet_btn = (Button)findViewById(R.id.feet);
        change_btn = (ImageView)findViewById(R.id.change);
        start_et = (EditText)findViewById(R.id.start);
        end_et = (EditText)findViewById(R.id.end);
        result_listview = (ListView)findViewById(R.id.listView1);
        historyList = (ListView)findViewById(R.id.history_list);
        ll_search_progress_start = (LinearLayout)findViewById(R.id.ll_search_progress_start);
        ll_search_progress_end = (LinearLayout)findViewById(R.id.ll_search_progress_end);
        img_delete_sta = (ImageView)findViewById(R.id.img_delete_start);
        img_delete_end = (ImageView)findViewById(R.id.img_delete_end);
        rl_dh = (ViewGroup)findViewById(R.id.rl_dh);
        // Consumes every touch reaching the root by returning true. If the popup is attached, the
        // touch closes it and empties the suggestions.
        rl_dh.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if(rl_dh.findViewById(R.id.ll_result) != null){
                    dismissPopup();
                    sugAdapter.clear();
                    sugAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    /**
     * All six clickable views go to onClick; the two lists get their own item listeners below.
     */
    private void InitListener() {
        bus_btn.setOnClickListener(this);
        taxi_btn.setOnClickListener(this);
        feet_btn.setOnClickListener(this);
        change_btn.setOnClickListener(this);
        img_delete_sta.setOnClickListener(this);
        img_delete_end.setOnClickListener(this);
        // 查询结果条目的点击事件
        result_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the suggestion popup is shown, a tap on a result only closes the popup and
                // does not open the details.
                if(rl_dh.findViewById(R.id.ll_result) != null){
                    dismissPopup();
                    sugAdapter.clear();
                    sugAdapter.notifyDataSetChanged();
                }else{
                    // The adapter's items are MyTransitRouteLine objects. The chosen one is left
                    // on LoginStatusProxy for the details screen, which also gets its position,
                    // planType, both texts and the end coordinates.
                    MyTransitRouteLine mtrl = (MyTransitRouteLine)((Adapter)parent
                            .getAdapter()).getItem(position);
                    LoginStatusProxy.Factory.getInstance().setMyTransitRouteLine(
                            mtrl);
                    MapLineDetailsActivity.actionStart(FCSArriveThereActivity.this,
                            position, planType, start_et.getText().toString(),
                            end_et.getText().toString(), endLatitude,
                            endLongitude);
                }
            }
        });

        // 历史记录条目的点击事件
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // Resets the progress bars and delete icons, because setting the texts below fires
                // the watchers, which show the bars again.
                ll_search_progress_start.setVisibility(View.INVISIBLE);
                ll_search_progress_end.setVisibility(View.INVISIBLE);
                img_delete_sta.setVisibility(View.VISIBLE);
                img_delete_end.setVisibility(View.VISIBLE);
                
                if(rl_dh.findViewById(R.id.ll_result) != null){
                    dismissPopup();
                    sugAdapter.clear();
                    sugAdapter.notifyDataSetChanged();
                }else{
                    if (historyData != null) {
                        // The footer is added after the items, so a position below size is a
                        // history entry and position equal to size is the footer. For example,
                        // with 3 entries, positions 0 to 2 are entries and 3 clears the history.
                        if(historyData.size() > arg2){  // 点击某个历史条目
                            Map<String, String> item = historyData.get(arg2);
                            // A field is set only when its text differs, because each setText
                            // fires that field's watcher and sends a suggestion request.
                            if (start_et.getText() != null
                                    && !item.get("start").toString().equals(start_et.getText().toString())) {
                                start_et.setText(item.get("start").toString());
                            }
                            if (end_et.getText() != null
                                    && !item.get("end").toString().equals(end_et.getText().toString())) {
                                end_et.setText(item.get("end").toString());
                            }
                            if (item.get("startPoiLat") != null) {
                                item.get("startPoiLon");
                            }
                            if (item.get("endPoiLat") != null) {
                                item.get("endPoiLon");
                            }
                            // Searches again with the restored pair, which also moves that pair to
                            // the front of the history.
                            searchTrafficLine(true);
                        }else if(historyData.size() == arg2){  // 点击了清空历史信息
                            // Empties the list in place, so the adapter that shares it refreshes,
                            // and saves the empty list under umid.
                            historyData.clear();
                            historyAdapter.notifyDataSetChanged();
                            MoUtilites.saveDataToCache1(FCSArriveThereActivity.this, umid, historyData);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets up location, city, history, adapters, the SDK search objects and, last, the text
     * watchers.
     */
    @SuppressWarnings("unchecked")
    private void initdata() {
        latitude = LoginStatusProxy.Factory.getInstance().getCurrentLatLng().latitude;
        longitude = LoginStatusProxy.Factory.getInstance().getCurrentLatLng().longitude;

        // A city passed in the intent wins; an empty or missing one is replaced by the one stored
        // in Preferences.
        if (TextUtils.isEmpty(currentCity)) {
            currentCity = Preferences.Factory.getInstance(this).getCurrentCity();
        }

        // 设置标题栏按钮
        taxi_btn.setBackgroundResource(R.drawable.dz_title_ncar);

        footerView = (LinearLayout)getLayoutInflater().inflate(
                R.layout.history_footer_lx, null);
        // Set before the watchers are attached at the end of this method, so this text does not
        // send a suggestion request.
        end_et.setText(endAddress);

        // 从缓存中取出历史信息
        historyData = new LinkedList<Map<String, String>>();
        // Any non-empty cached object is treated as a collection of string maps and copied into
        // the fresh LinkedList.
        Object obj = MoUtilites.getDataFromCache(this, umid);
        if (!MoUtilites.isEmpty(obj)) {
            historyData.addAll((Collection<? extends Map<String, String>>)obj);
        }
        historyAdapter = new HistoryListAdapter(this, historyData);
        // The footer is added before setAdapter, which older Android versions require. It is
        // selectable, so taps on it reach the item listener.
        historyList.addFooterView(footerView, null, true);
        historyList.setAdapter(historyAdapter);

        mdata = new ArrayList<Map<String, Object>>();
        adapter = new BusNavigationAdapter(this);
        result_listview.setAdapter(adapter);

        // 代表输入的起点或终点
        sugAdapter = new ArrayAdapter<String>(this,
                R.layout.search_result_item, R.id.textView1);

        // Listeners are set right after creation, before any watcher or click can send a request.
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(new SuggestionListener());

        // 初始化百度地图参数
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(new RoutePlanResultListener());
        
        // Attached last so the texts set earlier in setup stay silent; from here on every edit
        // runs afterTextChanged.
        satrtTextWatcher = new StartTextWatcher();
        endTextWatcher = new EndTextWatcher();
        start_et.addTextChangedListener(satrtTextWatcher);
        end_et.addTextChangedListener(endTextWatcher);
    }

    /**
     * Closes this screen.
     */
    public void onClickLeft(View view) {
        finish();
    }

    /**
     * Hides the keyboard before searching so it does not cover the results.
     */
    public void onClickRight(View view) {
        UiUtilities.hideInputMethod(this);
        searchTrafficLine(false);
    }

    // 查询两个地点间的路线
    private void searchTrafficLine(boolean isSearchByHistory) {
        String start = start_et.getText().toString();
        String end = end_et.getText().toString();
        
        if(TextUtils.isEmpty(start)){
            Toast.makeText(this, "未输入起点", Toast.LENGTH_SHORT).show();
        }else if(!TextUtils.isEmpty(end)){
            // 去掉已有的相同起终点记录
            for (int i = 0; i < historyData.size(); i++) {
                // Entries are matched by joining start and end, for example "A" and "B" give "AB".
                // The loop stops after the first match, so one older copy is removed.
                String result = historyData.get(i).get("start") + historyData.get(i).get("end").toString();
                if (result.equals(start + end)) {
                    historyData.remove(i);
                    break;
                }
            }
            // 想要保存的历史条目
            Map<String, String> newHistory = new HashMap<String, String>();
            newHistory.put("start", start);
            newHistory.put("end", end);
            
            // Coordinates are stored as strings, because history entries are string maps.
            if (startPoint != null) {
                newHistory.put("startPoiLat", "" + startPoint.latitude);
                newHistory.put("startPoiLon", "" + startPoint.longitude);
            }
            if (endPoint != null) {
                newHistory.put("endPoiLat", "" + endPoint.latitude);
                newHistory.put("endPoiLon", "" + endPoint.longitude);
            }
            historyData.addFirst(newHistory);
            historyAdapter.notifyDataSetChanged();
            // 历史记录保存到缓存
            MoUtilites.saveDataToCache1(FCSArriveThereActivity.this, umid, historyData);

            PlanNode stNode;
            // The literal label means the device position; any other text is searched as a place
            // name in currentCity.
            if (start.equals("我的位置")) {
                stNode = PlanNode.withLocation(new LatLng(latitude, longitude));
            } else {
                stNode = PlanNode.withCityNameAndPlaceName(currentCity, start);
            }
            PlanNode enNode;
            if (endLatitude == 0.0 && endLongitude == 0.0) {
                enNode = PlanNode.withCityNameAndPlaceName(currentCity, end);
            } else {
                enNode = PlanNode.withLocation(new LatLng(endLatitude,
                        endLongitude));
            }

            // Transit search needs the city set on the option; driving and walking take only the
            // two nodes. Any other planType sends no request.
            switch (planType) {
                case 0:
                    routePlanSearch.transitSearch((new TransitRoutePlanOption())
                            .from(stNode).city(currentCity).to(enNode));
                    break;
                case 1:
                    routePlanSearch
                            .drivingSearch((new DrivingRoutePlanOption())
                                    .from(stNode).to(enNode));
                    break;
                case 2:
                    routePlanSearch.walkingSearch((new WalkingRoutePlanOption())
                            .from(stNode).to(enNode));
                    break;

                default:
                    break;
            }
            
            // The points are cleared after every search, so a stored point goes into at most one
            // history entry.
            startPoint = null;
            endPoint = null;
        }else{
            Toast.makeText(this, "未输入目的地", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Taxi and feet set the mode, restyle the buttons, search when both fields have text, and show
     * the history list, because their results open another screen. Bus goes through onClickBus.
     */
    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
            case R.id.bus:
                onClickBus(arg0);
                break;
            case R.id.taxi:
                planType = 1;
                changeButtonBg(arg0);
                if (!TextUtils.isEmpty(start_et.getText().toString())
                        && !TextUtils.isEmpty(end_et.getText().toString())) {
                    searchTrafficLine(true);
                }
                
                result_listview.setVisibility(View.GONE);
                historyList.setVisibility(View.VISIBLE);
                break;
            case R.id.feet:
                planType = 2;
                changeButtonBg(arg0);
                if (!TextUtils.isEmpty(start_et.getText().toString())
                        && !TextUtils.isEmpty(end_et.getText().toString())) {
                    searchTrafficLine(true);
                }
                
                result_listview.setVisibility(View.GONE);
                historyList.setVisibility(View.VISIBLE);
                break;
            case R.id.change:
                changeStartAndEnd();
                break;
            // Clearing the start fires StartTextWatcher's empty branch, which closes the popup and
            // empties the suggestions.
            case R.id.img_delete_start:
                start_et.setText("");
                break;
            // Clearing the end does the same through EndTextWatcher, and also swaps the results
            // list back to the history.
            case R.id.img_delete_end:
                end_et.setText("");
                
                result_listview.setVisibility(View.GONE);
                historyList.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Bus mode leaves the lists alone here; the transit result handler shows result_listview when
     * a search succeeds. Also called from onActivityResult.
     */
    private void onClickBus(View arg0) {
        planType = 0;
        changeButtonBg(arg0);
        if (!TextUtils.isEmpty(start_et.getText().toString())
                && !TextUtils.isEmpty(end_et.getText().toString())) {
            searchTrafficLine(true);
        }
    }

    /**
     * The three arrays are parallel by index. For example, clicking feet_btn gives index 2
     * dz_title_nwalk, while bus and taxi get dz_title_bus and dz_title_car.
     */
    private void changeButtonBg(View arg0) {
        View[] views = {
                bus_btn, taxi_btn, feet_btn
        };
        int[] nresources = {
                R.drawable.dz_title_nbus, R.drawable.dz_title_ncar,
                R.drawable.dz_title_nwalk
        };
        int[] resources = {
                R.drawable.dz_title_bus, R.drawable.dz_title_car,
                R.drawable.dz_title_walk
        };

        for (int i = 0; i < views.length; i++) {
            if (views[i] == arg0) {
                views[i].setBackgroundResource(nresources[i]);
            } else {
                views[i].setBackgroundResource(resources[i]);
            }
        }
    }

    /**
     * Swapping the texts fires both watchers, so suggestions are requested for the new values of
     * both fields.
     */
    private void changeStartAndEnd() {
        String start = start_et.getText().toString();
        String end = end_et.getText().toString();
        start_et.setText(end);
        end_et.setText(start);
        if (startPoint != null)
            endPoint = startPoint;
        if (endPoint != null)
            startPoint = endPoint;
    }

    /**
     * Cleared whenever the popup is dismissed by touch, by an emptied field or by a route result.
     */
    private ArrayAdapter<String> sugAdapter = null; // 建议搜索的适配器
    private String currentCity = ""; // 当前城市
    /**
     * These hold the last suggestion picked for each field. A watcher sends no new request when
     * the text equals this value, so picking a suggestion does not reopen the list. Because
     * end_char starts as null, equals is always false for the end until a pick is made.
     */
    private String start_chat = ""; // 中间过程中记录起始输入的值
    private String end_char = null; // 中间过程中记录结束输入的值
    private StartTextWatcher satrtTextWatcher = null;
    private EndTextWatcher endTextWatcher = null;
    private RoutePlanSearch routePlanSearch = null; // 路线搜索
    /**
     * When set, these are copied into the new history entry by searchTrafficLine and then reset to
     * null.
     */
    private LatLng startPoint = null;
    private LatLng endPoint = null;
    
    /**
     * Target field captured by showPopup. The popup's item click reads this field rather than
     * is_show_id, which may change while the list is open.
     */
    private int mViewId;

    /**
     * Each callback first resets the indicators and closes the popup. An ambiguous address then
     * leads to suggestion dialogs and an early return; any other error gives a toast; success
     * hands the route on.
     */
    private class RoutePlanResultListener implements OnGetRoutePlanResultListener{
    	
    	/**
    	 * Hides both progress bars, shows both delete icons and removes the popup if it is
    	 * attached.
    	 */
    	private void setViewStatus(){
    		ll_search_progress_start.setVisibility(View.INVISIBLE);
            ll_search_progress_end.setVisibility(View.INVISIBLE);
            img_delete_sta.setVisibility(View.VISIBLE);
            img_delete_end.setVisibility(View.VISIBLE);
        	if(rl_dh.findViewById(R.id.ll_result) != null){
                dismissPopup();
                sugAdapter.clear();
                sugAdapter.notifyDataSetChanged();
            }
    	}
    	
    	/**
    	 * Checks the end list, then the start list. A null list gives a toast; a list with more
    	 * than one entry opens MyDialog with arg 2 for the end or 1 for the start, which mHandler
    	 * uses to pick the field. A list with exactly one entry shows nothing.
    	 */
    	private void setDrivingAmbiguity(DrivingRouteResult result){
    		// 终点模糊，获取终点建议列表
    		List<PoiInfo> listE = result.getSuggestAddrInfo()
    		        .getSuggestEndNode();
    		if (null == listE) {
    		    Toast.makeText(FCSArriveThereActivity.this, 
    		            "抱歉，未查询到数据", Toast.LENGTH_SHORT).show();
    		}
    		if (null != listE && listE.size() > 1) {
    		    MyDialog mDialog = new MyDialog(FCSArriveThereActivity.this,
    		            R.style.MyDialogStyle_Address, "您要找的终点是:", 
    		            ADDRESS_ITEM_MSG, 2, mHandler, listE);
    		    mDialog.setTitle("您要找的终点是:");
    		    mDialog.show();
    		}
    		// 起点模糊，获取起点建议列表
    		List<PoiInfo> listS = result.getSuggestAddrInfo()
    		        .getSuggestStartNode();
    		if (null == listS) {
    		    Toast.makeText(FCSArriveThereActivity.this, 
    		            "抱歉，未查询到数据", Toast.LENGTH_SHORT).show();
    		}
    		if (null != listS && listS.size() > 1) {
    		    MyDialog mDialog = new MyDialog(FCSArriveThereActivity.this,
    		            R.style.MyDialogStyle_Address, "您要找的起点是:", 
    		            ADDRESS_ITEM_MSG, 1, mHandler, listS);
    		    mDialog.setTitle("您要找的起点是:");
    		    mDialog.show();
    		}
    	}
    	
    	/**
    	 * Same flow as the driving case, reading the suggestions from a transit result.
    	 */
    	private void setTransitAmbiguity(TransitRouteResult result){
    		// 终点模糊，获取终点建议列表
            List<PoiInfo> listE = result.getSuggestAddrInfo()
                    .getSuggestEndNode();
            if (null == listE) {
                Toast.makeText(FCSArriveThereActivity.this, 
                        "抱歉，未查询到数据", Toast.LENGTH_SHORT).show();
            }
            if (null != listE && listE.size() > 1) {
                MyDialog mDialog = new MyDialog(FCSArriveThereActivity.this,
                        R.style.MyDialogStyle_Address, "您要找的终点是:", 
                        ADDRESS_ITEM_MSG, 2, mHandler, listE);
                mDialog.setTitle("您要找的终点是:");
                mDialog.show();
            }
            // 起点模糊，获取起点建议列表
            List<PoiInfo> listS = result.getSuggestAddrInfo()
                    .getSuggestStartNode();
            if (null == listS) {
                Toast.makeText(FCSArriveThereActivity.this, 
                        "抱歉，未查询到数据", Toast.LENGTH_SHORT).show();
            }
            if (null != listS && listS.size() > 1) {
                MyDialog mDialog = new MyDialog(FCSArriveThereActivity.this,
                        R.style.MyDialogStyle_Address, "您要找的起点是:", 
                        ADDRESS_ITEM_MSG, 1, mHandler, listS);
                mDialog.setTitle("您要找的起点是:");
                mDialog.show();
            }
    	}
    	
		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			setViewStatus();
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)
            {
                //起终点或途经点地址有岐义，获取建议查询信息
                setDrivingAmbiguity(result);
                return;
            }
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(FCSArriveThereActivity.this, 
                        "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                mdata.clear();
                setDrivingData(result);
            }
		}

		/**
		 * Uses only the first route line. Its duration and distance are formatted by
		 * DateUtils.secToTime and MoUtilites.mToKm, the line is left on LoginStatusProxy, and the
		 * map screen is started for a result with REQUEST_CODE_PLAN_TYPE.
		 */
		private void setDrivingData(DrivingRouteResult result) {
			DrivingRouteLine lineData = result.getRouteLines().get(0);
            MyDrivingRouteLine mdr = new MyDrivingRouteLine();
            int lineDuration = lineData.getDuration();
            String totalDuration = DateUtils.secToTime(lineDuration);
            int lineDistance = lineData.getDistance();
            String totalDistance = MoUtilites.mToKm(lineDistance);
            mdr.setDurationTime(totalDuration);
            mdr.setTotalDistance(totalDistance);
            mdr.setDrivingRouteLine(lineData);
            LoginStatusProxy.Factory.getInstance().setMyDrivingRouteLine(mdr);
            MapNavigationMapActivity.actionStartForResult(FCSArriveThereActivity.this,
                    REQUEST_CODE_PLAN_TYPE, currentCity, planType, start_et
                            .getText().toString(), end_et
                            .getText().toString(), endLatitude, endLongitude);
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
			setViewStatus();
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)
            {
                //起终点或途经点地址有岐义，获取建议查询信息
                setTransitAmbiguity(result);
                return;
            }
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(FCSArriveThereActivity.this, 
                        "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                List<TransitRouteLine> lineDatas = result.getRouteLines();
                List<MyTransitRouteLine> lineList = new ArrayList<MyTransitRouteLine>();
                for (int i = 0; i < lineDatas.size(); i++) {
                    int lineDistance = lineDatas.get(i).getDistance();
                    String totalDistance = MoUtilites.mToKm(lineDistance);
                    int lineDuration = lineDatas.get(i).getDuration();
                    String totalDuration = DateUtils.secToTime(lineDuration);

                    MyTransitRouteLine myLine = new MyTransitRouteLine();

                    myLine.setDurationTime(totalDuration);
                    myLine.setTotalDistance(totalDistance);

                    // 步行距离
                    int feet = 0;
                    // 公交换乘路线
                    StringBuffer busTitle = new StringBuffer();

                    // Bus and subway steps add their vehicle title followed by "_", and walking
                    // steps add their distance to feet. For example, walk 300, bus "A", walk 200,
                    // subway "B" gives the title "A_B_" and feet 500. Steps of other types are
                    // skipped.
                    List<TransitRouteLine.TransitStep> steps = lineDatas.get(i).getAllStep();
                    for (int j = 0; j < steps.size(); j++) {
                        TransitRouteLine.TransitStep.TransitRouteStepType type = steps.get(j).getStepType();
                        if (type
                                .equals(TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE)) {
                            String title = steps.get(j).getVehicleInfo()
                                    .getTitle();
                            if (!TextUtils.isEmpty(title))
                                busTitle.append(title).append("_");
                        } else if (type
                                .equals(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING)) {
                            int distance = steps.get(j).getDistance();
                            feet += distance;
                        } else if (type
                                .equals(TransitRouteLine.TransitStep.TransitRouteStepType.SUBWAY)) {
                            String title = steps.get(j).getVehicleInfo()
                                    .getTitle();
                            if (!TextUtils.isEmpty(title))
                                busTitle.append(title).append("_");
                        }

                    }

                    myLine.setFeetDistance(MoUtilites.mToKm(feet));
                    // The arrival clock is computed from the line's total duration by
                    // MoUtilites.caculateClock.
                    myLine.setArrivedTime(MoUtilites.caculateClock(lineDuration));
                    myLine.setTitle(busTitle.toString());
                    myLine.setTransitRouteLine(lineDatas.get(i));
                    lineList.add(myLine);
                }
                // Replaces the adapter's data, then shows the results list in place of the
                // history.
                adapter.setData(lineList);
                
                result_listview.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.GONE);
                
            }
		}

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
			setViewStatus();
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)
            {
                //起终点或途经点地址有岐义，获取建议查询信息
                setWalkingAmbiguity(result);
                return;
            }
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(FCSArriveThereActivity.this, 
                        "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                setWalkingData(result);
            }
		}

		/**
		 * Same flow as setDrivingData: first line only, stored on LoginStatusProxy, then the map
		 * screen is started for a result.
		 */
		private void setWalkingData(WalkingRouteResult result) {
			WalkingRouteLine lineData = result.getRouteLines().get(0);
            MyWalkingRouteLine mwr = new MyWalkingRouteLine();
            int lineDuration = lineData.getDuration();
            String totalDuration = DateUtils.secToTime(lineDuration);
            int lineDistance = lineData.getDistance();
            String totalDistance = MoUtilites.mToKm(lineDistance);
            mwr.setDurationTime(totalDuration);
            mwr.setTotalDistance(totalDistance);
            mwr.setWalkingRouteLine(lineData);
            LoginStatusProxy.Factory.getInstance().setMyWalkingRouteLine(mwr);
            MapNavigationMapActivity.actionStartForResult(FCSArriveThereActivity.this,
                    REQUEST_CODE_PLAN_TYPE, currentCity, planType,
                    start_et.getText().toString(), end_et.getText().toString(),
                    endLatitude, endLongitude);
		}

		/**
		 * Same dialog flow as the driving case, reading the suggestions from a walking result.
		 */
		private void setWalkingAmbiguity(WalkingRouteResult result) {
			// 终点模糊，获取终点建议列表
            List<PoiInfo> listE = result.getSuggestAddrInfo()
                    .getSuggestEndNode();
            if (null == listE) {
                Toast.makeText(FCSArriveThereActivity.this, 
                        "抱歉，未查询到数据", Toast.LENGTH_SHORT).show();
            }
            if (null != listE && listE.size() > 1) {
                MyDialog mDialog = new MyDialog(FCSArriveThereActivity.this,
                        R.style.MyDialogStyle_Address, "您要找的终点是:", 
                        ADDRESS_ITEM_MSG, 2, mHandler, listE);
                mDialog.setTitle("您要找的终点是:");
                mDialog.show();
            }
            // 起点模糊，获取起点建议列表
            List<PoiInfo> listS = result.getSuggestAddrInfo()
                    .getSuggestStartNode();
            if (null == listS) {
                Toast.makeText(FCSArriveThereActivity.this, 
                        "抱歉，未查询到数据", Toast.LENGTH_SHORT).show();
            }
            if (null != listS && listS.size() > 1) {
                MyDialog mDialog = new MyDialog(FCSArriveThereActivity.this,
                        R.style.MyDialogStyle_Address, "您要找的起点是:", 
                        ADDRESS_ITEM_MSG, 1, mHandler, listS);
                mDialog.setTitle("您要找的起点是:");
                mDialog.show();
            }
		}
    	
    }

    /**
     * Receives the address picked in MyDialog. arg1 of 1 fills the start field and anything else
     * fills the end. Only the text before the first comma is kept, so "Place,Street" becomes
     * "Place". The new text fires the watcher, which sends a fresh suggestion request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADDRESS_ITEM_MSG:
                    final Object address_infoObj = msg.obj;
                    // The popup is closed and emptied first, so the stale list is not shown while
                    // the new text is handled.
                    if (msg.arg1 == 1 && address_infoObj != null) {
                        sugAdapter.clear();
                        sugAdapter.notifyDataSetChanged();
                        if(rl_dh.findViewById(R.id.ll_result) != null){
                            dismissPopup();
                        }
                        String[] info = address_infoObj.toString().split(",");
                        start_et.setText(info[0]);
                       
                    } else {
                        if (address_infoObj != null) {
                            sugAdapter.clear();
                            sugAdapter.notifyDataSetChanged();
                            if(rl_dh.findViewById(R.id.ll_result) != null){
                                dismissPopup();
                            }
                            String[] info = address_infoObj.toString().split(",");
                            end_et.setText(info[0]);
                        }
                    }
                    break;

            }
        };
    };

    /**
     * 文本框监听事件(起点)
     */
    class StartTextWatcher implements TextWatcher{

        /**
         * Only afterTextChanged does work; the other two callbacks are left empty.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        /**
         * An empty field hides its progress bar and closes the popup. Otherwise a request is sent
         * whenever the text differs from start_chat, and the progress bar is shown only if the
         * text also has non-space characters. For example, after picking "Park", setText("Park")
         * matches start_chat and sends nothing.
         */
        @Override
        public void afterTextChanged(Editable s) {
        	is_show_id = R.id.start;
        	if(s.length() <= 0){
        	    ll_search_progress_start.setVisibility(View.INVISIBLE);
        	    img_delete_sta.setVisibility(View.VISIBLE);
        	    dismissPopup();
        	    sugAdapter.clear();
                sugAdapter.notifyDataSetChanged();
                
        	}else{
        	    if(!s.toString().replace(" ","").trim().equals("") 
        	            && !s.toString().equals(start_chat)){
        	        ll_search_progress_start.setVisibility(View.VISIBLE);
        	        img_delete_sta.setVisibility(View.GONE);
        	    }
        	    if(!s.toString().equals(start_chat)){
        	        suggestionSearch.requestSuggestion((new SuggestionSearchOption())
        	                .keyword(s.toString()).city(currentCity)); 	
        	    }
        	}
        }
    };
    
    /**
     * 文本框监听事件(终点)
     */
    class EndTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        	// Mirrors the start watcher, using end_char and the end field's progress bar and
        	// delete icon.
        	is_show_id = R.id.end;
        	if(s.length() <= 0){
        	    ll_search_progress_end.setVisibility(View.INVISIBLE);
        	    img_delete_end.setVisibility(View.VISIBLE);
        	    
        	    dismissPopup();
        	    sugAdapter.clear();
                sugAdapter.notifyDataSetChanged();
        	}else{
        	    if(!s.toString().replace(" ","").trim().equals("") 
        	            && !s.toString().equals(end_char)){
        	        ll_search_progress_end.setVisibility(View.VISIBLE);
        	        img_delete_end.setVisibility(View.GONE);
        	    }
        	    if(!s.toString().equals(end_char)){
        	        suggestionSearch.requestSuggestion((new SuggestionSearchOption())
                        .keyword(s.toString()).city(currentCity));
        	    }
        	}
        }
        
    };

    /**
     * 对建议搜索返回结果进行处理
     */
    private class SuggestionListener implements OnGetSuggestionResultListener{

		/**
		 * A null result or null list returns early and leaves any progress bar showing. Otherwise
		 * both bars are reset and the adapter is refilled with every non-null key.
		 */
		@Override
		public void onGetSuggestionResult(SuggestionResult res) {
			 if (res == null || res.getAllSuggestions() == null) {
                 return;
             }
             ll_search_progress_start.setVisibility(View.INVISIBLE);
             ll_search_progress_end.setVisibility(View.INVISIBLE);
             img_delete_sta.setVisibility(View.VISIBLE);
             img_delete_end.setVisibility(View.VISIBLE);
             sugAdapter.clear();
             for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
                 if (info.key != null)
                     sugAdapter.add(info.key);
             }
             
             // With no suggestions the popup is removed. showPopup adds a view only when the
             // adapter has items, so nothing reappears.
             if(sugAdapter.getCount() <= 0){
                 dismissPopup();
             }
             
             sugAdapter.notifyDataSetChanged();
             // is_show_id comes from the watcher that sent the last request, so the list lines up
             // with that field.
             showPopup(FCSArriveThereActivity.this, is_show_id);
		}
    }
    
   /* 移除搜索建议列表
    */
    public void dismissPopup() {
        if (history_view != null && rl_dh.findViewById(R.id.ll_result) != null) {
            rl_dh.removeView(history_view); 
            mListView = null;
            history_view = null;
        }
     
    }

    /* 在输入框下方显示搜索建议列表
     */
    public void showPopup(Context context, int view_id) {
        mViewId = view_id;
        if (history_view == null) {
            history_view = LayoutInflater.from(context).inflate(
                    R.layout.history_pop, null);
            mListView = (ListView)history_view.findViewById(R.id.history_pop_list);
            mListView.setAdapter(sugAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    UiUtilities.setVisibilitySafe(ll_search_progress_start, View.INVISIBLE);
                    UiUtilities.setVisibilitySafe(ll_search_progress_end, View.INVISIBLE);
                    // The remembered value is set before setText so the watcher sees equal text
                    // and sends no new request.
                    if (mViewId == R.id.start) {
                        start_chat = "" + sugAdapter.getItem(position);
                        start_et.setText("" + sugAdapter.getItem(position));
                    } else if (mViewId == R.id.end) {
                        end_char = sugAdapter.getItem(position);
                        end_et.setText("" + sugAdapter.getItem(position));
                            
                    }
                    // Only detaches the view; history_view stays set, so the next showPopup reuses
                    // it.
                    if(rl_dh.findViewById(R.id.ll_result) != null){
                        rl_dh.removeView(history_view);
                    }
                }
            });
        }
        sugAdapter.notifyDataSetChanged();
        
        LinearLayout.LayoutParams params = null;
        View ll_dh_input = findViewById(R.id.ll_dh_input);
        View ll_search_input = findViewById(R.id.ll_search_input);
        switch (view_id){
            case R.id.end:
                if (sugAdapter.getCount() > 0) {
                    if(rl_dh.findViewById(R.id.ll_result) != null){
                        rl_dh.removeView(history_view);
                    }
                    params = new LinearLayout.LayoutParams(end_et.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
                    history_view.setLayoutParams(params);
                    // The y is the input block's top plus its height plus the field's top and
                    // height. For example, 100 + 80 + 10 + 40 puts the list at 230, just below the
                    // end field.
                    float x_end = ll_dh_input.getX()+end_et.getX();
                    float y_end = ll_dh_input.getY()+ll_dh_input.getHeight()+end_et.getY()+end_et.getHeight();
                    history_view.setX(x_end);
                    history_view.setY(y_end);
                    rl_dh.addView(history_view);
                }
                break;
            case R.id.start:
                if (sugAdapter.getCount() > 0) {
                    if(rl_dh.findViewById(R.id.ll_result) != null){
                        rl_dh.removeView(history_view);
                    }
                    params = new LinearLayout.LayoutParams(start_et.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
                    history_view.setLayoutParams(params);
                    // The start field's y is taken from ll_search_input rather than ll_dh_input,
                    // so the list sits right under the start field.
                    float x_end = ll_dh_input.getX()+start_et.getX();
                    float y_end = ll_search_input.getY()+start_et.getY()+start_et.getHeight();
                    history_view.setX(x_end);
                    history_view.setY(y_end);
                    rl_dh.addView(history_view);
                }
                break;
        }
    }
    
    /**
     * When the map screen returns RESULT_OK, the returned planType is read and the bus tab is
     * reselected through onClickBus, which searches again if both fields have text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PLAN_TYPE && resultCode == RESULT_OK) {
            planType = data.getIntExtra("planType", 0);
            onClickBus(bus_btn);
        }
    }

    /**
     * Reports each start to the NBS application state monitor; onStop reports the matching stop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        NBSApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped();
    }
}
