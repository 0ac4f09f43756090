/*
 * An eager singleton of file helpers that take String paths. On an I/O failure, reads return null
 * or an empty list and writes return nothing; the stack trace is printed rather than thrown, so a
 * failure shows only in the log. Every stream is closed in a finally block.
 */
package com.ql.tool;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具
 */
public class FileTool {
	private static FileTool instance = new FileTool();

	private FileTool() {
	}

	public static FileTool getInstance() {
		return instance;
	}

	public boolean isFileExist(String path) {
		// False for a null path, a missing path and a directory.
		return path != null && new File(path).isFile();
	}

	/**
	 * The whole file, or null when it cannot be read.
	 */
	public byte[] readContent(String path) {
		byte[] data = null;
		FileInputStream fis = null;
		try {
			// A missing file throws FileNotFoundException, which is an IOException, so the method
			// returns null.
			fis = new FileInputStream(path);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Reads in 4096-byte chunks until read returns -1, holding the whole file in memory.
			// An empty file gives an empty array, not null.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			data = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closed in finally, so the stream is released when reading fails too.
			close(fis);
		}
		return data;
	}

	/**
	 * Lines of the file (UTF-8), without line ends; empty when it cannot be read.
	 */
	public List<String> readContentByLine(String path) {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			// UTF-8 is given explicitly instead of the platform default.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			// readLine splits on \n, \r or \r\n and drops them. An empty file gives an empty list.
			// An error partway through returns the lines read so far.
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return lines;
	}

	/**
	 * Replaces the file with data, creating its folder when missing.
	 */
	public void writeData(String path, byte[] data) {
		File file = new File(path);
		// getParentFile is null for a bare name such as "a.png", which resolves against the
		// working directory. The result of mkdirs is not checked; if the folder cannot be made,
		// the open below fails and is only printed.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			// Opened without append, so existing content is truncated first.
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Used by readContent. A failure to close is only printed.
	 */
	private void close(FileInputStream fis) {
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
