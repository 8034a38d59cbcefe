package com.bridelix.yixu.app.view.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 通话记录列表
 */
public class ListViewCompat extends ListView {

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
