/*
 * Hands out ImManagerImpl instances: createManager keeps one shared instance, and
 * createMultiManager builds a new, unshared one on every call.
 */
package com.garnonia.mo.im.common;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

public abstract class ImManagerFatory {
	private static ImManager imManager;

	public synchronized static ImManager createManager(Context context) {
		// Only the first call's Context is used; later calls get the existing manager whatever
		// Context they pass.
		if (imManager == null) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Log.w("Im", (new RuntimeException("ImManager is not create in main thread.")));
			}
			imManager = new ImManagerImpl(context);
		}
		return imManager;
	}

	public static ImManager createMultiManager(Context context) {
		return new ImManagerImpl(context);
	}

}
