/* Stand-in for the Baidu map SDK (not on Maven Central): the address at a point and the places around it. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * No getAddressDetail here, unlike the SDK's result.
 */
public class ReverseGeoCodeResult extends SearchResult {
	LatLng location;
	String address;
	List<PoiInfo> poiList = new ArrayList<PoiInfo>();

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	/** Places within 1 km, nearest first. */
	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
