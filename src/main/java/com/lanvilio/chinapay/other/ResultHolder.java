/*
 * A single static slot that InitTask writes just before starting ResultInfo. Each write replaces
 * the previous order.
 */
package com.lanvilio.chinapay.other;

/**
 * Order shown by ResultInfo; set before it opens.
 */
public class ResultHolder {
	public static PayInfo payInfo;
}
