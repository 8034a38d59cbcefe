/*
 * The settings menu. Each row starts its own action. The dial-mode row opens a single-choice
 * dialog whose pick is saved as an index by onSelection. Three rows open SettingsDetailActivity
 * with a section name, one opens the password change, and logout clears the login flag and returns
 * to login on a fresh task.
 */
package com.bridelix.yixu.app.activity.more;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bridelix.yixu.R;
import com.bridelix.yixu.app.LoginActivity;
import com.bridelix.yixu.app.util.PreferenceUtil;
import com.bridelix.yixu.app.view.BaseTitle;
import com.bridelix.yixu.application.MyApplication;

/**
 *
 * 设置
 *
 * */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, MaterialDialog.ListCallbackSingleChoice {


    /**
     * Extra key under which newMyIntent passes the section name to SettingsDetailActivity.
     */
    public static final String SETTINGS_DETAIL_KEY = "settings_detail_key";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
    }

    private void initView() {
        BaseTitle activityTitle = (BaseTitle) findViewById(R.id.activity_title);
        activityTitle.setText(getString(R.string.setting_title));
        activityTitle.getIvBack().setOnClickListener(this);

        TextView setting01 = (TextView) findViewById(R.id.setting_01);
        TextView setting02 = (TextView) findViewById(R.id.setting_02);
        TextView setting03 = (TextView) findViewById(R.id.setting_03);
        TextView setting04 = (TextView) findViewById(R.id.setting_04);
        TextView setting05 = (TextView) findViewById(R.id.setting_05);

        setting01.setOnClickListener(this);
        setting02.setOnClickListener(this);
        setting03.setOnClickListener(this);
        setting04.setOnClickListener(this);
        setting05.setOnClickListener(this);

        findViewById(R.id.logout).setOnClickListener(this);
    }

    /**
     * Used by three rows, each passing its own section name such as "settings_ldxs".
     */
    private void newMyIntent(String value){
        Intent intent = new Intent(this, SettingsDetailActivity.class);
        intent.putExtra(SETTINGS_DETAIL_KEY, value);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.setting_01:
                // The dialog preselects the index saved under sp_settings_bdfs, defaulting to 0
                // when unset. The choice is reported to onSelection on this activity.
                new MaterialDialog.Builder(this)
                        .title("拨打方式")
                        .titleColor(getResources().getColor(R.color.theme_color))
                        .items(R.array.md_single_choice)
                        .itemsCallbackSingleChoice(MyApplication.mSpInformation.getInt("sp_settings_bdfs", 0), this)
                        .positiveText("确定")
                        .show();
                break;
            case R.id.setting_02:
                newMyIntent("settings_ldxs");
                break;
            case R.id.setting_03:
                newMyIntent("settings_bdqh");
                break;
            case R.id.setting_04:
                newMyIntent("settings_sysz");
                break;
            case R.id.setting_05:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.logout:
                logout();
                break;
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TASK needs API level 11, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void logout() {
        // Only the login flag is reset. The stored account and password are left in preferences.
        PreferenceUtil.setValue("sp_login_state", false);
        // Clearing the task removes this and every earlier screen, so back from login cannot
        // return to them.
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Override
    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {

        // Indexes 0 to 3 are stored as chosen; any other index is ignored. For example, picking
        // the third item saves 2, and the dialog preselects it next time.
        switch (i){
            case 0:
                PreferenceUtil.setValue("sp_settings_bdfs", 0);
                break;
            case 1:
                PreferenceUtil.setValue("sp_settings_bdfs", 1);
                break;
            case 2:
                PreferenceUtil.setValue("sp_settings_bdfs", 2);
                break;
            case 3:
                PreferenceUtil.setValue("sp_settings_bdfs", 3);
                break;
        }

        return false;
    }
}
