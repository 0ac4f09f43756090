/* Stand-in for the Baidu map SDK (not on Maven Central): the answer to a driving route request. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {
	List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
	SuggestAddrInfo suggestAddrInfo = new SuggestAddrInfo();

	public List<DrivingRouteLine> getRouteLines() {
		return lines;
	}

	public SuggestAddrInfo getSuggestAddrInfo() {
		return suggestAddrInfo;
	}
}
