package com.bridelix.yixu.app.view.swipelistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridelix.yixu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录适配器：图标、名称、号码、时间、次数
 */
public class PrivateListingAdapter extends BaseAdapter {

	private Context mContext;
	private List<MessageBean> mMessageItems = new ArrayList<>();

	public PrivateListingAdapter(Context context) {
		this.mContext = context;
	}

	public void setmMessageItems(List<MessageBean> items) {
		this.mMessageItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMessageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SlideView slideView = (SlideView) convertView;
		if (slideView == null) {
			slideView = new SlideView(mContext);
		}
		MessageBean item = mMessageItems.get(position);
		item.slideView = slideView;
		((ImageView) slideView.findViewById(R.id.iv_icon)).setImageResource(item.iconRes);
		((TextView) slideView.findViewById(R.id.tv_title)).setText(item.title);
		((TextView) slideView.findViewById(R.id.tv_msg)).setText(item.msg);
		((TextView) slideView.findViewById(R.id.tv_time)).setText(item.time);
		((TextView) slideView.findViewById(R.id.tv_num)).setText(item.num > 1 ? "(" + item.num + ")" : "");
		return slideView;
	}
}
