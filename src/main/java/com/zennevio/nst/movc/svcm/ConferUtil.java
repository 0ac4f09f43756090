/*
 * Formats the current time as a year-month-day hour:minute:second string with 24-hour hours,
 * through one shared static formatter.
 */
package com.zennevio.nst.movc.svcm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConferUtil {

	private static final SimpleDateFormat F_DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	public ConferUtil() {

	}

	public static String getTime4Confer() {

		Date today = new Date();

		return F_DATE_TIME.format(today);
	}
}
