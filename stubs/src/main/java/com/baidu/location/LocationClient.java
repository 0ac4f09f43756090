/* Stand-in for the Baidu location SDK (not on Maven Central): locates from a setting. The fix comes from
 * baidu-location.properties on the class path (keys latitude, longitude, city, address), replaced as a
 * whole by the system properties baidu.location.<key> when any is set. A missing point is geocoded from
 * the address (else the city) over the map stand-in's place table; a missing city or address is
 * reverse-geocoded from the point, and a city the table has gets its spelling ("上海" gives "上海市").
 * start() posts a fix to the main thread at once and then every scan span, read afresh each time. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {

	public static final String SETTINGS = "baidu-location.properties";
	private static final String PROPERTY_PREFIX = "baidu.location.";
	private static final String[] KEYS = {"latitude", "longitude", "city", "address"};

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private BDLocation lastLocation;
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			lastLocation = locate(option.isNeedAddress);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(lastLocation);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/**
	 * The context is ignored. The real client uses it to bind the SDK's location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(locate);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	/** The last fix delivered, null before the first. */
	public BDLocation getLastKnownLocation() {
		return lastLocation;
	}

	private static BDLocation locate(boolean needAddress) {
		Properties settings = settings();
		String city = blankToNull(settings.getProperty("city"));
		String address = blankToNull(settings.getProperty("address"));
		String latitude = blankToNull(settings.getProperty("latitude"));
		String longitude = blankToNull(settings.getProperty("longitude"));
		LatLng point;
		if (latitude != null && longitude != null) {
			point = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
		} else {
			point = PlaceTable.geocode(city, address != null ? address : city);
			if (point == null) {
				// A setting with no point throws here, on the main thread. The real client never
				// throws for a failed fix; it delivers a location whose getLocType() gives an
				// error code.
				throw new IllegalStateException("location setting names no point: " + settings);
			}
		}
		if (!needAddress) {
			return new BDLocation(point.latitude, point.longitude, null, null);
		}
		if (city == null) {
			city = PlaceTable.cityAt(point);
		} else if (PlaceTable.city(city) != null) {
			city = PlaceTable.city(city);
		}
		if (address == null) {
			address = PlaceTable.formatAddress(point);
		}
		return new BDLocation(point.latitude, point.longitude, city, address);
	}

	private static Properties settings() {
		Properties system = new Properties();
		for (String key : KEYS) {
			String value = System.getProperty(PROPERTY_PREFIX + key);
			if (value != null) {
				system.setProperty(key, value);
			}
		}
		if (!system.isEmpty()) {
			return system;
		}
		Properties file = new Properties();
		InputStream in = LocationClient.class.getClassLoader().getResourceAsStream(SETTINGS);
		if (in == null) {
			throw new IllegalStateException(SETTINGS + " is not on the class path");
		}
		try {
			file.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException(SETTINGS + " cannot be read", e);
		}
		return file;
	}

	private static String blankToNull(String s) {
		return s == null || s.trim().length() == 0 ? null : s.trim();
	}
}
