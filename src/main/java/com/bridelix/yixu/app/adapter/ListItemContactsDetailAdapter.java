package com.bridelix.yixu.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridelix.yixu.R;

import java.util.ArrayList;

/**
 * 联系人详情：每行一个号码
 */
public class ListItemContactsDetailAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> phones;

	public ListItemContactsDetailAdapter(Context context, ArrayList<String> phones) {
		this.mContext = context;
		this.phones = phones;
	}

	@Override
	public int getCount() {
		return phones.size();
	}

	@Override
	public Object getItem(int position) {
		return phones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contacts_detail, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_number)).setText(phones.get(position));
		return convertView;
	}
}
