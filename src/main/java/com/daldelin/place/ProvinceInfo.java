/*
 * Province node in the place tree: a code, a name shown through Placeable, and its cities.
 * cityList starts empty, but setCityList can swap in any list, including null, which is why
 * PlaceManager checks it for null.
 */
package com.daldelin.place;

import java.util.ArrayList;
import java.util.List;

public class ProvinceInfo implements Placeable{
	private String provinceCode;
	private String provinceName;
	private List<CityInfo> cityList = new ArrayList<CityInfo>();
	
	public String getProvinceCode() {
		return provinceCode;
	}
	
	public String getProvinceName() {
		return provinceName;
	}
	
	public List<CityInfo> getCityList() {
		return cityList;
	}
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}
	public void setCityList(List<CityInfo> cityList) {
		this.cityList = cityList;
	}

	@Override
	public String getText() {
		return provinceName;
	}

}
