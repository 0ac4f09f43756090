/*
 * Static helpers shared by the pay screens, each with its own static state. showErrorResult writes
 * payResult, which getPayResult returns, and then shows a dialog whose only button closes the
 * activity. isFastClick keeps one click time for all callers. formatTime and formatAmount turn
 * order text into display text and return their input when it does not fit.
 */
package com.lanvilio.chinapay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Helpers of the pay screens. payResult holds the outcome for the caller, as
 * "&lt;respCode&gt;..&lt;/respCode&gt;&lt;respDesc&gt;..&lt;/respDesc&gt;".
 */
public class Utils {
	/**
	 * This stays "" until showErrorResult runs, and each later call overwrites it.
	 */
	public static String payResult = "";
	public static String packageName;
	public static boolean verifyMode;
	/** application context, kept by init */
	private static Context context;

	private static final long FAST_CLICK_TIME = 500;
	private static long lastClickTime;

	public static void setPackageName(String name) {
		packageName = name;
	}

	public static String getPayResult() {
		return payResult;
	}

	public static void init(Context c) {
		// The application context is kept instead of the one passed in, so this static field never
		// holds on to a finished activity.
		context = c.getApplicationContext();
	}

	/**
	 * Id of the resource type/name in pkg's R class, 0 when there is none.
	 */
	public static int getResourceId(String pkg, String type, String name) {
		try {
			// For example, ("com.a", "drawable", "logo") reads the static int
			// com.a.R$drawable.logo. A missing class, a missing field or a non-int field all print
			// a stack trace and give 0.
			return Class.forName(pkg + ".R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * The order XML travels Base64-encoded (UTF-8) in the "xml" extra.
	 */
	public static String decode(String s) {
		try {
			// Invalid Base64 makes Base64.decode throw IllegalArgumentException, which is not
			// caught here. The Java platform must support UTF-8, so the catch below is not reached
			// in practice.
			return new String(Base64.decode(s, Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Records code and msg as the result and shows them; "确定" closes activity.
	 */
	public static void showErrorResult(final Activity activity, String code, String title, String msg) {
		// htmlEncode escapes <, >, & and quotes, so the text cannot break the tags. For example,
		// code "01" with msg "a<b" gives <respCode>01</respCode><respDesc>a&lt;b</respDesc>. Only
		// msg is stored, not title.
		payResult = new StringBuilder("<respCode>").append(TextUtils.htmlEncode(code)).append("</respCode><respDesc>")
				.append(TextUtils.htmlEncode(msg)).append("</respDesc>").toString();
		showDialog(activity, title, msg);
	}

	/**
	 * Shows msg; "确定" closes activity.
	 */
	public static void showError(Activity activity, String msg) {
		showDialog(activity, "提示", msg);
	}

	private static void showDialog(final Activity activity, String title, String msg) {
		// The dialog is not cancellable, so neither the back key nor an outside tap dismisses it.
		// The only way out is 确定, which finishes the activity.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

	/**
	 * True for a click within 500 ms of the last accepted one.
	 */
	public static boolean isFastClick() {
		long now = SystemClock.elapsedRealtime();
		// elapsedRealtime counts from boot and ignores changes to the wall clock. Rejected clicks
		// do not move lastClickTime: with a click accepted at 1000 ms, one at 1300 is rejected and
		// one at 1600 is accepted, since 600 ≥ 500. A gap of exactly 500 ms is accepted.
		if (now - lastClickTime < FAST_CLICK_TIME) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/**
	 * "20240105093000" gives "2024-01-05 09:30:00"; other text is returned unchanged.
	 */
	public static String formatTime(String orderTime) {
		if (orderTime == null) {
			return null;
		}
		try {
			// Both formatters use the default time zone, so the clock fields carry over unchanged.
			// New instances are made on each call because SimpleDateFormat is not thread-safe.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("yyyyMMddHHmmss").parse(orderTime));
		} catch (ParseException e) {
			return orderTime;
		}
	}

	/**
	 * Fen to yuan: "1234" gives "12.34"; other text is returned unchanged.
	 */
	public static String formatAmount(String amount) {
		try {
			// The decimal point moves two places left, then rounds half up to two places. For
			// example, "5" gives "0.05", "-50" gives "-0.50", and "12.345" becomes 0.12345 and
			// then "0.12". toPlainString avoids exponent notation.
			return new BigDecimal(amount.trim()).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (Exception e) {
			// A null amount (the trim throws) and non-numbers such as "" or "abc" fall here, so
			// null comes back as null and text comes back unchanged.
			return amount;
		}
	}
}
