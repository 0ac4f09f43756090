/* Stand-in for the Baidu map SDK (not on Maven Central): an image pinned at a point, its bottom centre
 * on the point; taps on it go to the map's OnMarkerClickListener. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	LatLng position;
	BitmapDescriptor icon;

	Marker() {
	}

	public LatLng getPosition() {
		return position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		changed();
	}
}
