/* Stand-in for the Baidu map SDK (not on Maven Central): route planning between two ends resolved over
 * the stand-in's place table (PlaceTable). Driving and walking go along a two-leg path (east/west first,
 * then north/south, with the turn between them); transit walks to a stop, rides a bus (a subway and a
 * bus for more than 5 km) and walks on. Distances are the legs' great-circle metres, durations those
 * over each mode's speed. Answers are posted to the main thread, never null. */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutePlanSearch {

	/** Metres a second. */
	private static final double WALK_SPEED = 1.2;
	private static final double DRIVE_SPEED = 8.3;
	private static final double BUS_SPEED = 5.5;
	private static final double SUBWAY_SPEED = 9.7;
	/** Seconds waiting at a stop. */
	private static final int WAIT = 300;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		Ends ends = new Ends(option.from, option.to, null);
		result.error = ends.error;
		result.suggestAddrInfo = ends.suggest;
		if (ends.error == SearchResult.ERRORNO.NO_ERROR) {
			DrivingRouteLine line = new DrivingRouteLine();
			for (Leg leg : legs(ends.start, ends.end)) {
				line.add(new DrivingRouteLine.DrivingStep(leg.distance, seconds(leg.distance, DRIVE_SPEED),
						leg.points, leg.instructions));
			}
			result.lines.add(line);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
		// Always true, as in the other searches, where the SDK returns whether the request could
		// be sent.
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult();
		Ends ends = new Ends(option.from, option.to, null);
		result.error = ends.error;
		result.suggestAddrInfo = ends.suggest;
		if (ends.error == SearchResult.ERRORNO.NO_ERROR) {
			WalkingRouteLine line = new WalkingRouteLine();
			for (Leg leg : legs(ends.start, ends.end)) {
				line.add(new WalkingRouteLine.WalkingStep(leg.distance, seconds(leg.distance, WALK_SPEED),
						leg.points, leg.instructions));
			}
			result.lines.add(line);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetWalkingRouteResult(result);
				}
			}
		});
		return true;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = new TransitRouteResult();
		Ends ends = new Ends(option.from, option.to, option.city);
		result.error = ends.error;
		result.suggestAddrInfo = ends.suggest;
		if (ends.error == SearchResult.ERRORNO.NO_ERROR) {
			LatLng start = ends.start;
			LatLng end = ends.end;
			int total = (int) Math.round(PlaceTable.distance(start, end));
			// Lines are invented, not looked up: the subway and bus numbers both come from this
			// value, which is built from the ends' coordinates, so the same ends always give the
			// same line names.
			int seed = (int) Math.abs(Math.round(start.latitude * 10000) * 31 + Math.round(end.longitude * 10000));
			if (total < 600) {
				TransitRouteLine line = new TransitRouteLine();
				line.add(new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING,
						null, total, seconds(total, WALK_SPEED), Arrays.asList(start, end),
						"步行" + metres(total) + "，到达终点"));
				result.lines.add(line);
			} else {
				if (total > 5000) {
					result.lines.add(transitLine(start, end, total, true, "地铁" + (seed % 12 + 1) + "号线"));
				}
				result.lines.add(transitLine(start, end, total, false, (seed % 399 + 1) + "路"));
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetTransitRouteResult(result);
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

	private TransitRouteLine transitLine(LatLng start, LatLng end, int total, boolean subway, String title) {
		// The boarding and alighting points are not real stops: each sits a tenth of the trip in
		// from its end, at most 400 m, so a 2000 m trip gives 200 m walks and a 10 km trip gives
		// 400 m walks.
		double walk = Math.min(400, total * 0.1);
		LatLng on = between(start, end, walk / total);
		LatLng off = between(end, start, walk / total);
		int walk1 = (int) Math.round(PlaceTable.distance(start, on));
		int ride = (int) Math.round(PlaceTable.distance(on, off));
		int walk2 = (int) Math.round(PlaceTable.distance(off, end));
		// The stop count is made up from the ride length, one stop per 1500 m of subway or 800 m
		// of bus and at least one, so a 4000 m bus ride gives 5 stops.
		int stops = Math.max(1, Math.round(ride / (subway ? 1500f : 800f)));
		TransitRouteLine line = new TransitRouteLine();
		line.add(new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING,
				null, walk1, seconds(walk1, WALK_SPEED), Arrays.asList(start, on),
				"步行" + metres(walk1) + "，到达" + stopName(on, "上车站")));
		line.add(new TransitRouteLine.TransitStep(subway ? TransitRouteLine.TransitStep.TransitRouteStepType.SUBWAY
				: TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE,
				new VehicleInfo(title), ride, WAIT + seconds(ride, subway ? SUBWAY_SPEED : BUS_SPEED),
				Arrays.asList(on, off), "乘坐" + title + "，经过" + stops + "站，到达" + stopName(off, "下车站")));
		line.add(new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING,
				null, walk2, seconds(walk2, WALK_SPEED), Arrays.asList(off, end),
				"步行" + metres(walk2) + "，到达终点"));
		return line;
	}

	private static String stopName(LatLng point, String otherwise) {
		PlaceTable.Place p = PlaceTable.nearest(point);
		// Stops are named after the nearest table place within 3 km, with 站 added, not after real
		// stations; farther off, the generic name is used.
		if (p == null || PlaceTable.distance(point, p.location) > 3000) {
			return otherwise;
		}
		return p.name.endsWith("站") ? p.name : p.name + "站";
	}

	private static LatLng between(LatLng from, LatLng to, double f) {
		return new LatLng(from.latitude + (to.latitude - from.latitude) * f,
				from.longitude + (to.longitude - from.longitude) * f);
	}

	private static class Leg {
		int distance;
		List<LatLng> points;
		String instructions;

		Leg(int distance, List<LatLng> points, String instructions) {
			this.distance = distance;
			this.points = points;
			this.instructions = instructions;
		}
	}

	/** East/west along the start's latitude, then the turn, then north/south to the end. */
	private static List<Leg> legs(LatLng start, LatLng end) {
		LatLng corner = new LatLng(start.latitude, end.longitude);
		int d1 = (int) Math.round(PlaceTable.distance(start, corner));
		int d2 = (int) Math.round(PlaceTable.distance(corner, end));
		List<Leg> legs = new ArrayList<Leg>();
		if (d1 >= 10 && d2 >= 10) {
			boolean east = end.longitude >= start.longitude;
			boolean north = end.latitude >= start.latitude;
			String turn = east == north ? "左转" : "右转";
			legs.add(new Leg(d1, Arrays.asList(start, corner), "从起点出发，直行" + metres(d1)));
			legs.add(new Leg(d2, Arrays.asList(corner, end), turn + "，直行" + metres(d2) + "，到达终点"));
		} else {
			legs.add(new Leg(d1 + d2, Arrays.asList(start, end), "从起点出发，直行" + metres(d1 + d2) + "，到达终点"));
		}
		return legs;
	}

	private static int seconds(int metres, double speed) {
		return (int) Math.round(metres / speed);
	}

	private static String metres(int metres) {
		return metres >= 1000 ? String.format("%.1f公里", metres / 1000.0) : metres + "米";
	}

	/** Both ends of a request as points, or why they cannot be. */
	private static class Ends {
		LatLng start;
		LatLng end;
		SearchResult.ERRORNO error = SearchResult.ERRORNO.NO_ERROR;
		SuggestAddrInfo suggest = new SuggestAddrInfo();

		Ends(PlanNode from, PlanNode to, String city) {
			start = resolve(from, city, true);
			end = resolve(to, city, false);
			if (suggest.startNodes != null || suggest.endNodes != null) {
				error = SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR;
			} else if (start == null || end == null) {
				error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			}
		}

		/** A point as given; a name as the one place it means, else geocoded in its city. */
		private LatLng resolve(PlanNode node, String city, boolean isStart) {
			if (node == null) {
				return null;
			}
			if (node.location != null) {
				return node.location;
			}
			String c = node.city != null ? node.city : city;
			List<PlaceTable.Place> found = PlaceTable.candidates(PlaceTable.city(c), node.name);
			if (found.size() > 1) {
				List<PoiInfo> infos = new ArrayList<PoiInfo>();
				for (PlaceTable.Place p : found) {
					infos.add(p.toPoiInfo());
				}
				if (isStart) {
					suggest.startNodes = infos;
				} else {
					suggest.endNodes = infos;
				}
				return null;
			}
			if (found.size() == 1) {
				return found.get(0).location;
			}
			return PlaceTable.geocode(c, node.name);
		}
	}
}
