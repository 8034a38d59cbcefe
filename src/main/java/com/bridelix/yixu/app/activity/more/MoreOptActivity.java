/*
 * Builds the "more settings" menu. It shows the stored account and wires eight clickable entries.
 * The four lower entries take their captions and target URLs from XML read out of the local file
 * "file_login". Clicks open other screens, the SMS composer, or MyWebViewActivity. For the web
 * entries, a title and a URL are passed as string extras through transNewActivity.
 */
package com.bridelix.yixu.app.activity.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelix.yixu.R;
import com.bridelix.yixu.app.activity.MyWebViewActivity;
import com.bridelix.yixu.app.util.FileUtil;
import com.bridelix.yixu.app.util.HttpUtils;
import com.bridelix.yixu.app.util.XmlUtil;
import com.bridelix.yixu.app.util.consts.Net;
import com.bridelix.yixu.app.view.BaseTitle;
import com.bridelix.yixu.application.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 更多选项Activity
 *
 * */
public class MoreOptActivity extends AppCompatActivity implements View.OnClickListener{

    /** 二维码 */
    private LinearLayout accountQRCode;
    /** 当前账户 */
    private TextView myselfAccount;

    private TextView more01;
    private TextView more02;
    private TextView more03;

    private TextView more001;
    /** 专属客服 */
    private TextView more002;
    /** 手机站登录 */
    private TextView more003;
    /** 使用帮助 */
    private TextView more004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_opt);
        initView();
        initMenuText();
    }

    private void initView(){
        BaseTitle activityTitle = (BaseTitle) findViewById(R.id.activity_title);
        activityTitle.getIvBack().setOnClickListener(this);
        activityTitle.setText("更多设置");
        accountQRCode = (LinearLayout) findViewById(R.id.account_QR_code);
        myselfAccount = (TextView) findViewById(R.id.myself_account);
        // Shows the stored account number, or nothing if none is saved.
        myselfAccount.setText(MyApplication.mSpInformation.getString("sp_account", null));

        more01 = (TextView) findViewById(R.id.more_01);
        more02 = (TextView) findViewById(R.id.more_02);
        more03 = (TextView) findViewById(R.id.more_03);

        more001 = (TextView) findViewById(R.id.more_001);
        more002 = (TextView) findViewById(R.id.more_002);
        more003 = (TextView) findViewById(R.id.more_003);
        more004 = (TextView) findViewById(R.id.more_004);

        accountQRCode.setOnClickListener(this);
        more01.setOnClickListener(this);
        more02.setOnClickListener(this);
        more03.setOnClickListener(this);
        more001.setOnClickListener(this);
        more002.setOnClickListener(this);
        more003.setOnClickListener(this);
        more004.setOnClickListener(this);
    }

    /**
     * Reads and parses the whole stored file on every call, so each caption and each web click
     * does its own file read.
     */
    private String getXmlNode(String filter){
        return XmlUtil.parserFilterXML(FileUtil.read(this, "file_login"), filter);
    }

    private void initMenuText(){
        more001.setText(getXmlNode("newffers_caption"));
        more002.setText(getXmlNode("service_caption"));
        more003.setText(getXmlNode("gotowap_caption"));
        more004.setText(getXmlNode("help_caption"));
    }

    /**
     * Copies every map entry into an intent extra under the same key. The keys used here are
     * "web_title" and "web_url".
     */
    private void transNewActivity(Map<String, String> map) {
        Intent intent = new Intent(this, MyWebViewActivity.class);
        for (String s : map.keySet()) {
            intent.putExtra(s, map.get(s));
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // A new map is made for each click, and only the web-page cases fill it.
        Map<String, String> map = new HashMap<>();
        switch(v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.account_QR_code:
                startActivity(new Intent(this, QrCodeActivity.class));
                break;
            case R.id.more_01:

                // HttpUtils.getFullUrl builds the admin-login URL from the endpoint, with the
                // stored account as regnum and the stored password as newpwd.
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("regnum", MyApplication.mSpInformation.getString("sp_account", null));
                hashMap.put("newpwd", MyApplication.mSpInformation.getString("sp_password", null));

                map.put("web_title", "管理员登录");
                map.put("web_url", HttpUtils.getFullUrl(Net.ADMINLOGIN, hashMap));
                transNewActivity(map);

                // Clearing is done after startActivity, when the values have already been put into
                // the intent's extras bundle, so the opened page keeps them.
                hashMap.clear();
                map.clear();
                break;
            case R.id.more_02:
                // "smsto:" with no recipient opens a compose screen where the user picks the
                // contact. The body is the stored share text.
                Uri uri = Uri.parse("smsto:");
                Intent sms = new Intent(Intent.ACTION_SENDTO, uri);
                sms.putExtra("sms_body", MyApplication.mSpInformation.getString("sp_share_sms", null));
                startActivity(sms);
                break;
            case R.id.more_03:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.more_001:
                // The page title reuses the caption that initMenuText loaded from the same file.
                map.put("web_title", more001.getText().toString());
                map.put("web_url", getXmlNode("Newffers"));
                transNewActivity(map);
                map.clear();
                break;
            case R.id.more_002:
                map.put("web_title", more002.getText().toString());
                // Every "[tel]" in the stored URL template is replaced with the account number
                // before the page opens.
                map.put("web_url", getXmlNode("service").replace("[tel]",  MyApplication.mSpInformation.getString("sp_account", null)));
                transNewActivity(map);
                map.clear();
                break;
            case R.id.more_003:
                map.put("web_title", more003.getText().toString());
                map.put("web_url", getXmlNode("gotowap").replace("[tel]",  MyApplication.mSpInformation.getString("sp_account", null)));
                transNewActivity(map);
                map.clear();
                break;
            case R.id.more_004:
                map.put("web_title", more004.getText().toString());
                // The help URL is used exactly as stored, with no placeholder substitution.
                map.put("web_url", getXmlNode("help"));
                transNewActivity(map);
                map.clear();
                break;
        }
    }

}
