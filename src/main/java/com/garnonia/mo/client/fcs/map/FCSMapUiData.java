/*
 * Tagged drop-down row: dataType selects which field is used, history for IS_HISTORY and
 * searchData for IS_SEACHER.
 */
package com.garnonia.mo.client.fcs.map;

/**map的数据结构*/
public class FCSMapUiData {
	public static final int IS_HISTORY = 0;
	public static final int IS_SEACHER = 1;
	public static final int IS_CLEANER = 2;
	
	public int dataType;
	public MapSearchHistory history;
	public FCSSearchData searchData;
}
