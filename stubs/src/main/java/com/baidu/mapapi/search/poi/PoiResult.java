/* Stand-in for the Baidu map SDK (not on Maven Central): one page of places found for a keyword, or
 * (AMBIGUOUS_KEYWORD) the other cities that have it. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * No page or total counts here, unlike the SDK's PoiResult.
 */
public class PoiResult extends SearchResult {
	List<PoiInfo> pois = new ArrayList<PoiInfo>();
	List<CityInfo> suggestCities = new ArrayList<CityInfo>();

	public List<PoiInfo> getAllPoi() {
		return pois;
	}

	public List<CityInfo> getSuggestCityList() {
		return suggestCities;
	}
}
