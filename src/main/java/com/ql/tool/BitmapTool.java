/*
 * Encodes a bitmap to PNG in memory and hands the bytes to FileTool.writeData. That call creates
 * the folder, replaces any existing file, and only prints write failures.
 */
package com.ql.tool;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class BitmapTool {

	private BitmapTool() {
	}

	/**
	 * Saves bitmap as a PNG file at dstPath. A null bitmap writes nothing.
	 */
	public static void copyBitmap(Bitmap bitmap, String dstPath) {
		if (bitmap != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			FileTool.getInstance().writeData(dstPath, bos.toByteArray());
		}
	}
}
