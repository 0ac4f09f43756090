/* Stand-in for the Baidu map SDK (not on Maven Central): a city where a keyword has results, with their count. */
package com.baidu.mapapi.search.core;

public class CityInfo {
	public String city;
	public int num;
}
