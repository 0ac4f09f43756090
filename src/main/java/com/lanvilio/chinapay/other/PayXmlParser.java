/*
 * Walks the XML with a pull parser and remembers the name of the element opened last. Each text
 * event inside that element goes to setOrderField, which stores it in the CPGlobaInfo static of
 * the same name. setParseMode(MODE_ORDER) must come first; any other mode throws before reading.
 * Elements missing from the XML leave their field unchanged, so CPGlobaInfo.init has to run before
 * a new order is parsed, or values from the last order remain.
 */
package com.lanvilio.chinapay.other;

import android.util.Xml;

import com.lanvilio.chinapay.util.CPGlobaInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.Reader;

/**
 * Reads the order XML (e.g. &lt;order&gt;&lt;merchantId&gt;..&lt;/merchantId&gt;...&lt;/order&gt;)
 * into CPGlobaInfo, element by element name. Unknown elements are skipped.
 */
public class PayXmlParser {
	/** 订单 */
	public static final int MODE_ORDER = 5;

	/**
	 * This starts at 0, so calling parse without setParseMode always throws.
	 */
	private int parseMode;

	public void setParseMode(int mode) {
		parseMode = mode;
	}

	public void parse(Reader reader) throws Exception {
		if (parseMode != MODE_ORDER) {
			throw new IllegalStateException("unknown parse mode " + parseMode);
		}
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(reader);
		String tag = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				tag = parser.getName();
			} else if (event == XmlPullParser.END_TAG) {
				// Clearing the name at END_TAG keeps whitespace between elements, such as the
				// newline after </orderId>, from being stored under the closed element. Text
				// directly inside <order> arrives as "order", which setOrderField ignores.
				tag = null;
			} else if (event == XmlPullParser.TEXT && tag != null) {
				// An empty element such as <amount/> gives no TEXT event, so its field keeps its
				// old value. A repeated element overwrites, so the last one wins.
				setOrderField(tag, parser.getText().trim());
			}
		}
	}

	/**
	 * Names are compared exactly and case-sensitively. Unmatched names fall through without
	 * effect.
	 */
	private void setOrderField(String tag, String value) {
		if (tag.equals("merchantId")) {
			CPGlobaInfo.merchantId = value;
		} else if (tag.equals("merchantName")) {
			CPGlobaInfo.merchantName = value;
		} else if (tag.equals("orderId")) {
			CPGlobaInfo.orderId = value;
		} else if (tag.equals("orderTime")) {
			CPGlobaInfo.orderTime = value;
		} else if (tag.equals("amount")) {
			CPGlobaInfo.amount = value;
		} else if (tag.equals("goodsName")) {
			CPGlobaInfo.goodsName = value;
		} else if (tag.equals("featureCode")) {
			CPGlobaInfo.featureCode = value;
		} else if (tag.equals("signature")) {
			CPGlobaInfo.signature = value;
		} else if (tag.equals("businessType")) {
			CPGlobaInfo.businessType = value;
		}
	}
}
