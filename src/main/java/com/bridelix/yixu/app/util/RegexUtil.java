package com.bridelix.yixu.app.util;

/**
 * 号码校验
 */
public class RegexUtil {

	/** 不带区号的固定电话：7 或 8 位，不以 0、1 开头 */
	public static boolean isFixedPhone(String number) {
		return number != null && number.matches("[2-9]\\d{6,7}");
	}
}
