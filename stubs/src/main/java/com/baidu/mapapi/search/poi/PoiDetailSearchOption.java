/* Stand-in for the Baidu map SDK (not on Maven Central): a detail request for a place found before. */
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {
	String uid;

	public PoiDetailSearchOption poiUid(String uid) {
		this.uid = uid;
		return this;
	}
}
