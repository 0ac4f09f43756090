/* Stand-in for the Baidu map SDK (not on Maven Central): the stand-in's own place service. Not an SDK
 * class; the geocoder, POI, suggestion and route searches and the location client answer from the
 * rows of baidu-places.csv (class path root; uid,city,district,name,address,latitude,longitude in
 * bd09ll). */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceTable {

	public static final String RESOURCE = "baidu-places.csv";

	/** Metres within which a point is at a place rather than near it. */
	private static final double AT_PLACE = 100;
	/** Metres beyond which a point is not near any place of the table. */
	private static final double COVERED = 50000;

	public static final class Place {
		public final String uid;
		public final String city;
		public final String district;
		public final String name;
		public final String address;
		public final LatLng location;

		Place(String uid, String city, String district, String name, String address, LatLng location) {
			this.uid = uid;
			this.city = city;
			this.district = district;
			this.name = name;
			this.address = address;
			this.location = location;
		}

		boolean isCityCentre() {
			return name.equals(city);
		}

		public PoiInfo toPoiInfo() {
			PoiInfo info = new PoiInfo();
			info.uid = uid;
			info.name = name;
			info.address = address;
			info.city = city;
			info.location = location;
			return info;
		}
	}

	private static List<Place> places;

	private PlaceTable() {
	}

	public static synchronized List<Place> all() {
		if (places == null) {
			places = load();
		}
		return places;
	}

	private static List<Place> load() {
		InputStream in = PlaceTable.class.getClassLoader().getResourceAsStream(RESOURCE);
		if (in == null) {
			throw new IllegalStateException(RESOURCE + " is not on the class path");
		}
		List<Place> list = new ArrayList<Place>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split(",");
				if (f.length != 7) {
					throw new IllegalStateException(RESOURCE + ": bad row " + line);
				}
				list.add(new Place(f[0], f[1], f[2], f[3], f[4],
						new LatLng(Double.parseDouble(f[5]), Double.parseDouble(f[6]))));
			}
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException(RESOURCE + " cannot be read", e);
		}
		return Collections.unmodifiableList(list);
	}

	public static Place byUid(String uid) {
		for (Place p : all()) {
			if (p.uid.equals(uid)) {
				return p;
			}
		}
		return null;
	}

	/** The table's spelling of a city ("深圳" and "深圳市" give "深圳市"), or null when it has no such city. */
	public static String city(String city) {
		if (city == null || city.trim().length() == 0) {
			return null;
		}
		city = city.trim();
		for (Place p : all()) {
			if (p.city.equals(city) || p.city.equals(city + "市")) {
				return p.city;
			}
		}
		return null;
	}

	/** The centre row of a table city (see city(String)). */
	public static LatLng cityCentre(String city) {
		for (Place p : all()) {
			if (p.city.equals(city) && p.isCityCentre()) {
				return p.location;
			}
		}
		return null;
	}

	/** Places of the city (every city for null) whose name or address contains the keyword. */
	public static List<Place> search(String city, String keyword) {
		List<Place> list = new ArrayList<Place>();
		String k = keyword.trim().toLowerCase();
		if (k.length() == 0) {
			return list;
		}
		for (Place p : all()) {
			if (p.isCityCentre() || (city != null && !p.city.equals(city))) {
				continue;
			}
			if (p.name.toLowerCase().contains(k) || p.address.toLowerCase().contains(k)) {
				list.add(p);
			}
		}
		return list;
	}

	/**
	 * The places a name can mean in a city (every city for null): the rows named or addressed exactly
	 * so; else the rows whose name the text contains, most specific first; else the rows whose name
	 * or address contains the text.
	 */
	public static List<Place> candidates(String city, String text) {
		List<Place> exact = new ArrayList<Place>();
		List<Place> named = new ArrayList<Place>();
		List<Place> containing = new ArrayList<Place>();
		String t = text == null ? "" : text.trim();
		if (t.length() == 0) {
			return exact;
		}
		for (Place p : all()) {
			if (city != null && !p.city.equals(city)) {
				continue;
			}
			if (p.name.equals(t) || p.address.equals(t)) {
				exact.add(p);
			} else if (p.isCityCentre()) {
				continue;
			} else if (t.contains(p.name)) {
				named.add(p);
			} else if (p.name.contains(t) || p.address.contains(t)) {
				containing.add(p);
			}
		}
		if (!exact.isEmpty()) {
			return exact;
		}
		if (!named.isEmpty()) {
			Collections.sort(named, new Comparator<Place>() {
				@Override
				public int compare(Place a, Place b) {
					return b.name.length() - a.name.length();
				}
			});
			return named;
		}
		return containing;
	}

	/**
	 * The point of an address in a city: the place it names, else a point fixed by the text within
	 * about 2 km of the centre of the district it names (or of the city). Null when the city is not
	 * in the table and no place anywhere matches.
	 */
	public static LatLng geocode(String city, String address) {
		String c = city(city);
		List<Place> found = candidates(c, address);
		if (found.isEmpty() && c == null) {
			found = candidates(null, address);
		}
		if (!found.isEmpty()) {
			return found.get(0).location;
		}
		if (c == null || address == null || address.trim().length() == 0) {
			return null;
		}
		LatLng base = districtCentre(c, address);
		if (base == null) {
			base = cityCentre(c);
		}
		// The SDK's geocoder places an address from its map data, but here the address's hash code
		// picks the point: its low 16 bits give up to ±0.018° of latitude and its high 16 bits up
		// to ±0.02° of longitude around the base (65535 gives (1 − 0.5) × 0.036 = 0.018), so the
		// same text always lands on the same spot.
		int h = address.trim().hashCode();
		double dLat = ((h & 0xffff) / 65535.0 - 0.5) * 0.036;
		double dLon = (((h >>> 16) & 0xffff) / 65535.0 - 0.5) * 0.04;
		return new LatLng(base.latitude + dLat, base.longitude + dLon);
	}

	private static LatLng districtCentre(String city, String address) {
		double lat = 0, lon = 0;
		int n = 0;
		for (Place p : all()) {
			if (p.city.equals(city) && !p.isCityCentre() && address.contains(p.district)) {
				lat += p.location.latitude;
				lon += p.location.longitude;
				n++;
			}
		}
		return n == 0 ? null : new LatLng(lat / n, lon / n);
	}

	public static Place nearest(LatLng point) {
		Place best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Place p : all()) {
			double d = distance(point, p.location);
			if (d < bestDistance) {
				best = p;
				bestDistance = d;
			}
		}
		return best;
	}

	/** Places within radius metres of the point, nearest first, at most max. City centres left out. */
	public static List<Place> near(final LatLng point, double radius, int max) {
		List<Place> list = new ArrayList<Place>();
		for (Place p : all()) {
			if (!p.isCityCentre() && distance(point, p.location) <= radius) {
				list.add(p);
			}
		}
		Collections.sort(list, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(distance(point, a.location), distance(point, b.location));
			}
		});
		return list.size() > max ? new ArrayList<Place>(list.subList(0, max)) : list;
	}

	/** The address at a point: the nearest place's address, with "附近" unless the point is at it. Null far from every place. */
	public static String formatAddress(LatLng point) {
		Place p = nearest(point);
		if (p == null) {
			return null;
		}
		double d = distance(point, p.location);
		if (d > COVERED) {
			return null;
		}
		return d <= AT_PLACE ? p.address : p.address + "附近";
	}

	/** The city of the nearest place, null far from every place. */
	public static String cityAt(LatLng point) {
		Place p = nearest(point);
		if (p == null || distance(point, p.location) > COVERED) {
			return null;
		}
		return p.city;
	}

	/** Great-circle distance in metres. */
	public static double distance(LatLng a, LatLng b) {
		double r = 6378137;
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
