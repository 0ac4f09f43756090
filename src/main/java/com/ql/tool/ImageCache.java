/*
 * One HashMap serves both lookups, so an entry put under "res_5" is what getBitmapRes(5) returns.
 */
package com.ql.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片缓存: bitmaps by key, and decoded drawable resources by id.
 */
public class ImageCache {
	private Context context;
	/**
	 * Entries stay until the ImageCache itself is dropped. Nothing removes them and there is no
	 * size limit.
	 */
	private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public ImageCache(Context context) {
		this.context = context;
	}

	public Bitmap getBitmap(String key) {
		return bitmaps.get(key);
	}

	public void putBitmap(String key, Bitmap bitmap) {
		bitmaps.put(key, bitmap);
	}

	/**
	 * Decodes the resource once and keeps it under the key "res_" + resId.
	 */
	public Bitmap getBitmapRes(int resId) {
		String key = "res_" + resId;
		Bitmap bitmap = bitmaps.get(key);
		if (bitmap == null) {
			// A failed decode returns null and is not stored, so the next call tries to decode
			// again.
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			if (bitmap != null) {
				bitmaps.put(key, bitmap);
			}
		}
		return bitmap;
	}
}
