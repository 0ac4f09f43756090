/*
 * A search bar for a Baidu map. Typing refilters local search history through MapSearchAdapter,
 * which reports back through onFilterFinish; that stores the filtered list, shows or hides the
 * drop-down and requests city suggestions, which SuggestionListener hands to the adapter.
 * Submitting by search button, keyboard search key or a tapped row runs a POI search in the
 * current city. PoiSearchResultListener then saves the query, redraws markers and handles marker
 * taps by requesting POI details for the OnQueryTextListener. setRoot and setBaiduMap must be
 * called before the drop-down and map results can appear, and onDestroy releases the search
 * clients and icons.
 */
package com.garnonia.mo.client.fcs.map;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the adapter's filter callback, so each finished history filter triggers a suggestion
 * request.
 */
public class FCSMapSearchView extends LinearLayout implements MapSearchAdapter.FilterCallback{
	//poi检索
	private PoiSearch poiSearch;
	//suggestion检索
    private SuggestionSearch suggestionSearch;
    private EditText editView;
    private View commitView;
    private View listBtn;
    private View backhomeView;
    private View deleteView;
    private ListView listView;
    private View pupView;
    private MapSearchAdapter searchAdapter;
    private OnQueryTextListener queryListener;
    /**
     * Text of the latest submit; saveToRecord reads it later, when the asynchronous POI result
     * arrives.
     */
    private String qureyStr;
    /**
     * Used as the city for both suggestion and POI searches; read once from Preferences in init.
     */
    private String currtentCity ="";
    private BaiduMap baiduMap;
    /**
     * Rebuilt by addOverlayToMap on every successful POI result; the marker click handler walks it
     * to swap icons.
     */
    private List<Marker> markers;
    /**
     * bdl is the icon for unselected markers and bdh the icon for the highlighted one; both are
     * recycled in onDestroy.
     */
    private BitmapDescriptor bdl;
    private BitmapDescriptor bdh;
    private View searchContainer;
    /**
     * Page number sent with every POI search; nothing here changes it, so each search asks for
     * page 0.
     */
    private int loadIndex = 0;
    /**
     * Parent that the drop-down is added to; without it the drop-down is inflated but never
     * attached.
     */
    private ViewGroup root;
    /**
     * Latest filtered history from onFilterFinish; SuggestionListener compares suggestions against
     * its first entry.
     */
    private List<FCSMapUiData> historyList;
    private long accountId;
    
	public FCSMapSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FCSMapSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FCSMapSearchView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Runs from every constructor, before the child views exist, so it sets up only the search
	 * clients, adapter, account and city; view lookups wait for onFinishInflate.
	 */
	private void init(){
		//构建一个设定的标记的缩放比例图片
		bdl = BitmapDescriptorFactory.fromResource(R.drawable.ss2_hongpao);
		bdh = BitmapDescriptorFactory.fromResource(R.drawable.ss2_lanpao);
		//初始化建议查询
		suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(new SuggestionListener());
        //初始化poi检索
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new PoiSearchResultListener());
        
        // The account id scopes the adapter's history and every record saved by saveToRecord.
        accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
        searchAdapter = new MapSearchAdapter(getContext(), accountId);
        searchAdapter.setFilterCallback(this);
        
        currtentCity = Preferences.Factory.getInstance(getContext()).getCurrentCity();
	}
	
	@Override
	protected void onFinishInflate() {
		// Only the list button is null-checked; the other child ids must be present in the layout.
		listBtn = findViewById(R.id.search_list);
		if(listBtn != null){
			listBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(queryListener != null){
						queryListener.onFinishActivity();
					}
				}
			});
		}
		backhomeView = findViewById(R.id.back_home_container);
		backhomeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(queryListener != null){
					queryListener.onFinishActivity();
				}
			}
		});
		deleteView = findViewById(R.id.search_delete);
		deleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editView.setText(null);
			}
		});
		commitView = findViewById(R.id.search_commit);
		commitView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtilities.hideInputMethod(getContext(), getWindowToken());
				onQuerySubmit();
			}
		});
		editView = (EditText)findViewById(R.id.search_edit);
		editView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit toggles the delete button, notifies the listener and refilters. The
				// refilter ends in onFilterFinish, which sends a suggestion request, so every
				// keystroke leads to a suggestion search.
				boolean hasText = s.length() > 0;
				UiUtilities.setVisibilitySafe(deleteView, hasText ? View.VISIBLE : View.INVISIBLE);
				if(queryListener != null){
					queryListener.onQueryTextChange(s.toString());
				}
				searchAdapter.getFilter().filter(s.toString());
			}
		});
		editView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					UiUtilities.hideInputMethod(getContext(), getWindowToken());
					onQuerySubmit();
				}
				// Returns true for every editor action, so non-search actions are consumed as
				// well.
				return true;
			}
		});
		editView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopView();
			}
		});
		searchContainer = findViewById(R.id.map_search_input_container);
	}
	/**
	 * 设置ViewGroup
	 * @param root
	 */
	public void setRoot(ViewGroup root){
		this.root = root;
	}
	public void setBaiduMap(BaiduMap baiduMap){
		this.baiduMap = baiduMap;
	}
	/**关闭下拉列表**/
	public void dismissPopView(){
		if(root != null && pupView != null){
			root.removeView(pupView);
			pupView = null;
		}
	}
	/**显示下拉列表**/
	public void showPopView(){
		// Inflates only when no drop-down exists, so repeated taps on the text field do not stack
		// copies.
		if(pupView == null){
			pupView = LayoutInflater.from(getContext()).inflate(R.layout.map_popview, null,false);
			listView = (ListView)pupView.findViewById(R.id.history_pop_list);
			listView.setAdapter(searchAdapter);
			searchAdapter.getFilter().filter(editView.getText().toString());
			if(root != null){
				// Places the list just under the search container at the same width; for example,
				// a container at y 40 and 48 tall with an 8 margin puts the list at y 96.
				LayoutParams params = new LayoutParams(searchContainer.getWidth(), LayoutParams.WRAP_CONTENT);
				pupView.setLayoutParams(params);
				pupView.setX(searchContainer.getX());
				pupView.setY(searchContainer.getY() + searchContainer.getHeight() + 
						getResources().getDimension(R.dimen.map_drop_down_marging));
				root.addView(pupView);
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// History and suggestion rows resubmit their text through commit, while the
					// cleaner row deletes all history for the account; every row then closes the
					// list and hides the keyboard.
					FCSMapUiData uiData = (FCSMapUiData)((Adapter)parent.getAdapter()).getItem(position);
					switch(uiData.dataType){
					case FCSMapUiData.IS_HISTORY:
						commit(uiData.history.getContent());
						break;
					case FCSMapUiData.IS_SEACHER:
						commit(uiData.searchData.getContent());
						break;
					case FCSMapUiData.IS_CLEANER:
						MapSearchHistory.deleteAll(getContext(), accountId);
						break;
					}
					dismissPopView();
					UiUtilities.hideInputMethod(getContext(), getWindowToken());
				}
			});
		}
	}
	/**
	 * Sets the listener for query and map events.
	 * 
	 * @param listener
	 */
	public void setOnQueryTextListener(OnQueryTextListener listener){
		this.queryListener = listener;
	}
	/**
	 * Blank text does nothing; otherwise the listener is told first, then a POI search runs for
	 * the current city and page.
	 */
	protected void onQuerySubmit() {
		qureyStr = editView.getText().toString();
		if(queryListener != null && !TextUtils.isEmpty(qureyStr)){
			queryListener.onQueryTextSubmit(editView.getText().toString());
		}
        if(!TextUtils.isEmpty(qureyStr)){
        	poiSearch.searchInCity(new PoiCitySearchOption().city(currtentCity).keyword(qureyStr).pageNum(loadIndex));
        }
	}
	public void setQueryHint(int resid){
		editView.setHint(resid);
	}
	/**
	 * setText also fires afterTextChanged, so the adapter refilters and a suggestion request goes
	 * out before the submit runs.
	 */
	public void commit(String text){
		editView.setText(text);
		editView.setSelection(editView.getText().length());
		onQuerySubmit();
	}
	/**
	 * Meant for the host's teardown; the search clients and icons are unusable afterwards.
	 */
	public void onDestroy(){
		if(suggestionSearch != null){
			suggestionSearch.destroy();
		}
		if(poiSearch != null){
			poiSearch.destroy();
		}
		if(bdl != null){
			bdl.recycle();
		}
		if(bdh != null){
			bdh.recycle();
		}
	}
	
	/**
	 * 用于查询输入提示
	 *
	 */
	private class SuggestionListener implements OnGetSuggestionResultListener{
		public void onGetSuggestionResult(SuggestionResult res) {
            // A null result or missing suggestion list leaves the drop-down unchanged.
            if (res == null || res.getAllSuggestions() == null) {
                return;
            }
            UiUtilities.setVisibilitySafe(pupView, View.VISIBLE);
            for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
                // When history is not empty, a suggestion equal to the first history entry is
                // dropped. For example, with "airport" first, suggestions "airport" and "airport
                // hotel" yield only "airport hotel". Empty history or a null key sends every
                // suggestion to the adapter.
                if (info.key != null && !historyList.isEmpty()) {
                	// 只与第一条历史记录比较
                	Iterator<FCSMapUiData> iterator = historyList.iterator();
                	if(iterator.hasNext()){
                		FCSMapUiData history = iterator.next();
                		if(!history.history.getContent().equals(info.key)){
                			FCSSearchData data = new FCSSearchData();
                			data.setAccountId(accountId);
                			data.setContent(info.key);
                			FCSMapUiData uiData = new FCSMapUiData();
                			uiData.dataType = FCSMapUiData.IS_SEACHER;
                			uiData.searchData = data;
                			searchAdapter.setDatas(uiData);
                		}
                	}
                	continue;
                }
                FCSSearchData data = new FCSSearchData();
                data.setAccountId(accountId);
                data.setContent(info.key);
                FCSMapUiData uiData = new FCSMapUiData();
                uiData.dataType = FCSMapUiData.IS_SEACHER;
                uiData.searchData = data;
                searchAdapter.setDatas(uiData);
            }
		}
    }
	/**用于Poi查询结果监听**/
	private class PoiSearchResultListener implements OnGetPoiSearchResultListener{
		public void onGetPoiResult(PoiResult result) {
			//保存记录
			saveToRecord();
            if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Toast.makeText(getContext(), "未找到结果", Toast.LENGTH_LONG).show();
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR && baiduMap != null) {
            	// Removes the previous overlays and markers before the new ones are drawn.
            	baiduMap.clear();
                PoiOverlay overlay = new MyPoiOverlay(baiduMap, result);
                overlay.setData(result);
                // MyPoiOverlay's zoomToSpan also adds the custom markers, so it must follow
                // setData.
                overlay.zoomToSpan();
                //获取查到的第一个点的经纬度,并移动地图到该点
                LatLng ll = result.getAllPoi().get(0).location;
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                baiduMap.setMapStatus(u);
                baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						// addOverlayToMap sets each marker's z-index to its list position, so it
						// maps the marker back to its PoiInfo. Tapping the third marker (z 2)
						// requests details for PoiInfo 2, turns that marker to bdh and all others
						// to bdl.
						int index = marker.getZIndex();
						List<PoiInfo> poiInfoList = overlay.getPoiResult().getAllPoi(); 
						PoiInfo poi = (PoiInfo)poiInfoList.get(index);
						poiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUid(poi.uid));
						for(int i=0;i<markers.size();i++){
							Marker m = markers.get(i);
							int zIndex = m.getZIndex();
							if(index == zIndex){
								m.setIcon(bdh);
							}else{
								m.setIcon(bdl);
							}
						}
						return true;
					}
				});
            } else if(result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD){
                // 当输入关键字在本市找不到，但在其他城市找到时，返回包含该关键字信息的城市列表
                String strInfo = "在";
                // Builds a message that lists the suggested cities, each followed by a comma.
                for (CityInfo cityInfo : result.getSuggestCityList()) {
                    strInfo += cityInfo.city;
                    strInfo += ",";
                }
                strInfo += "找到结果";
                Toast.makeText(getContext(), strInfo, Toast.LENGTH_LONG)
                        .show();
            }
		}
		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
			// A failed detail lookup shows a toast; a successful one is forwarded to the
			// listener's onPoiClick.
			if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(getContext(), "抱歉，未找到结果", Toast.LENGTH_SHORT)
                        .show();
            } else {
            	if(queryListener != null){
            		queryListener.onPoiClick(result);
            	}
            }
		}
    }
	/**
	 * 自定义的overLayer
	 * 
	 */
	private class MyPoiOverlay extends PoiOverlay{
		/**
		 * Kept because addOverlayToMap reads it, separately from the data passed to setData.
		 */
		private PoiResult result;
		public MyPoiOverlay(BaiduMap baiduMap,PoiResult result) {
			super(baiduMap);
			this.result = result;
		}
		public boolean onPoiClick(int index) {
			// A tap on the base overlay's POI also requests that POI's details, the same as a
			// custom marker tap.
			super.onPoiClick(index);
			PoiInfo poi = getPoiResult().getAllPoi().get(index);
			poiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUid(poi.uid));
			return false;
		}
		public void zoomToSpan() {
			super.zoomToSpan();
			addOverlayToMap();
		}
		/**
		 * Replaces the markers list; the first POI gets the highlighted icon bdh, the rest get
		 * bdl, and each z-index equals its position.
		 */
		private void addOverlayToMap(){
			List<PoiInfo> poiInfoList = result.getAllPoi(); 
			markers = new ArrayList<Marker>();
			for(int i=0;i<poiInfoList.size();i++){
				if(i == 0){
					OverlayOptions oo = new MarkerOptions().position(poiInfoList.get(i).location).icon(bdh);
					Marker m = (Marker)baiduMap.addOverlay(oo);
					m.setZIndex(i);
					markers.add(m);
				}else{
					OverlayOptions oo = new MarkerOptions().position(poiInfoList.get(i).location).icon(bdl);
					Marker m = (Marker)baiduMap.addOverlay(oo);
					m.setZIndex(i);
					markers.add(m);
				}
			}
		}
		
	}
	/**
	 * Callbacks for changes to the query text.
	 * 
	 *
	 */
	public interface OnQueryTextListener {
		public void onPoiClick(PoiDetailResult res);
		public boolean onQueryTextSubmit(String query);
		public boolean onQueryTextChange(String newText);
		public void onFinishActivity();
		public void onQueryCancel();
	}

	@Override
	public void onFilterFinish(CharSequence prefix, List<FCSMapUiData> historyList) {
		this.historyList = historyList;
		if(!historyList.isEmpty()){
			UiUtilities.setVisibilitySafe(pupView, View.VISIBLE);
		}else{
			UiUtilities.setVisibilitySafe(pupView, View.GONE);
		}
		suggestionSearch.requestSuggestion(new SuggestionSearchOption()
        										.keyword(prefix.toString())
        										.city(currtentCity));
	}
	/**保存查询记录**/
	private void saveToRecord(){
		// Blank or whitespace-only queries are not saved; saved entries carry the current time as
		// their last modification.
		String query=qureyStr.trim();
		if(!TextUtils.isEmpty(query)){
			MapSearchHistory sh = new MapSearchHistory();
			sh.setAccountId(accountId);
			sh.setContent(query);
			sh.setLastModification(System.currentTimeMillis());
			sh.save(getContext());
		}
	}
}
