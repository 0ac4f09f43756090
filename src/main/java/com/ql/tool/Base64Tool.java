/*
 * Encodes strings and file contents as Base64 text with Android's Base64 DEFAULT flag, and decodes
 * Base64 text back into raw bytes written to a file. FileTool does the file checks, reads and
 * writes.
 */
package com.ql.tool;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

public class Base64Tool {

	private Base64Tool() {
	}

	/**
	 * Single shared instance; the constructor is private.
	 */
	public static Base64Tool instance = new Base64Tool();

	public String encode(String str) {
		String base64Str = null;
		if (!StringTool.isNull(str)) {
			// getBytes uses the platform default charset, and DEFAULT output wraps lines with
			// newline characters.
			base64Str = new String(Base64.encode(str.getBytes(), Base64.DEFAULT));
		}
		return base64Str;
	}

	public String encodeFile(String filePath) {
		String base64Str = null;
		// Returns null when FileTool does not report the file as existing.
		if (FileTool.getInstance().isFileExist(filePath)) {
			byte[] data = FileTool.getInstance().readContent(filePath);
			base64Str = new String(Base64.encode(data, Base64.DEFAULT));
		}
		return base64Str;
	}

	public void encodeFile(String srcFileAbsolutePath, String desFileAbsolutePath) {
		if (FileTool.getInstance().isFileExist(srcFileAbsolutePath)) {
			byte[] data = FileTool.getInstance().readContent(srcFileAbsolutePath);
			FileTool.getInstance().writeData(desFileAbsolutePath, Base64.encode(data, Base64.DEFAULT));
		}
	}

	public void decode(String base64Str, String desAbsolutePath) {
		try {
			// Malformed Base64 makes decode throw IllegalArgumentException, which the catch below
			// logs, so nothing is written; a null string also ends in the catch.
			byte[] buffer = Base64.decode(base64Str.getBytes(), Base64.DEFAULT);
			FileOutputStream fos = new FileOutputStream(new File(desAbsolutePath));
			fos.write(buffer);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void decodeFile(File file, String savePath) {
		try {
			// The whole file is decoded; line breaks between lines are skipped by the decoder.
			String sb = new String(FileTool.getInstance().readContent(file.getAbsolutePath()));
			byte[] buffer = Base64.decode(sb.getBytes(), Base64.DEFAULT);
			FileOutputStream fos = new FileOutputStream(new File(savePath));
			fos.write(buffer);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
