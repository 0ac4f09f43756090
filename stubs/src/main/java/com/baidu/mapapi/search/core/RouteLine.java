/* Stand-in for the Baidu map SDK (not on Maven Central): a planned route, the sum of its steps. */
package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

/**
 * No getStarting or getTerminal here, unlike the SDK's RouteLine.
 */
public class RouteLine<T extends RouteStep> {

	private final List<T> steps = new ArrayList<T>();

	protected void addStep(T step) {
		steps.add(step);
	}

	/** Metres. */
	public int getDistance() {
		int sum = 0;
		for (T step : steps) {
			sum += step.getDistance();
		}
		return sum;
	}

	/** Seconds. */
	public int getDuration() {
		int sum = 0;
		for (T step : steps) {
			sum += step.getDuration();
		}
		return sum;
	}

	public List<T> getAllStep() {
		return steps;
	}
}
