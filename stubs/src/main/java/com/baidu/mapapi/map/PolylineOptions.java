/* Stand-in for the Baidu map SDK (not on Maven Central): describes a line through points. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolylineOptions extends OverlayOptions {

	private List<LatLng> points;
	private int color = 0xAA3A6EE8;

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	@Override
	Overlay newOverlay() {
		if (points == null || points.size() < 2) {
			throw new IllegalArgumentException("a polyline needs two points");
		}
		Polyline line = new Polyline();
		line.points = points;
		line.color = color;
		return line;
	}
}
