/* Stand-in for the Baidu map SDK (not on Maven Central): a marker image, a drawable resource drawn by MapView. */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	final int resourceId;
	boolean recycled;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** Markers still using it are drawn as plain dots afterwards. */
	public void recycle() {
		recycled = true;
	}
}
