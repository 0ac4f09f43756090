/*
 * Builds a query string in steps: format appends one encoded pair and returns this for chaining,
 * and toString gives the result.
 */
package com.garnonia.mo.im.common.http.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 拼接URL参数：第一个参数以 ? 连接，之后以 &amp; 连接，参数名和值均做UTF-8编码。
 */
public class UrlFormatter {

	private StringBuilder url;

	public UrlFormatter(String url) {
		this.url = new StringBuilder(url);
	}

	public UrlFormatter format(String key, String value) {
		// The test scans the whole buffer, so a base that already has ? gets &; for example "/p"
		// with a="x y" and b=null gives "/p?a=x+y&b=".
		url.append(url.indexOf("?") < 0 ? '?' : '&');
		url.append(encode(key)).append('=').append(encode(value));
		return this;
	}

	private static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	@Override
	public String toString() {
		return url.toString();
	}
}
