/* Stand-in for the Baidu map SDK (not on Maven Central): a driving route and its steps. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

	void add(DrivingStep step) {
		addStep(step);
	}

	/**
	 * The SDK's DrivingStep also gives getDirection and getEntrance.
	 */
	public static class DrivingStep extends RouteStep {
		private final String instructions;

		DrivingStep(int distance, int duration, List<LatLng> wayPoints, String instructions) {
			this.distance = distance;
			this.duration = duration;
			this.wayPoints = wayPoints;
			this.instructions = instructions;
		}

		public String getInstructions() {
			return instructions;
		}
	}
}
