/* Stand-in for the Baidu map SDK (not on Maven Central): a line through points (the route overlays' path). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {

	List<LatLng> points;
	int color;

	Polyline() {
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
