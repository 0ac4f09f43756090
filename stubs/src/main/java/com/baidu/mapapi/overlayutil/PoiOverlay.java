/* Stand-in for the Baidu map SDK's overlayutil helpers (Baidu demo code, not on Maven Central): markers
 * for the places of a POI search answer; a tap on one calls onPoiClick with its index. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay extends OverlayManager {

	private PoiResult poiResult;

	public PoiOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(PoiResult poiResult) {
		this.poiResult = poiResult;
	}

	public PoiResult getPoiResult() {
		return poiResult;
	}

	@Override
	protected List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (poiResult != null) {
			for (PoiInfo poi : poiResult.getAllPoi()) {
				// Every place gets a plain marker, where the SDK demo skips places without a
				// location, stops at ten and numbers the icons.
				options.add(new MarkerOptions().position(poi.location));
			}
		}
		return options;
	}

	/** Override to act on a tapped place; true when handled. */
	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		int index = added.indexOf(marker);
		return index >= 0 && onPoiClick(index);
	}
}
