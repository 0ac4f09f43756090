/*
 * Receives a list of search results together with a type string.
 */
package com.garnonia.mo.client.fcs.map;

import java.util.ArrayList;

public interface FCSMapActivityCallBack {
	public void setSearchData(ArrayList<MapSearchEntity> list, String type);

}
