/*
 * Looks up string resources through the application instance and checks phone and password input.
 */
package com.pririto.utils.util;

import com.pririto.GuZhiApplication;

/**
 * 字符串工具
 */
public class StringUtils {

	public static String getString(int resId) {
		return GuZhiApplication.getInstance().getString(resId);
	}

	/** 11位手机号 */
	public static boolean isPhoneNum(String phone) {
		// matches needs the whole string to fit: a 1 followed by exactly ten digits.
		return phone != null && phone.matches("1\\d{10}");
	}

	/** 8-24位密码 */
	public static boolean isMatchPsw(String psw) {
		return psw != null && psw.length() >= 8 && psw.length() <= 24;
	}
}
