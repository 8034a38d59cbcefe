/*
 * Lets the user change their password. Three fields are validated on the confirm button. If a
 * network is present, regnum, oldpwd and newpwd are sent through an ApiResponseTask to the
 * edit-password endpoint. The numeric result code picks the outcome: on success the new password
 * is saved to preferences and login opens on a cleared task; other codes show a message in
 * tvError. A shared text watcher clears that message when a field is emptied.
 */
package com.bridelix.yixu.app.activity.more;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridelix.yixu.R;
import com.bridelix.yixu.app.LoginActivity;
import com.bridelix.yixu.app.util.ApiResponseTask;
import com.bridelix.yixu.app.util.NetworkUtil;
import com.bridelix.yixu.app.util.PreferenceUtil;
import com.bridelix.yixu.app.util.Tt;
import com.bridelix.yixu.app.util.XmlUtil;
import com.bridelix.yixu.app.util.consts.Net;
import com.bridelix.yixu.app.view.BaseTitle;
import com.bridelix.yixu.application.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 修改密码
 *
 * */
public class ChangePasswordActivity extends Activity implements View.OnClickListener {

    /**
     * One watcher instance is registered on all three password fields, so it cannot tell which
     * field changed.
     */
    private MyTextWatcher mWatcher = new MyTextWatcher();
    /** 错误描述 */
    private TextView tvError;

    private Map<String, String> urlParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initFBI();
    }

    /**
     * 初始化组件
     */
    private void initFBI() {
        BaseTitle titleBase = (BaseTitle) findViewById(R.id.activity_title);
        tvError = (TextView) findViewById(R.id.tv_error);
        titleBase.setText(getString(R.string.change_password_title));
        titleBase.getIvBack().setOnClickListener(this);
        // 确定
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        // 注册EditText监听
        getEtOldPassword().addTextChangedListener(mWatcher);
        getEtSetPassword().addTextChangedListener(mWatcher);
        getEtConfirmPassword().addTextChangedListener(mWatcher);
    }

    /** 原密码 */
    private EditText getEtOldPassword() {
        return (EditText) findViewById(R.id.et_old_password);
    }
    /** 新密码 */
    private EditText getEtSetPassword() {
        return (EditText) findViewById(R.id.et_set_password);
    }
    /** 确认密码 */
    private EditText getEtConfirmPassword() {
        return (EditText) findViewById(R.id.et_confirm_password);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_confirm:
                // The checks run in order and only the first failure is shown: old empty gives
                // tips01, new empty tips02, confirm empty tips03. If all are filled but new and
                // confirm differ, tips04 is shown. The comparison is exact, so "abc" and "abc "
                // count as different.
                if(TextUtils.isEmpty(getEtOldPassword().getText())){
                    tvError.setText(getString(R.string.change_password_tips01));
                }else if(TextUtils.isEmpty(getEtSetPassword().getText())) {
                    tvError.setText(getString(R.string.change_password_tips02));
                }else if(TextUtils.isEmpty(getEtConfirmPassword().getText())) {
                    tvError.setText(getString(R.string.change_password_tips03));
                }else if(getEtSetPassword().getText().toString().equals(getEtConfirmPassword().getText().toString())){
                    // The connectivity check comes before the parameters are built. When offline,
                    // no request is made and a toast is shown instead of tvError text.
                    if(NetworkUtil.isConnection(this)){
                        // Must run before the task is constructed, since the task takes urlParams
                        // at construction. It reads the field text as it is at click time.
                        setUrlParam();
                        new ApiResponseTask(this, urlParams) {
                            @Override
                            public void onDoTask(String result) {

                            }

                            // The annotation covers FLAG_ACTIVITY_CLEAR_TASK, which was added in
                            // API level 11.
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            @Override
                            public void onExecute(String result) {
                                int ret = XmlUtil.getRetXML(result);
                                switch (ret){
                                    case 0:
                                        // The new password is stored before leaving, so later
                                        // reads of sp_password get the changed value.
                                        PreferenceUtil.setValue("sp_password", getEtSetPassword().getText().toString());
                                        // NEW_TASK plus CLEAR_TASK empties the back stack. The
                                        // user lands on login and cannot return here with back.
                                        startActivity(new Intent(getBaseContext(), LoginActivity.class)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        finish();
                                        break;
                                    // Codes 1 and 2 each map to their own message. Any other
                                    // nonzero code, including unexpected values, falls to the
                                    // generic XML error.
                                    case 1:
                                        tvError.setText(getString(R.string.change_password_error01));
                                        break;
                                    case 2:
                                        tvError.setText(getString(R.string.change_password_error02));
                                        break;
                                    default:
                                        tvError.setText(getString(R.string.xml_error));
                                        break;
                                }
                            }
                        }.execute(Net.EDITPASSWORD);
                    }else{
                        Tt.showShort(this, getString(R.string.string_network_error));
                    }
                }else{
                    tvError.setText(getString(R.string.change_password_tips04));
                }
                break;
        }
    }

    private void setUrlParam() {
        urlParams = new HashMap<>();
        // The account comes from stored preferences, not from a field; it is null if nothing was
        // stored.
        urlParams.put("regnum", MyApplication.mSpInformation.getString("sp_account", null));
        urlParams.put("oldpwd", getEtOldPassword().getText().toString());
        urlParams.put("newpwd", getEtSetPassword().getText().toString());
    }

    private class MyTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The error is cleared only when the edited field becomes empty. Typing other text
            // leaves the last message in place until confirm is pressed again.
            if (TextUtils.isEmpty(s)) {
                tvError.setText("");
            }
        }
    }
}
