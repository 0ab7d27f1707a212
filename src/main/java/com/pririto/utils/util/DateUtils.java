/*
 * Formats a Date with one fixed pattern per public method, building a new SimpleDateFormat on each
 * call so no formatter is shared; the default locale and time zone apply.
 */
package com.pririto.utils.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateUtils {

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String getStringDate3(Date date) {
		return format("yyyy-MM-dd HH:mm:ss", date);
	}

	public static String getStringDate4(Date date) {
		return format("MM-dd HH:mm", date);
	}

	public static String getStringDate5(Date date) {
		return format("yyyyMMdd", date);
	}

	public static String getStringDate8(Date date) {
		return format("yyyy-MM-dd", date);
	}
}
