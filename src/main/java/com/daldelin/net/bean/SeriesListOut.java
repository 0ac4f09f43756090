/*
 * Answer data for seriesList; each entry is mapped onto Series by Gson.
 */
package com.daldelin.net.bean;

import com.daldelin.place.Series;

import java.util.List;

/**
 * 系列列表应答
 */
public class SeriesListOut {
	public List<Series> seriesList;
}
