/*
 * Static checks that each report whether Android logging is enabled at VERBOSE for one fixed tag,
 * so extra debug output for one area can be turned on through that tag's log property without
 * rebuilding.
 */
package com.garnonia.mo.client;

import android.util.Log;

/**用于调试日志打印
 */
public class Debug {

	public final static boolean isDebugSubscription() {
		return Log.isLoggable("MoSubscription", Log.VERBOSE);
	}

	/**
	 * 是否显示关于本页面的打印日志。
	 */
	public static boolean isDebugBootActivity() {
		return Log.isLoggable("MoBootActivity", Log.VERBOSE);
	}

	public static boolean isDebugShowContactBoot() {
		return Log.isLoggable("MoShowContactTip", Log.VERBOSE);
	}

	public static boolean isDebugCookie() {
		return Log.isLoggable("MoCookie", Log.VERBOSE);
	}
}
