/*
 * Mutable data holder pairing a SlideView with an icon value, three text fields and a count.
 */
package com.bridelix.yixu.app.view.swipelistview;

public class MessageBean {
	
	public SlideView slideView;
	public int iconRes;
	public String title;
	public String msg;
	public String time;
	public int num;

}
