/*
 * One static check for blank text. trim drops every character up to a space, so "\t\n" counts as
 * null too.
 */
package com.ql.tool;

/**
 * 字符串工具
 */
public class StringTool {

	private StringTool() {
	}

	/**
	 * null, "" and blanks only all count as null.
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}
