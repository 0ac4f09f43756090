/*
 * Turns the pay result fragment into a code and a description by streaming it through a pull
 * parser and copying the text of the two known tags.
 */
package com.garnonia.mo.client.net.pojo;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * 银联支付结果, read from Utils.payResult: "&lt;respCode&gt;..&lt;/respCode&gt;&lt;respDesc&gt;..&lt;/respDesc&gt;".
 */
public class CPPayResult {
	private String respCode;
	private String respDesc;

	public String getRespCode() {
		return respCode;
	}

	/**
	 * Never null; fields the text does not hold (or cannot be parsed for) stay null.
	 */
	public static CPPayResult xmlToBean(String xml) {
		CPPayResult result = new CPPayResult();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// The input is a run of sibling elements rather than one document, so it is wrapped in
			// a synthetic root to make it well-formed.
			parser.setInput(new StringReader("<result>" + xml + "</result>"));
			String tag = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					// tag holds the innermost open element and is cleared at every end tag, so
					// text between elements is never attributed to a tag.
					tag = parser.getName();
				} else if (event == XmlPullParser.END_TAG) {
					tag = null;
				} else if (event == XmlPullParser.TEXT && tag != null) {
					if (tag.equals("respCode")) {
						result.respCode = parser.getText();
					} else if (tag.equals("respDesc")) {
						result.respDesc = parser.getText();
					}
				}
			}
		} catch (Exception e) {
			// A parse failure is printed and swallowed, and any field read before the failure
			// keeps its value.
			e.printStackTrace();
		}
		return result;
	}
}
