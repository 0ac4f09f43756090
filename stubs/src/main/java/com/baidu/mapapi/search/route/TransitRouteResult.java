/* Stand-in for the Baidu map SDK (not on Maven Central): the answer to a transit route request. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteResult extends SearchResult {
	List<TransitRouteLine> lines = new ArrayList<TransitRouteLine>();
	SuggestAddrInfo suggestAddrInfo = new SuggestAddrInfo();

	public List<TransitRouteLine> getRouteLines() {
		return lines;
	}

	public SuggestAddrInfo getSuggestAddrInfo() {
		return suggestAddrInfo;
	}
}
