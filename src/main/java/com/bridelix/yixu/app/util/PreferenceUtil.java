package com.bridelix.yixu.app.util;

import com.bridelix.yixu.application.MyApplication;

/**
 * 保存配置到 MyApplication.mSpInformation
 */
public class PreferenceUtil {

	public static void setValue(String key, String value) {
		MyApplication.mSpInformation.edit().putString(key, value).apply();
	}

	public static void setValue(String key, boolean value) {
		MyApplication.mSpInformation.edit().putBoolean(key, value).apply();
	}

	public static void setValue(String key, int value) {
		MyApplication.mSpInformation.edit().putInt(key, value).apply();
	}
}
