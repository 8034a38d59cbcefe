package com.bridelix.yixu.app.util;

/**
 * 号码校验
 */
public class RegexUtil {

	/** 手机号：1 开头的 11 位数字 */
	public static boolean isCellPhone(String number) {
		return number != null && number.matches("1\\d{10}");
	}

	/** 不带区号的固定电话：7 或 8 位，不以 0、1 开头 */
	public static boolean isFixedPhone(String number) {
		return number != null && number.matches("[2-9]\\d{6,7}");
	}
}
