/*
 * Process-wide static strings: PayXmlParser writes the order fields, and InitTask reads the
 * merchant name or id, the goods name and the amount. Values are kept as text, with no locking or
 * validation.
 */
package com.lanvilio.chinapay.util;

/**
 * Order and device details of the payment in progress. init() resets every field to "".
 */
public class CPGlobaInfo {
	public static String merchantId = "";
	public static String merchantName = "";
	public static String orderId = "";
	/** yyyyMMddHHmmss */
	public static String orderTime = "";
	/** 金额, in fen */
	public static String amount = "";
	public static String goodsName = "";
	public static String featureCode = "";
	public static String signature = "";
	/** "1" authorisation, "2" payment */
	public static String businessType = "";
	public static String deviceModel = "";
	public static String osVersion = "";
	public static String deviceId = "";

	/**
	 * Every field is reset to "" rather than null, so readers can call length() or equals on it
	 * directly. This must run before parsing a new order, because the parser leaves absent fields
	 * as they were.
	 */
	public static void init() {
		merchantId = "";
		merchantName = "";
		orderId = "";
		orderTime = "";
		amount = "";
		goodsName = "";
		featureCode = "";
		signature = "";
		businessType = "";
		deviceModel = "";
		osVersion = "";
		deviceId = "";
	}
}
