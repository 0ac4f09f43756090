/* Stand-in for the Baidu map SDK (not on Maven Central): a bus/subway route, walking and riding steps. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

	void add(TransitStep step) {
		addStep(step);
	}

	public static class TransitStep extends RouteStep {

		public enum TransitRouteStepType {
			BUSLINE, SUBWAY, WAKLING
		}

		private final TransitRouteStepType type;
		private final VehicleInfo vehicleInfo;
		private final String instructions;

		TransitStep(TransitRouteStepType type, VehicleInfo vehicleInfo, int distance, int duration,
				List<LatLng> wayPoints, String instructions) {
			this.type = type;
			this.vehicleInfo = vehicleInfo;
			this.distance = distance;
			this.duration = duration;
			this.wayPoints = wayPoints;
			this.instructions = instructions;
		}

		public TransitRouteStepType getStepType() {
			return type;
		}

		/** Null for a walking step. */
		public VehicleInfo getVehicleInfo() {
			return vehicleInfo;
		}

		public String getInstructions() {
			return instructions;
		}
	}
}
