/*
 * Answer data for searchcity; only the levels the server fills are non-null, so any of the three
 * lists may be null.
 */
package com.daldelin.net.bean;

import com.daldelin.place.BoroughInfo;
import com.daldelin.place.CityInfo;
import com.daldelin.place.ProvinceInfo;

import java.util.List;

/**
 * 机构列表应答: the levels below the codes asked for
 */
public class SearchCityOut {
	public List<ProvinceInfo> provinceList;
	public List<CityInfo> cityList;
	public List<BoroughInfo> boroughList;
}
