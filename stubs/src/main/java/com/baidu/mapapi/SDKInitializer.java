/* Stand-in for the Baidu map SDK (not on Maven Central): initialisation. The stand-in needs no key or
 * native library; it loads its place table (baidu-places.csv on the class path) here, so a missing
 * table fails where the real SDK would fail to start. */
package com.baidu.mapapi;

import android.content.Context;

import com.baidu.mapapi.search.core.PlaceTable;

public class SDKInitializer {

	public static void initialize(Context context) {
		PlaceTable.all();
	}
}
