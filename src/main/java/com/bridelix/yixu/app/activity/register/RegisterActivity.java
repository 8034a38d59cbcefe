package com.bridelix.yixu.app.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bridelix.yixu.R;
import com.bridelix.yixu.app.LoginActivity;
import com.bridelix.yixu.app.util.ApiResponseTask;
import com.bridelix.yixu.app.util.NetworkUtil;
import com.bridelix.yixu.app.util.Tt;
import com.bridelix.yixu.app.util.XmlUtil;
import com.bridelix.yixu.app.util.consts.Net;
import com.bridelix.yixu.app.view.BaseTitle;

import java.util.HashMap;

/**
 * 注册界面
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etAccount;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        BaseTitle activityTitle = (BaseTitle) findViewById(R.id.activity_title);
        activityTitle.setText(getString(R.string.register_title));
        activityTitle.getIvBack().setOnClickListener(this);
        etAccount = (EditText) findViewById(R.id.et_account);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                toLogin();
                break;
            case R.id.btn_register:
                if (TextUtils.isEmpty(etAccount.getText()) || TextUtils.isEmpty(etPassword.getText())) {
                    Tt.showShort(this, getString(R.string.login_empty_params));
                } else if (NetworkUtil.isConnection(this)) {
                    HashMap<String, String> urlParams = new HashMap<>();
                    urlParams.put("regnum", etAccount.getText().toString());
                    urlParams.put("regpwd", etPassword.getText().toString());
                    new ApiResponseTask(this, urlParams) {
                        @Override
                        public void onDoTask(String result) {
                        }

                        @Override
                        public void onExecute(String result) {
                            switch (XmlUtil.getRetXML(result)) {
                                case 0:
                                    Tt.showShort(getApplicationContext(), getString(R.string.register_api_ret_0));
                                    toLogin();
                                    break;
                                case 1:
                                    Tt.showShort(getApplicationContext(), getString(R.string.register_api_ret_1));
                                    break;
                                case 2:
                                    Tt.showShort(getApplicationContext(), getString(R.string.register_api_ret_2));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }.execute(Net.USERREGISTER);
                } else {
                    Tt.showShort(this, getString(R.string.string_network_error));
                }
                break;
            default:
                break;
        }
    }

    private void toLogin() {
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
