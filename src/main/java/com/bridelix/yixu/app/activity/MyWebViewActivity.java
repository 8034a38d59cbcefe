package com.bridelix.yixu.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridelix.yixu.R;
import com.bridelix.yixu.app.view.BaseTitle;

/**
 * 网页
 */
public class MyWebViewActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        BaseTitle activityTitle = (BaseTitle) findViewById(R.id.activity_title);
        activityTitle.setText(getIntent().getStringExtra("web_title"));
        activityTitle.getIvBack().setOnClickListener(this);
        WebView webView = (WebView) findViewById(R.id.web_view);
        // 在本界面内打开链接
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("web_url"));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
