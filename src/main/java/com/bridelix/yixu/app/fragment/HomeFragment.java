package com.bridelix.yixu.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridelix.yixu.R;
import com.bridelix.yixu.app.activity.more.BalanceActivity;
import com.bridelix.yixu.app.activity.more.MoreOptActivity;
import com.bridelix.yixu.app.view.BaseTitle;

/**
 * 我的：账户余额、更多设置
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		BaseTitle fragmentTitle = (BaseTitle) view.findViewById(R.id.fragment_title);
		fragmentTitle.setText(getString(R.string.tab_txt_home));
		fragmentTitle.getIvBack().setVisibility(View.GONE);
		view.findViewById(R.id.home_balance).setOnClickListener(this);
		view.findViewById(R.id.home_more).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.home_balance:
				startActivity(new Intent(getActivity(), BalanceActivity.class));
				break;
			case R.id.home_more:
				startActivity(new Intent(getActivity(), MoreOptActivity.class));
				break;
		}
	}
}
