/*
 * City node in the place tree. It holds a code and a name, shows the name through Placeable, and
 * keeps a room list and a link back to its province.
 */
package com.daldelin.place;

import java.util.ArrayList;
import java.util.List;

public class CityInfo implements Placeable {
	private String cityCode;
	private String cityName;

	private List<RoomInfo> roomInfos = new ArrayList<RoomInfo>();
	/**
	 * PlaceManager sets this after a place list loads. It stays null until then.
	 */
	private ProvinceInfo provinceInfo;

	public String getCityCode() {
		return cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public List<RoomInfo> getRoomInfos() {
		return roomInfos;
	}

	@Override
	public String getText() {
		return cityName;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public ProvinceInfo getProvinceInfo() {
		return provinceInfo;
	}

	public void setProvinceInfo(ProvinceInfo provinceInfo) {
		this.provinceInfo = provinceInfo;
	}

}
