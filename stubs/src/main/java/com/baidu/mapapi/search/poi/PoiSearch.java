/* Stand-in for the Baidu map SDK (not on Maven Central): keyword search over the stand-in's place table
 * (PlaceTable), 10 places a page, and details by uid. Answers are posted to the main thread, never null. */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {

	private static final int PAGE_SIZE = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Places of the city whose name or address holds the keyword. With none there but some in other
	 * cities the answer is AMBIGUOUS_KEYWORD with those cities; an unknown or empty city searches
	 * every city.
	 */
	public boolean searchInCity(PoiCitySearchOption option) {
		final PoiResult result = new PoiResult();
		String keyword = option.keyword == null ? "" : option.keyword;
		String city = PlaceTable.city(option.city);
		List<PlaceTable.Place> found = PlaceTable.search(city, keyword);
		if (found.isEmpty() && city != null) {
			Map<String, CityInfo> cities = new LinkedHashMap<String, CityInfo>();
			for (PlaceTable.Place p : PlaceTable.search(null, keyword)) {
				CityInfo info = cities.get(p.city);
				if (info == null) {
					info = new CityInfo();
					info.city = p.city;
					cities.put(p.city, info);
				}
				info.num++;
			}
			if (!cities.isEmpty()) {
				result.suggestCities.addAll(cities.values());
				result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
			}
		} else {
			int from = option.pageNum * PAGE_SIZE;
			for (int i = from; i >= 0 && i < found.size() && i < from + PAGE_SIZE; i++) {
				result.pois.add(found.get(i).toPoiInfo());
			}
			if (!result.pois.isEmpty()) {
				result.error = SearchResult.ERRORNO.NO_ERROR;
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		// Always true here, where the SDK returns whether the request could be sent.
		return true;
	}

	public boolean searchPoiDetail(PoiDetailSearchOption option) {
		final PoiDetailResult result = new PoiDetailResult();
		PlaceTable.Place p = option.uid == null ? null : PlaceTable.byUid(option.uid);
		if (p != null) {
			result.name = p.name;
			result.address = p.address;
			result.location = p.location;
			result.error = SearchResult.ERRORNO.NO_ERROR;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiDetailResult(result);
				}
			}
		});
		return true;
	}

	/** Answers not yet delivered are dropped. */
	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
