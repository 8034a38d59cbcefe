package com.bridelix.yixu.app.activity.more;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.bridelix.yixu.R;
import com.bridelix.yixu.app.util.PreferenceUtil;
import com.bridelix.yixu.app.view.BaseTitle;
import com.bridelix.yixu.app.view.ToggleItem;
import com.bridelix.yixu.application.MyApplication;

/**
 *
 * 设置详情：来电显示、本地区号、按键音
 *
 * */
public class SettingsDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etBdqh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_detail);
        String key = getIntent().getStringExtra(SettingsActivity.SETTINGS_DETAIL_KEY);
        BaseTitle activityTitle = (BaseTitle) findViewById(R.id.activity_title);
        activityTitle.getIvBack().setOnClickListener(this);
        ToggleItem toggleItem = (ToggleItem) findViewById(R.id.ti_settings);
        switch (key) {
            case "settings_ldxs":
                activityTitle.setText(getString(R.string.settings_ldxs));
                initToggle(toggleItem, getString(R.string.settings_ldxs), "sp_settings_ldxs");
                break;
            case "settings_sysz":
                activityTitle.setText(getString(R.string.settings_sysz));
                initToggle(toggleItem, getString(R.string.settings_sysz), "sp_settings_ajsy");
                break;
            case "settings_bdqh":
                activityTitle.setText(getString(R.string.settings_bdqh));
                toggleItem.setVisibility(View.GONE);
                findViewById(R.id.ll_settings_bdqh).setVisibility(View.VISIBLE);
                etBdqh = (EditText) findViewById(R.id.et_bdqh);
                etBdqh.setText(MyApplication.mSpInformation.getString("sp_settings_bdqh", null));
                findViewById(R.id.btn_confirm).setOnClickListener(this);
                break;
        }
    }

    /** 开关即时保存，默认开启 */
    private void initToggle(ToggleItem toggleItem, String text, final String spKey) {
        toggleItem.setText(text);
        ToggleButton tb = toggleItem.getToggleButton();
        tb.setChecked(MyApplication.mSpInformation.getBoolean(spKey, true));
        tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.setValue(spKey, isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                PreferenceUtil.setValue("sp_settings_bdqh", etBdqh.getText().toString());
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
