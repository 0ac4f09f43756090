/* Stand-in for the Baidu location SDK (not on Maven Central): receives fixes on the main thread. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
