/*
 * Holds one driving route from the map route search together with five text fields about it. It
 * only stores and returns values. Nothing here parses, checks or derives the strings from the
 * route, so they stay exactly as the caller set them, and every field starts null.
 */
package com.garnonia.mo.client.fcs.map;

import com.baidu.mapapi.search.route.DrivingRouteLine;

public class MyDrivingRouteLine {

	private String title;
	private String arrivedTime;
	private String durationTime;
	private String totalDistance;
	private String feetDistance;
	/**
	 * The route object is kept beside the strings, but nothing in this class reads from it or
	 * keeps it in step with them.
	 */
	private DrivingRouteLine drivingRouteLine;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArrivedTime() {
		return arrivedTime;
	}

	public void setArrivedTime(String arrivedTime) {
		this.arrivedTime = arrivedTime;
	}

	public String getDurationTime() {
		return durationTime;
	}

	public void setDurationTime(String durationTime) {
		this.durationTime = durationTime;
	}

	public String getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(String totalDistance) {
		this.totalDistance = totalDistance;
	}

	public String getFeetDistance() {
		return feetDistance;
	}

	public void setFeetDistance(String feetDistance) {
		this.feetDistance = feetDistance;
	}

	public DrivingRouteLine getDrivingRouteLine() {
		return drivingRouteLine;
	}

	public void setDrivingRouteLine(DrivingRouteLine drivingRouteLine) {
		this.drivingRouteLine = drivingRouteLine;
	}
}
