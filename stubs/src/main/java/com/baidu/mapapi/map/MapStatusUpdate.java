/* Stand-in for the Baidu map SDK (not on Maven Central): a change of the map's centre and/or zoom. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
	LatLng target;
	float zoom = Float.NaN;
	LatLngBounds bounds;

	MapStatusUpdate() {
	}
}
