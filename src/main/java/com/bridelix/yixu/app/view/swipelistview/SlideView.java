package com.bridelix.yixu.app.view.swipelistview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bridelix.yixu.R;

/**
 * 通话记录的一行
 */
public class SlideView extends LinearLayout {

	public SlideView(Context context) {
		super(context);
		View.inflate(context, R.layout.item_calls, this);
	}
}
