/*
 * Answer data for placeList: the provinces, each mapped onto ProvinceInfo by Gson.
 */
package com.daldelin.net.bean;

import com.daldelin.place.ProvinceInfo;

import java.util.List;

/**
 * 地点列表应答
 */
public class PlaceListOut {
	public List<ProvinceInfo> provinceList;
}
