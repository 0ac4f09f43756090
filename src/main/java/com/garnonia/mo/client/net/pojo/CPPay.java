/*
 * Holds a payment order's fields as strings and serialises them, in a fixed order, into the
 * Base64-wrapped XML document that toXml returns. The fields have no accessors, and within this
 * class only toXml reads them.
 */
package com.garnonia.mo.client.net.pojo;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 银联支付订单, built by gson from the page's payTo JSON, e.g.
 * {"merchantId":"..","merchantName":"..","orderId":"..","orderTime":"yyyyMMddHHmmss","amount":"(fen)",
 * "goodsName":"..","featureCode":"..","signature":"..","businessType":"2"}.
 */
public class CPPay {
	private String merchantId;
	private String merchantName;
	private String orderId;
	private String orderTime;
	private String amount;
	private String goodsName;
	private String featureCode;
	private String signature;
	private String businessType;

	/**
	 * The order as the "xml" extra of the pay screen: &lt;order&gt; with one element per set field,
	 * Base64-encoded (UTF-8), which Utils.decode reverses.
	 */
	public static String toXml(CPPay pay) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><order>");
		append(sb, "merchantId", pay.merchantId);
		append(sb, "merchantName", pay.merchantName);
		append(sb, "orderId", pay.orderId);
		append(sb, "orderTime", pay.orderTime);
		append(sb, "amount", pay.amount);
		append(sb, "goodsName", pay.goodsName);
		append(sb, "featureCode", pay.featureCode);
		append(sb, "signature", pay.signature);
		append(sb, "businessType", pay.businessType);
		sb.append("</order>");
		try {
			// NO_WRAP keeps the Base64 text on one line with no line breaks, so the result can
			// travel as a single string value.
			return Base64.encodeToString(sb.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on the platform, so this only satisfies the checked
			// exception.
			throw new IllegalStateException(e);
		}
	}

	private static void append(StringBuilder sb, String name, String value) {
		// A null field is left out entirely rather than written as an empty element, but an empty
		// string still yields an empty element.
		if (value != null) {
			// htmlEncode escapes characters such as &, < and > in the value, so the text cannot
			// break the element structure. Tag names are written as given.
			sb.append('<').append(name).append('>').append(TextUtils.htmlEncode(value)).append("</").append(name)
					.append('>');
		}
	}
}
