/*
 * Shows the signed-in account's balance. onCreate binds four text views and builds the request
 * parameters from the stored account. It then runs an ApiResponseTask against the account-query
 * endpoint. When the reply's result code is 0, onExecute fills the views from the XML fields Val,
 * TimeLong and Date. The title's back arrow is the only registered click and closes the screen.
 */
package com.bridelix.yixu.app.activity.more;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.bridelix.yixu.R;
import com.bridelix.yixu.app.util.ApiResponseTask;
import com.bridelix.yixu.app.util.XmlUtil;
import com.bridelix.yixu.app.util.consts.Net;
import com.bridelix.yixu.app.view.BaseTitle;
import com.bridelix.yixu.application.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 账户余额
 *
 * */
public class BalanceActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvBalanceMoneyMain;
    private TextView tvBalanceMoney;
    private TextView tvBalanceTime;
    private TextView tvBalanceExpiry;

    /**
     * Filled by setUrlParam, which has to run before the task is built, because the map is handed
     * to the ApiResponseTask constructor.
     */
    private Map<String, String> urlParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        BaseTitle activityTitle = (BaseTitle) findViewById(R.id.activity_title);
        activityTitle.setText(getString(R.string.balance_title));
        activityTitle.setDLVisibility(false);
        activityTitle.getIvBack().setOnClickListener(this);
        tvBalanceMoneyMain = (TextView) findViewById(R.id.tv_balance_money_main);
        tvBalanceMoney = (TextView) findViewById(R.id.tv_balance_money);
        tvBalanceTime = (TextView) findViewById(R.id.tv_balance_time);
        tvBalanceExpiry = (TextView) findViewById(R.id.tv_balance_expiry);
        setUrlParam();
        new ApiResponseTask(this, urlParams) {
            @Override
            public void onDoTask(String result) {

            }

            @Override
            public void onExecute(String result) {
                // Only code 0 updates the screen. Any other code leaves the views with their
                // layout text and shows no error.
                int ret = XmlUtil.getRetXML(result);
                switch (ret){
                    case 0:
                        // Val is read twice: once with a currency sign in front for the main
                        // figure, once with the balance unit string after it.
                        tvBalanceMoneyMain.setText("￥" + XmlUtil.parserFilterXML(result, "Val"));
                        tvBalanceMoney.setText(XmlUtil.parserFilterXML(result, "Val") + getString(R.string.balance_unit));
                        tvBalanceTime.setText(XmlUtil.parserFilterXML(result, "TimeLong") + getString(R.string.balance_unit_1));
                        tvBalanceExpiry.setText(XmlUtil.parserFilterXML(result, "Date"));
                        break;
                }
            }
        }.execute(Net.QUERYACCOUNT);
    }

    private void setUrlParam() {
        urlParams = new HashMap<>();
        // If no account has been stored, the getString default leaves regnum mapped to null.
        urlParams.put("regnum", MyApplication.mSpInformation.getString("sp_account", null));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
