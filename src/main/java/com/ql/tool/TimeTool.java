/*
 * An eager singleton that formats and shifts dates in the default time zone and locale. Each call
 * builds its own SimpleDateFormat or Calendar, so no call shares mutable state with another.
 */
package com.ql.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具
 */
public class TimeTool {
	private static TimeTool instance = new TimeTool();

	/**
	 * Formats by type for getDesc: 0 full, 1 without seconds, 2 time of day, 3 date.
	 */
	private static final String[] FORMATS = new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "HH:mm",
			"yyyy-MM-dd" };

	private TimeTool() {
	}

	public static TimeTool getInstance() {
		return instance;
	}

	public String getDesc(Date date, int type) {
		// type must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException. For example,
		// type 2 for 09:30 gives "09:30".
		return new SimpleDateFormat(FORMATS[type]).format(date);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"
	 */
	public String getFullDesc(Date date) {
		return getDesc(date, 0);
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss"; null when the text does not match.
	 */
	public Date getDateFromFullDesc(String desc) {
		Date date = null;
		try {
			// Parsing starts at the beginning, and any text after a full match is ignored.
			date = new SimpleDateFormat(FORMATS[0]).parse(desc);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 今天0点
	 */
	public Date getTodayBegin() {
		Calendar c = Calendar.getInstance();
		// HOUR_OF_DAY is the 24-hour field, so an afternoon time is also cleared to 0.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * A new date days calendar days after (isLater) or before date; date is not changed.
	 */
	public Date getLaterOrEarlier(Date date, int days, boolean isLater) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Adding days rolls over months and years: 31 Jan plus 1 gives 1 Feb. A negative days
		// reverses the direction.
		c.add(Calendar.DAY_OF_MONTH, isLater ? days : -days);
		return c.getTime();
	}

	/**
	 * 星期几: "1" for Monday up to "7" for Sunday.
	 */
	public String getDayInWeek(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting one gives Monday 1 through
		// Saturday 6 and Sunday 0, which is turned into 7.
		int day = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (day == 0) {
			day = 7;
		}
		return String.valueOf(day);
	}
}
