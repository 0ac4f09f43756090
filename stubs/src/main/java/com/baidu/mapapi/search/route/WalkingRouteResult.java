/* Stand-in for the Baidu map SDK (not on Maven Central): the answer to a walking route request. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteResult extends SearchResult {
	List<WalkingRouteLine> lines = new ArrayList<WalkingRouteLine>();
	SuggestAddrInfo suggestAddrInfo = new SuggestAddrInfo();

	public List<WalkingRouteLine> getRouteLines() {
		return lines;
	}

	public SuggestAddrInfo getSuggestAddrInfo() {
		return suggestAddrInfo;
	}
}
