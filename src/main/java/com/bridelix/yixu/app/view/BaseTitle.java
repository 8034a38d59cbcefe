/*
 * Title bar that inflates title_base into itself and caches the title text and divider line. The
 * back icon and the right-hand text are looked up again on every getter call.
 */
package com.bridelix.yixu.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridelix.yixu.R;

public class BaseTitle extends RelativeLayout{
	private TextView tv;
	private View divideLine;

	public BaseTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root adds the layout's views as children, so this must come
		// before the findViewById calls below.
		inflater.inflate(R.layout.title_base, this);
		tv = (TextView) findViewById(R.id.tv_title);
		divideLine=findViewById(R.id.divide_line);
	}
	
	public BaseTitle(Context context) {
		// Passing null attrs means instances created in code read no XML attributes.
		this(context, null);
	}
	
	public void setText(String text){
		this.tv.setText(text);
	}
	
	/**
	 * The casts assume the layout ids are an ImageView and a TextView; a mismatch throws
	 * ClassCastException here.
	 */
	public ImageView getIvBack() {
		return (ImageView) findViewById(R.id.iv_back);
	}
	public TextView getTvRight() {
		return (TextView) findViewById(R.id.tv_title_right);
	}
	
	public void setDLVisibility(boolean b){
		if(b){
			this.divideLine.setVisibility(View.VISIBLE);
		}else{
			// GONE rather than INVISIBLE, so the hidden divider also frees its layout space.
			this.divideLine.setVisibility(View.GONE);
		}
	}
}
