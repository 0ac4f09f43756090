/*
 * Query answer with getters only, so code and data are set by reflection-based JSON mapping; data
 * may be null.
 */
package com.garnonia.mo.client.fcs.map;

import java.util.ArrayList;

/**
 * 财库地图查询接口的返回结果，code 为 "1" 表示成功，data 为查到的记录。
 */
public class MapSearchResult {
	private String code;
	private ArrayList<MapSearchEntity> data;

	public String getCode() {
		return code;
	}

	public ArrayList<MapSearchEntity> getData() {
		return data;
	}
}
