package com.bridelix.yixu.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class Tt {

	public static void showShort(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
