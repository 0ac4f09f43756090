/* Stand-in for the Baidu map SDK (not on Maven Central): the places an ambiguous route end can mean;
 * null for an end that was not ambiguous. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class SuggestAddrInfo {
	List<PoiInfo> startNodes;
	List<PoiInfo> endNodes;

	public List<PoiInfo> getSuggestStartNode() {
		return startNodes;
	}

	public List<PoiInfo> getSuggestEndNode() {
		return endNodes;
	}
}
