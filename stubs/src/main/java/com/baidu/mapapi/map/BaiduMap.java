/* Stand-in for the Baidu map SDK (not on Maven Central): the map controller behind a MapView. It keeps
 * the map status (centre, zoom clamped to the set limits), the overlays, the location layer and the info
 * window, and tells the listeners: onMapLoaded once after the view is made; status start/change/finish
 * after each status change (posted to the main thread; changes apply at once, without animation) and
 * during drags; marker and map taps from MapView. */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private LatLng target = new LatLng(39.914700, 116.403900);
	private float zoom = 12f;
	private float minZoom = 3f;
	private float maxZoom = 21f;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private InfoWindow infoWindow;

	private boolean loaded;
	private OnMapLoadedCallback loadedCallback;
	private OnMapClickListener mapClickListener;
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		this.loadedCallback = callback;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.mapClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		this.statusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
		maxZoom = max;
		minZoom = min;
		zoom = clamp(zoom);
		changed();
	}

	public float getMaxZoomLevel() {
		return maxZoom;
	}

	public float getMinZoomLevel() {
		return minZoom;
	}

	public MapStatus getMapStatus() {
		return new MapStatus(target, zoom);
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.bounds != null) {
			fit(update.bounds);
		} else {
			if (update.target != null) {
				target = update.target;
			}
			if (!Float.isNaN(update.zoom)) {
				zoom = clamp(update.zoom);
			}
		}
		changed();
		final MapStatus status = getMapStatus();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (statusListener != null) {
					statusListener.onMapStatusChangeStart(status);
					statusListener.onMapStatusChange(status);
					statusListener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	/**
	 * durationMs is ignored here; the real map animates over that many milliseconds.
	 */
	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		setMapStatus(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		changed();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		changed();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		changed();
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		infoWindow = null;
		view.showInfoWindow(null);
		changed();
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
		view.showInfoWindow(infoWindow);
	}

	// --- used by MapView ---

	LatLng target() {
		return target;
	}

	float zoom() {
		return zoom;
	}

	boolean myLocationShown() {
		return myLocationEnabled && myLocationData != null;
	}

	MyLocationData myLocationData() {
		return myLocationData;
	}

	InfoWindow infoWindow() {
		return infoWindow;
	}

	/** Overlays in drawing order, lowest z-index first. */
	List<Overlay> overlays() {
		List<Overlay> list = new ArrayList<Overlay>(overlays);
		Collections.sort(list, new Comparator<Overlay>() {
			@Override
			public int compare(Overlay a, Overlay b) {
				return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
			}
		});
		return list;
	}

	void changed() {
		view.redraw();
	}

	void loaded() {
		if (!loaded) {
			loaded = true;
			if (loadedCallback != null) {
				loadedCallback.onMapLoaded();
			}
		}
	}

	void dragStarted() {
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(getMapStatus());
		}
	}

	void dragTo(LatLng newTarget) {
		target = newTarget;
		changed();
		if (statusListener != null) {
			statusListener.onMapStatusChange(getMapStatus());
		}
	}

	void dragFinished() {
		if (statusListener != null) {
			statusListener.onMapStatusChangeFinish(getMapStatus());
		}
	}

	/** A tap: the top marker under it, else the map itself. */
	void tapped(Marker marker, LatLng point) {
		if (marker != null) {
			if (markerClickListener != null) {
				markerClickListener.onMarkerClick(marker);
			}
		} else if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	void destroy() {
		handler.removeCallbacksAndMessages(null);
		loadedCallback = null;
		mapClickListener = null;
		statusListener = null;
		markerClickListener = null;
	}

	private float clamp(float z) {
		return Math.max(minZoom, Math.min(maxZoom, z));
	}

	private void fit(LatLngBounds bounds) {
		target = bounds.getCenter();
		double spanX = MapView.worldX(bounds.northeast.longitude, 1) - MapView.worldX(bounds.southwest.longitude, 1);
		double spanY = MapView.worldY(bounds.southwest.latitude, 1) - MapView.worldY(bounds.northeast.latitude, 1);
		if (spanX <= 0 && spanY <= 0) {
			return;
		}
		double fill = Math.min(view.mapWidth() * 0.8 / Math.max(spanX, 1e-12),
				view.mapHeight() * 0.8 / Math.max(spanY, 1e-12));
		zoom = clamp((float) Math.floor(Math.log(fill / view.tileSize()) / Math.log(2)));
	}
}
