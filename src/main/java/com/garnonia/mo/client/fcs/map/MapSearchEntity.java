/*
 * Serializable record of one map search result, passed as a list in an Intent. mapId, type and
 * phone have setters but no getters, while series and levelType have getters but no setters, so
 * those two can be filled only by reflection-based JSON mapping or deserialisation.
 */
package com.garnonia.mo.client.fcs.map;

import java.io.Serializable;

/**
 * 地图搜索结果（平安职场、协议酒店、壹卡会）的一条记录，由财库接口的 JSON 解析而来，
 * 也作为 Intent 的列表参数传给 FCSMapActivity。经纬度、距离（米）均为字符串。
 */
public class MapSearchEntity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String mapId;
	private String type;
	private String title;
	private String companyName;
	private String city;
	private String address;
	private String phone;
	private String latitude;
	private String longitude;
	private String distance;
	private String series;
	private String levelType;

	public void setMapId(String mapId) {
		this.mapId = mapId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getSeries() {
		return series;
	}

	public String getLevelType() {
		return levelType;
	}
}
