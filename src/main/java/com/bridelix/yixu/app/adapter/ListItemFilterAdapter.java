package com.bridelix.yixu.app.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridelix.yixu.R;
import com.bridelix.yixu.app.fragment.DialFragment;

import java.util.List;

/**
 * 联系人列表：姓名与号码，号码中匹配输入的部分高亮
 */
public class ListItemFilterAdapter extends BaseAdapter {

	private Context mContext;
	private List<ContentValues> list;
	private String filterStr;

	public ListItemFilterAdapter(Context context, List<ContentValues> list) {
		this.mContext = context;
		this.list = list;
	}

	/** 输入变化时更新列表 */
	public void updateListView(List<ContentValues> list, String filterStr) {
		this.list = list;
		this.filterStr = filterStr;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_filter, parent, false);
		}
		ContentValues cv = list.get(position);
		String number = cv.getAsString(DialFragment.CONTACT_NUMBER);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(cv.getAsString(DialFragment.CONTACT_NAME));
		SpannableString text = new SpannableString(number);
		int start = TextUtils.isEmpty(filterStr) ? -1 : number.indexOf(filterStr);
		if (start >= 0) {
			text.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.theme_color)),
					start, start + filterStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		((TextView) convertView.findViewById(R.id.tv_number)).setText(text);
		return convertView;
	}
}
