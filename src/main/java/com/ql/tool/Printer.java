/*
 * Prints one line to standard output, which Android sends to the log under the tag System.out. It
 * holds no state.
 */
package com.ql.tool;

/**
 * 调试输出
 */
public class Printer {

	public static Printer instance = new Printer();

	private Printer() {
	}

	public void println(String msg) {
		System.out.println(msg);
	}
}
