/*
 * One room series from seriesList, read-only and filled by Gson through its private fields.
 */
package com.daldelin.place;

/**
 * 系列 (a room series from seriesList)
 */
public class Series {
	private String seriesId;
	private String seriesName;

	public String getSeriesId() {
		return seriesId;
	}

	public String getSeriesName() {
		return seriesName;
	}
}
