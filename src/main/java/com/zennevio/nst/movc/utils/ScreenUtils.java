/*
 * Reads the default display's metrics once in the constructor and keeps pixel size, density and
 * diagonal inches; the getters return those captured values.
 */
package com.zennevio.nst.movc.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {
	float mSize;
	int mWidth;
	int mHeight;
	int mDensityDp;
	float mDensity;

	public ScreenUtils(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);

		mWidth = metric.widthPixels;
		mHeight = metric.heightPixels;
		mDensity = metric.density;
		mDensityDp = metric.densityDpi;

		// screen diagonal in inches
		float sizex = (float) mWidth / mDensityDp;
		float sizey = (float) mHeight / mDensityDp;

		// For example 1080x1920 pixels at 480 dpi gives 2.25 by 4 inches, so a diagonal of about
		// 4.59.
		mSize = (float) Math.sqrt(sizex * sizex + sizey * sizey);
	}

	public float getSize() {
		return mSize;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public float getDensity() {
		return mDensity;
	}
}
