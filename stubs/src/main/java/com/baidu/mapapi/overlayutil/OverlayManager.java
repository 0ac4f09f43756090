/* Stand-in for the Baidu map SDK's overlayutil helpers (Baidu demo code, not on Maven Central): a group
 * of overlays built from data, added to the map together and fitted into view together. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

	protected final BaiduMap baiduMap;
	/** What addToMap added, in the order of getOverlayOptions. */
	final List<Overlay> added = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	/** The overlays this manager shows, built from its data. */
	protected abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		// Unlike the addToMap of the SDK demo's OverlayManager, which first removes what it added
		// before, this one keeps the old overlays, so a second call draws everything twice and
		// added holds both sets.
		for (OverlayOptions options : getOverlayOptions()) {
			added.add(baiduMap.addOverlay(options));
		}
	}

	/** Centres and zooms the map on what addToMap added; nothing before that. */
	public void zoomToSpan() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Overlay overlay : added) {
			if (overlay instanceof Marker) {
				builder.include(((Marker) overlay).getPosition());
			} else if (overlay instanceof Polyline) {
				for (LatLng point : ((Polyline) overlay).getPoints()) {
					builder.include(point);
				}
			}
		}
		LatLngBounds bounds = builder.build();
		if (bounds != null) {
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
		}
	}

	/** A route: the line through its steps' points, the start marker and the terminal marker. */
	static List<OverlayOptions> routeOptions(List<? extends RouteStep> steps, int color,
			BitmapDescriptor start, BitmapDescriptor terminal) {
		List<LatLng> points = new ArrayList<LatLng>();
		for (RouteStep step : steps) {
			for (LatLng point : step.getWayPoints()) {
				if (points.isEmpty() || points.get(points.size() - 1) != point) {
					points.add(point);
				}
			}
		}
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (points.size() >= 2) {
			options.add(new PolylineOptions().points(points).color(color));
		}
		if (!points.isEmpty()) {
			options.add(new MarkerOptions().position(points.get(0)).icon(start));
			options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(terminal));
		}
		return options;
	}
}
