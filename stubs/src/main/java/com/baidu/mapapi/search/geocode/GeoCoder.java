/* Stand-in for the Baidu map SDK (not on Maven Central): geocoding and reverse geocoding over the
 * stand-in's place table (PlaceTable). Answers are posted to the main thread, never null. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		result.address = option.address;
		// The table lookup runs on the calling thread, where the SDK's geocoder queries Baidu's
		// service over the network.
		result.location = PlaceTable.geocode(option.city, option.address);
		result.error = result.location != null ? SearchResult.ERRORNO.NO_ERROR
				: SearchResult.ERRORNO.RESULT_NOT_FOUND;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		// Always true here, where the SDK returns whether the request could be sent.
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.location = option.location;
		result.address = option.location == null ? null : PlaceTable.formatAddress(option.location);
		if (result.address != null) {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			for (PlaceTable.Place p : PlaceTable.near(option.location, 1000, 10)) {
				result.poiList.add(p.toPoiInfo());
			}
		} else {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/** Answers not yet delivered are dropped. */
	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
