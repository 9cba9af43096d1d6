/*
 * Converts between server time text and Date, and derives display strings from it. All text input
 * goes through parse, which returns null when no pattern fits. The public methods then format the
 * Date or count days from it, or fall back to the device clock or the raw text.
 */
package com.obbetia.engineer.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。服务器的时间文本形如 "yyyy-MM-dd HH:mm:ss"（也接受只到分钟或只有日期的）
 */
public class DateUtil {

	/**
	 * Patterns go from longest to shortest. SimpleDateFormat.parse can stop before the end of the
	 * text, so trying "yyyy-MM-dd" first would accept a full timestamp and drop its time.
	 */
	private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

	/** 服务器时间文本转成Date，无法识别时返回null */
	private static Date parse(String time) {
		if (TextUtils.isEmpty(time)) {
			return null;
		}
		for (String pattern : PATTERNS) {
			// A new formatter is made per pattern because SimpleDateFormat is not thread-safe.
			// Strict parsing rejects text like "2024-02-30" instead of rolling it into March.
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			try {
				return format.parse(time.trim());
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return null;
	}

	/** 当前日期按 pattern 格式化，如 getDateStr("yyyyMMdd") */
	public static String getDateStr(String pattern) {
		return getDateStr(new Date(), pattern);
	}

	/** yyyy-MM-dd */
	public static String getDateStr(Date date) {
		return getDateStr(date, "yyyy-MM-dd");
	}

	public static String getDateStr(Date date, String pattern) {
		// Locale.US keeps the output in ASCII digits whatever the device language is.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/** 服务器时间文本按 pattern 重新格式化，无法识别时返回null */
	public static String getDateStr(String time, String pattern) {
		Date date = parse(time);
		return date == null ? null : getDateStr(date, pattern);
	}

	/** 时间文本的日期部分 yyyy-MM-dd，无法识别时为空串 */
	public static String getDate(String time) {
		String date = getDateStr(time, "yyyy-MM-dd");
		return date == null ? "" : date;
	}

	/**
	 * 服务器时间 systemTime 之后第 day 天的同一时刻（0为当天）；服务器时间未知时从本机时间算起
	 */
	public static Date getNextDay(String systemTime, int day) {
		Date base = parse(systemTime);
		Calendar calendar = Calendar.getInstance();
		if (base != null) {
			calendar.setTime(base);
		}
		// Adding to DAY_OF_MONTH carries across months and years, so 2024-01-31 plus 1 gives
		// 2024-02-01; a negative day counts backwards.
		calendar.add(Calendar.DAY_OF_MONTH, day);
		return calendar.getTime();
	}

	/** year 年 month 月（1-12）的天数 */
	public static int getDay(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear() removes leftover time fields, and day 1 keeps a current date such as the 31st
		// from pushing a short month forward. Calendar months are 0-based, so getDay(2024, 2) sets
		// month 1 and returns 29.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 约单时间相对服务器当前时间的说法：今天、明天、后天，其他日子为 yyyy-MM-dd
	 */
	public static String dateFormat(String time, String systemTime) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		Date now = parse(systemTime);
		Calendar day = startOfDay(date);
		Calendar today = startOfDay(now == null ? new Date() : now);
		// Both ends are set to midnight, so only the calendar day counts; rounding absorbs the 23-
		// or 25-hour days around a daylight-saving change. For example, 2024-05-02 09:00 against
		// 2024-05-01 18:30 differs by 86,400,000 ms, which gives 1 and "明天". Past days and days 3
		// or more away fall through to yyyy-MM-dd.
		long days = Math.round((day.getTimeInMillis() - today.getTimeInMillis()) / (24 * 3600 * 1000.0));
		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "明天";
		} else if (days == 2) {
			return "后天";
		}
		return getDateStr(date);
	}

	private static Calendar startOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/** 剩余时长，如 "1天2小时5分0秒"，为0的天、小时不显示 */
	public static String getDHMSTime(long millis) {
		// Milliseconds below a whole second are dropped. For example, 93,905,000 ms is 93,905 s: 1
		// day, with 7,505 s left, which is 2 h, 5 min and 5 s, giving "1天2小时5分5秒". Once a day is
		// shown the hours follow even at zero, as in "1天0小时0分0秒".
		long seconds = millis / 1000;
		long d = seconds / (24 * 3600);
		long h = seconds % (24 * 3600) / 3600;
		long m = seconds % 3600 / 60;
		long s = seconds % 60;
		StringBuilder sb = new StringBuilder();
		if (d > 0) {
			sb.append(d).append("天");
		}
		if (d > 0 || h > 0) {
			sb.append(h).append("小时");
		}
		sb.append(m).append("分").append(s).append("秒");
		return sb.toString();
	}
}
