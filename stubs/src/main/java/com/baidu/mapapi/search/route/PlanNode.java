/* Stand-in for the Baidu map SDK (not on Maven Central): a route end, a point or a place name in a city. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

/**
 * No withCityCodeAndPlaceName here, unlike the SDK's PlanNode.
 */
public class PlanNode {
	LatLng location;
	String city;
	String name;

	private PlanNode() {
	}

	public static PlanNode withLocation(LatLng location) {
		PlanNode node = new PlanNode();
		node.location = location;
		return node;
	}

	public static PlanNode withCityNameAndPlaceName(String city, String name) {
		PlanNode node = new PlanNode();
		node.city = city;
		node.name = name;
		return node;
	}
}
