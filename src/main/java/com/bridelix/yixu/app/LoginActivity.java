/*
 * Collects an account and password, prefilled from saved preferences, and sends them to the login
 * endpoint through an ApiResponseTask. The task's background step writes the raw reply to a file,
 * and its completion step branches on the return code parsed from the reply XML. On success the
 * entered credentials and several reply fields are saved to preferences, a logged-in flag is set,
 * and the main tab screen starts in a cleared task. The register and forgot-password links replace
 * this screen the same way.
 */
package com.bridelix.yixu.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bridelix.yixu.R;
import com.bridelix.yixu.app.activity.register.ForgotPwdActivity;
import com.bridelix.yixu.app.activity.register.RegisterActivity;
import com.bridelix.yixu.app.util.ApiResponseTask;
import com.bridelix.yixu.app.util.FileUtil;
import com.bridelix.yixu.app.util.Lg;
import com.bridelix.yixu.app.util.MD5EncodeUtil;
import com.bridelix.yixu.app.util.NetworkUtil;
import com.bridelix.yixu.app.util.PreferenceUtil;
import com.bridelix.yixu.app.util.Tt;
import com.bridelix.yixu.app.util.XmlUtil;
import com.bridelix.yixu.app.util.consts.Net;
import com.bridelix.yixu.application.MyApplication;

import java.util.HashMap;

/**
 * 登录界面
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "登录界面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    @Override
    protected void onDestroy() {
        Lg.i(TAG, "已销毁");
        super.onDestroy();
    }

    /**
     * 初始化
     */
    private void initView() {
        // 按钮
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_forgot).setOnClickListener(this);
        // 账号
        getEtAccount().setText(MyApplication.mSpInformation.getString("sp_account", null));
        getEtPassword().setText(MyApplication.mSpInformation.getString("sp_password", null));
    }

    /**
     * The view is looked up again on each call instead of being cached; every caller gets the same
     * EditText from the inflated layout.
     */
    private EditText getEtAccount() {
        return (EditText) findViewById(R.id.et_account);
    }

    private EditText getEtPassword() {
        return (EditText) findViewById(R.id.et_password);
    }

    /**
     * 获取api登录所需的参数
     *
     * @return UrlParams
     */
    private HashMap<String, String> getUrlParam() {
        // Each value is read from the fields at call time. The key is the MD5 of the account text
        // followed by a fixed suffix: for account "13800000000" it is the MD5 of
        // "13800000000API_KEY_SALT".
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("regnum", getEtAccount().getText().toString());
        urlParams.put("regpwd", getEtPassword().getText().toString());
        urlParams.put("key", MD5EncodeUtil.getMD5EncodeStr(
                getEtAccount().getText().toString() + "API_KEY_SALT"));
        return urlParams;
    }

    @Override
    @TargetApi(11)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_register:
                // CLEAR_TOP with CLEAR_TASK makes the register screen the root of a fresh task,
                // and finish() drops this one; the forgot-password branch does the same.
                startActivity(new Intent(this, RegisterActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
            case R.id.btn_login:
                // The task is built on every tap but runs only when both fields are filled and a
                // connection is reported; otherwise it is dropped.
                ApiResponseTask task = new ApiResponseTask(this) {

                    @Override
                    public void onDoTask(String result) {// 后台处理函数
                        // A failed write is only printed and is not rethrown.
                        try {
                            // 写入文件
                            FileUtil.write(
                                    getBaseContext(),
                                    result,
                                    "file_login"
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onExecute(String result) {// 后台结束的执行函数
                        // Code 0 means success; 1 and 2 each show their own message, -1 shows the
                        // XML error message, and any other code shows nothing.
                        switch (XmlUtil.getRetXML(result)) {
                            case 0:
                                loginSuccess(result);
                                break;
                            case 1:
                                Tt.showShort(getApplicationContext(), getString(R.string.login_api_ret_1));
                                break;
                            case 2:
                                Tt.showShort(getApplicationContext(), getString(R.string.login_api_ret_2));
                                break;
                            case -1:
                                Tt.showShort(getApplicationContext(), getString(R.string.xml_error));
                                break;
                            default:
                                break;
                        }
                    }
                };
                // isEmpty checks only for zero length, so a field holding just spaces passes and
                // is sent as typed.
                if (TextUtils.isEmpty(getEtAccount().getText()) || TextUtils.isEmpty(getEtPassword().getText())) {
                    Tt.showShort(getApplicationContext(), getString(R.string.login_empty_params));
                } else {
                    if (NetworkUtil.isConnection(this)) {
                        task.setUrlParams(getUrlParam());
                        // Parameters are attached before execute starts the request to
                        // Net.USERLOGIN.
                        task.execute(Net.USERLOGIN);
                    }
                }
                break;
            case R.id.tv_forgot:
                startActivity(new Intent(this, ForgotPwdActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the fields again when the reply arrives, so any edit made during the request is what
     * gets saved. MainTabActivity reads AcctName and sp_password for SIP registration and checks
     * sp_login_state in its onCreate; BindTel, AcctName and HomePage are copied from the reply
     * XML.
     */
    @TargetApi(11)
    private void loginSuccess(String result) {
        // 保存账号密码
        PreferenceUtil.setValue("sp_account", getEtAccount().getText().toString());
        PreferenceUtil.setValue("sp_password", getEtPassword().getText().toString());
        // 绑定电话
        PreferenceUtil.setValue("BindTel",
                XmlUtil.parserFilterXML(result, "BindTel"));
        // SIP 账号
        PreferenceUtil.setValue("AcctName",
                XmlUtil.parserFilterXML(result, "AcctName"));
        // 分享短信
        PreferenceUtil.setValue("sp_share_sms",
                XmlUtil.parserFilterXML(result, "HomePage"));
        // 登录状态
        PreferenceUtil.setValue("sp_login_state", true);
        // 跳转主界面
        startActivity(new Intent(getBaseContext(), MainTabActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // With the task already cleared, finishing leaves the main tab screen as the only screen,
        // so Back does not return here.
        finish();
    }

}
