package com.ixvovel.jssy.utils;

import java.util.regex.Pattern;

public class EmailUtils {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 邮箱地址格式 */
	public static boolean checkEmail(String email) {
		return EMAIL.matcher(email.trim()).matches();
	}

	/** 手机号：1 开头的 11 位数字 */
	public static boolean isMobileNO(String mobile) {
		return MOBILE.matcher(mobile.trim()).matches();
	}
}
