/* Stand-in for the Baidu map SDK's overlayutil helpers (Baidu demo code, not on Maven Central): draws a
 * driving route, its line and its start and terminal markers. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay extends OverlayManager {

	private DrivingRouteLine routeLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine routeLine) {
		this.routeLine = routeLine;
	}

	/** Image of the start marker; null draws a dot. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** Image of the terminal marker; null draws a dot. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	protected List<OverlayOptions> getOverlayOptions() {
		if (routeLine == null) {
			return new ArrayList<OverlayOptions>();
		}
		// Draws only the line and end markers; the SDK's demo helper also puts a marker on each
		// step's entrance.
		return routeOptions(routeLine.getAllStep(), 0xCC2FB26A, getStartMarker(), getTerminalMarker());
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
