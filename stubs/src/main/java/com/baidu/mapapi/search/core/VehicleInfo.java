/* Stand-in for the Baidu map SDK (not on Maven Central): the bus or subway line a transit step rides. */
package com.baidu.mapapi.search.core;

public class VehicleInfo {

	/**
	 * Only the title here, where the SDK's VehicleInfo also gives getPassStationNum.
	 */
	private final String title;

	public VehicleInfo(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
