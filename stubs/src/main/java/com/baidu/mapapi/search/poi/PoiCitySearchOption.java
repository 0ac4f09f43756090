/* Stand-in for the Baidu map SDK (not on Maven Central): a keyword search in a city, one page of 10. */
package com.baidu.mapapi.search.poi;

/**
 * No pageCapacity setter here, unlike the SDK's option.
 */
public class PoiCitySearchOption {
	String city;
	String keyword;
	int pageNum;

	public PoiCitySearchOption city(String city) {
		this.city = city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	/** From 0. */
	public PoiCitySearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}
}
