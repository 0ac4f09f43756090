/* Replacement HTTP backend: the Caiku map service of the company places (SearchMapDataServiceImpl):
 * 平安职场 (type 1), 协议酒店 (type 2) and 壹卡会 (type 3), seeded in the "mapInfos" section of
 * stubs/backend-seed.json. Answers are {code, message, data: [MapSearchEntity]}; code "1" means OK. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MapApi {

	/** Rows a page when the request names no pageSize. */
	static final int PAGE_SIZE = 5;

	/** A seeded place; the fields are those of the client's MapSearchEntity. */
	static class MapInfo {
		String mapId;
		String type;
		String title;
		String city;
		String address;
		String phone;
		String latitude;
		String longitude;
		String series;
		String levelType;
	}

	static void register(final Backend b) {
		JsonElement section = b.seedJson.get("mapInfos");
		final List<MapInfo> places = section == null ? new ArrayList<MapInfo>()
				: b.gson.<List<MapInfo>>fromJson(section, new TypeToken<List<MapInfo>>() {
				}.getType());
		b.route("/fcs/do/map/json/MapInfo", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				byType(places, c);
			}
		});
		b.route("/fcs/do/map/json/MapInfo/queryMapInfoByPage", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				byPage(places, c);
			}
		});
	}

	/** city, type: every place of that type in the city, in seed order. */
	static void byType(List<MapInfo> places, Backend.Call c) throws Exception {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (MapInfo p : select(places, c.param("city"), c.param("type"))) {
			data.add(entity(p, null));
		}
		c.json(answer("1", "OK", data));
	}

	/**
	 * city, type, page (from 1), latitude, longitude[, pageSize]: the places of that type in the city,
	 * nearest to the point first, one page of them with "distance" in metres. An unknown city or type
	 * gives an empty page; a point that is not a number gives code "0".
	 */
	static void byPage(List<MapInfo> places, Backend.Call c) throws Exception {
		final double lat;
		final double lon;
		int page;
		int size;
		try {
			lat = Double.parseDouble(c.param("latitude"));
			lon = Double.parseDouble(c.param("longitude"));
			page = c.param("page") == null ? 1 : Integer.parseInt(c.param("page"));
			size = c.param("pageSize") == null ? PAGE_SIZE : Integer.parseInt(c.param("pageSize"));
		} catch (RuntimeException e) {
			c.json(answer("0", "latitude, longitude, page and pageSize must be numbers", null));
			return;
		}
		List<MapInfo> found = select(places, c.param("city"), c.param("type"));
		final Map<MapInfo, Double> distances = new LinkedHashMap<MapInfo, Double>();
		for (MapInfo p : found) {
			distances.put(p, metres(lat, lon, Double.parseDouble(p.latitude), Double.parseDouble(p.longitude)));
		}
		Collections.sort(found, new Comparator<MapInfo>() {
			public int compare(MapInfo a, MapInfo b) {
				return Double.compare(distances.get(a), distances.get(b));
			}
		});
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		int from = (Math.max(page, 1) - 1) * Math.max(size, 1);
		for (int i = from; i < found.size() && i < from + Math.max(size, 1); i++) {
			data.add(entity(found.get(i), distances.get(found.get(i))));
		}
		c.json(answer("1", "OK", data));
	}

	/** The places of a type in a city; "深圳" and "深圳市" name the same city, an empty city every city. */
	static List<MapInfo> select(List<MapInfo> places, String city, String type) {
		String wanted = cityName(city);
		List<MapInfo> list = new ArrayList<MapInfo>();
		for (MapInfo p : places) {
			if (p.type.equals(type) && (wanted.length() == 0 || cityName(p.city).equals(wanted))) {
				list.add(p);
			}
		}
		return list;
	}

	static String cityName(String city) {
		String c = city == null ? "" : city.trim();
		return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
	}

	static Map<String, Object> entity(MapInfo p, Double distance) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("mapId", p.mapId);
		m.put("type", p.type);
		m.put("title", p.title);
		m.put("city", p.city);
		m.put("address", p.address);
		m.put("phone", p.phone);
		m.put("latitude", p.latitude);
		m.put("longitude", p.longitude);
		m.put("series", p.series);
		m.put("levelType", p.levelType);
		if (distance != null) {
			m.put("distance", String.valueOf(Math.round(distance)));
		}
		return m;
	}

	static Map<String, Object> answer(String code, String message, List<Map<String, Object>> data) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("code", code);
		r.put("message", message);
		if (data != null) {
			r.put("data", data);
		}
		return r;
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double r = 6378137;
		double a = Math.toRadians(lat1);
		double b = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((b - a) / 2), 2)
				+ Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
