/* Stand-in for the Baidu map SDK (not on Maven Central): something drawn on the map, ordered by z-index,
 * with the caller's extra data. */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {

	BaiduMap map;
	int zIndex;
	Bundle extraInfo;

	public int getZIndex() {
		return zIndex;
	}

	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
		changed();
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	void changed() {
		if (map != null) {
			map.changed();
		}
	}
}
