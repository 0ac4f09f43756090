/*
 * Formats epoch-millisecond times and parses date strings with SimpleDateFormat in the China
 * locale. A new formatter is built on every call, so no formatter instance is shared between
 * threads. It also turns a count of seconds into an hour/minute label rounded up to whole minutes.
 */
package com.garnonia.mo.client.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间格式化工具
 */
public class DateUtils {

    /**
     * Patterns are tried in this order, longest first. parse(String) need not consume the whole
     * input, so a date-only pattern listed earlier would match a full timestamp and drop its time.
     */
    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd"
    };

    private DateUtils() {
    }

    /**
     * 完整日期时间，例如 2015-03-08 14:05
     */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * 列表中显示的时间：今天显示时分，昨天显示"昨天"，今年显示月日，更早显示年月日
     */
    public static String formatTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
            // Compares day-of-year within the same year only. A future time gives a negative value
            // and falls through to MM-dd. Dec 31 viewed on Jan 1 differs in year, so it gets the
            // full date rather than "昨天".
            int days = now.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return new SimpleDateFormat("HH:mm", Locale.CHINA).format(c.getTime());
            } else if (days == 1) {
                return "昨天";
            }
            return new SimpleDateFormat("MM-dd", Locale.CHINA).format(c.getTime());
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    /**
     * 秒数转成时间字符串，例如 3720 返回"1小时2分钟"，不足一分钟返回"1分钟"
     */
    public static String secToTime(int seconds) {
        // Rounds up to whole minutes, with zero seconds counting as one minute. For example, 3720
        // gives 62 minutes, which is 1小时2分钟. 3721 becomes 63, which is 1小时3分钟. 0 becomes 1分钟.
        int minutes = seconds / 60;
        if (seconds % 60 > 0 || minutes == 0) {
            minutes++;
        }
        int hours = minutes / 60;
        minutes = minutes % 60;
        if (hours > 0) {
            return minutes > 0 ? hours + "小时" + minutes + "分钟" : hours + "小时";
        }
        return minutes + "分钟";
    }

    /**
     * 拆成日期和时间两部分，例如 {"2015-03-08", "14:05:09"}
     */
    public static String[] format2Time(long time) {
        // The pattern holds exactly one space, so the split always yields two elements: date, then
        // time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time)).split(" ");
    }

    /**
     * 字符串转日期，支持 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm、yyyy-MM-dd（分隔符也可为/）
     * @return 无法解析时返回null
     */
    public static Date convertStringToDate(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them into the next year.
            sdf.setLenient(false);
            try {
                return sdf.parse(s);
            } catch (ParseException e) {
                // 尝试下一种格式
            }
        }
        return null;
    }
}
