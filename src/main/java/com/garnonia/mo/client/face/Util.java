/*
 * Static helpers for the face detector: one loads the detector model from the app's assets, and
 * one writes image bytes to a per-id folder on external storage.
 */
package com.garnonia.mo.client.face;

import android.content.Context;
import android.os.Environment;

import com.garnonia.mo.client.util.Logging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {

	public static final int TYPE_DETECT = 0;
	public static final int TYPE_COMPARE = 1;

	/**
	 * Root folder for saved images; it is evaluated once, when the class loads.
	 */
	public static String dirName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/face_detection";

	/**
	 * Reads the asset in 1024-byte chunks; an IOException is swallowed, so the caller gets
	 * whatever was read so far, possibly an empty array.
	 */
	public static byte[] readModel(Context context) {
		InputStream inputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			inputStream = context.getAssets().open("model");
			int r = 0;
			while ((r = inputStream.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, r);
			}
		} catch (IOException e) {
		} finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
				}
		}
		return byteArrayOutputStream.toByteArray();
	}

	public static boolean save(byte[] datas, String umid) {
		boolean result = false;
		// Empty data returns false without creating a folder or file.
		if (datas.length != 0) {
			try {
				String dirPath = dirName + "/" + umid;
				Logging.i("detect img dirPath: "+ dirPath);
				File file = new File(dirPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				// The file is named from umid plus "-.jpg", so a second save for the same umid
				// overwrites the first.
				file = new File(file, umid + "-" + ".jpg");
				Logging.i("detect file.getAbsolutePath()===: "+ file.getAbsolutePath());
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				fileOutputStream.write(datas);
				fileOutputStream.flush();
				fileOutputStream.close();
				// Set only after write, flush and close all succeed; any exception is printed and
				// the method returns false.
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
