/* Stand-in for the Baidu map SDK (not on Maven Central): a labelled place of the base map. The stand-in's
 * map draws no such labels, so OnMapClickListener.onMapPoiClick is never called. */
package com.baidu.mapapi.map;

public final class MapPoi {

	private MapPoi() {
	}
}
