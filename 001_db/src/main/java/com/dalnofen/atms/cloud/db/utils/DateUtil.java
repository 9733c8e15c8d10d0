package com.dalnofen.atms.cloud.db.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期转换工具；SimpleDateFormat 非线程安全，每次调用各建一个
 */
public abstract class DateUtil {

	// 按格式解析日期字符串
	public static Date parseDate(String date, String pattern) throws ParseException {
		// Uses the default time zone and lenient parsing. Text after the matched part is ignored.
		return new SimpleDateFormat(pattern).parse(date);
	}

	// 按格式输出日期字符串
	public static String formatDate(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	// 按格式解析的时间转成毫秒数
	public static long formatStringTimeToLong(String time, String pattern) throws ParseException {
		return parseDate(time, pattern).getTime();
	}

	/**
	 * The date written in the pattern and read as a number, e.g. 20240101120000 for
	 * yyyyMMddHHmmss; null for a null date.
	 */
	public static Long dateFormatToLong(Date date, String pattern) {
		if (date == null) return null;
		// Throws NumberFormatException when the pattern yields non-digits, such as "yyyy-MM-dd".
		return Long.valueOf(formatDate(pattern, date));
	}
}
