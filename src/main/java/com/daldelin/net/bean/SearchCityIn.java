/*
 * Request body for searchcity, sent by NetControl with field names as JSON keys.
 */
package com.daldelin.net.bean;

/**
 * 机构列表 (searchcity). "0" means all.
 */
public class SearchCityIn {
	public String token;
	public String seriesId;
	public String provinceCode;
	public String cityCode;
	public String boroughCode;
}
