/*
 * Declares the map search calls, their form keys and paths, and the string result code "1" that
 * SearchMapDataServiceImpl compares each reply's code against.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.fcs.map.MapSearchResult;

/** 
* 搜索地图信息Service
*/
public interface SearchMapDataService  extends NetService {
	
	/**
	 * This code is a String, not an int, so the implementation checks it with equals.
	 */
	public static final String RESULT_CODE_CALL_SUCCESSFUL = "1";

	public static final String PARAM_CITY = "city";

	public static final String PARAM_TYPE = "type";
	
	public static final String PARAM_PAGESIZE = "pageSize";
	
	public static final String PARAM_PAGE = "page";
	
	public static final String PARAM_LATITUDE = "latitude";
	
	public static final String PARAM_LONGITUDE = "longitude";

    /** 
     * SEARCH_MAP_DATA_BY_TYPE: 按分类查询返回列表
     */ 
    public static final String SEARCH_MAP_DATA_BY_TYPE = "/fcs/do/map/json/MapInfo";
	/**
	 * 分页查询详细的地图信息（分页）
	 */
    public static final String SEARCH_MAP_DATA_BY_PAGE = "/fcs/do/map/json/MapInfo/queryMapInfoByPage";


	public MapSearchResult searchMapData(String city, String type);
	
	/**
	 * The paged variant also sends page, latitude and longitude; every value travels as a string
	 * form field.
	 */
	public MapSearchResult searchMapDataByPage(String city, String type, String page, String latitude, String longitude);

}
