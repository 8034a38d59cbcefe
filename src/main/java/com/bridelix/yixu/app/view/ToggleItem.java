/*
 * Row view that inflates toggle_item into itself and caches its label for setText. Each
 * getToggleButton call looks the toggle up again.
 */
package com.bridelix.yixu.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridelix.yixu.R;

public class ToggleItem extends RelativeLayout{
	private TextView tv;

	public ToggleItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run before the lookup below; otherwise tv stays null and setText throws.
		inflater.inflate(R.layout.toggle_item, this);
		tv = (TextView) findViewById(R.id.tv_custom);
	}
	
	public ToggleItem(Context context) {
		this(context, null);
	}
	
	public void setText(String text){
		this.tv.setText(text);
	}
	
	public ToggleButton getToggleButton() {
		// Throws ClassCastException if tb_custom in the layout is not a ToggleButton.
		return (ToggleButton) findViewById(R.id.tb_custom);
	}
}
