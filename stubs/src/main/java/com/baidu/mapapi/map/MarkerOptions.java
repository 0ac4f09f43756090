/* Stand-in for the Baidu map SDK (not on Maven Central): describes a marker. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	@Override
	Overlay newOverlay() {
		if (position == null) {
			throw new IllegalArgumentException("marker position not set");
		}
		Marker marker = new Marker();
		marker.position = position;
		marker.icon = icon;
		return marker;
	}
}
