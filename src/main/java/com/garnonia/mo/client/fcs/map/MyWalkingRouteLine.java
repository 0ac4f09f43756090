/*
 * Pairs one walking route from the map route search with five text fields. Every member is a plain
 * getter or setter. The strings are neither checked nor computed from the route, so a caller must
 * fill them separately, and anything left unset reads back as null.
 */
package com.garnonia.mo.client.fcs.map;

import com.baidu.mapapi.search.route.WalkingRouteLine;

public class MyWalkingRouteLine{
	
	private String title;
	private String arrivedTime;
	private String durationTime;
	private String totalDistance;
	private String feetDistance;
	
	/**
	 * The route object is kept beside the strings, but nothing in this class reads from it or
	 * keeps it in step with them.
	 */
	private WalkingRouteLine walkingRouteLine;
	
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
	
	public WalkingRouteLine getWalkingRouteLine() {
		return walkingRouteLine;
	}
	
	public void setWalkingRouteLine(WalkingRouteLine walkingRouteLine) {
		this.walkingRouteLine = walkingRouteLine;
	}
}
