package com.bridelix.yixu.app.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridelix.yixu.R;
import com.bridelix.yixu.app.adapter.ListItemFilterAdapter;
import com.bridelix.yixu.app.util.PinyinComparator;
import com.bridelix.yixu.app.view.BaseTitle;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 联系人：按拼音首字母排序，点击进入详情
 */
public class ContactsFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String CONTACT_ID = "contact_id";

	private List<ContentValues> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contacts, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		BaseTitle fragmentTitle = (BaseTitle) view.findViewById(R.id.fragment_title);
		fragmentTitle.setText(getString(R.string.tab_txt_contacts));
		fragmentTitle.getIvBack().setVisibility(View.GONE);
		searchContacts();
		Collections.sort(list, new PinyinComparator());
		ListView listView = (ListView) view.findViewById(R.id.lv_contacts);
		listView.setAdapter(new ListItemFilterAdapter(getActivity(), list));
		listView.setOnItemClickListener(this);
	}

	/**
	 * 每个联系人一行，显示第一个号码
	 */
	private void searchContacts() {
		list = new ArrayList<>();
		HashSet<String> ids = new HashSet<>();
		CursorLoader cl = new CursorLoader(getActivity(), ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
		Cursor cursor = cl.loadInBackground();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (ids.add(cursor.getString(0))) {
					ContentValues cv = new ContentValues();
					cv.put(CONTACT_ID, cursor.getString(0));
					cv.put(DialFragment.CONTACT_NAME, cursor.getString(1));
					cv.put(DialFragment.CONTACT_NUMBER, cursor.getString(2));
					cv.put("alpha", getAlpha(cursor.getString(1)));
					list.add(cv);
				}
			}
			cursor.close();
		}
	}

	/**
	 * 姓名首字的拼音首字母（大写），其他为 "#"
	 */
	private String getAlpha(String name) {
		if (name == null || name.isEmpty()) {
			return "#";
		}
		char c = name.charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin != null && pinyin.length > 0) {
			c = pinyin[0].charAt(0);
		}
		c = Character.toUpperCase(c);
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ContactsDetailActivity.class);
		intent.putExtra(ContactsDetailActivity.CDA_ID, list.get(position).getAsString(CONTACT_ID));
		startActivity(intent);
	}
}
