/* Stand-in for the Baidu map SDK (not on Maven Central): a walking route and its steps. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

	void add(WalkingStep step) {
		addStep(step);
	}

	public static class WalkingStep extends RouteStep {
		private final String instructions;

		WalkingStep(int distance, int duration, List<LatLng> wayPoints, String instructions) {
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
