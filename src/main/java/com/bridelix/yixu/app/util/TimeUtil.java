package com.bridelix.yixu.app.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * 通话记录时间
 */
public class TimeUtil {

	/** 今天只显示时间，其他显示日期 */
	public static String date(Context context, long millis) {
		if (DateUtils.isToday(millis)) {
			return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_TIME);
		}
		return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
	}
}
