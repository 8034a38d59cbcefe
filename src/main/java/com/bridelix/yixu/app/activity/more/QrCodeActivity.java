/*
 * The about screen. It shows the app's version code and a QR code that encodes the stored share
 * text, sized to half the screen width. The back arrow is the only view given a listener, and
 * onClick closes the screen.
 */
package com.bridelix.yixu.app.activity.more;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.bridelix.yixu.R;
import com.bridelix.yixu.app.util.AppUtils;
import com.bridelix.yixu.app.util.ZXingUtil;
import com.bridelix.yixu.app.view.BaseTitle;
import com.bridelix.yixu.application.MyApplication;

/**
 *
 * 二维码
 *
 * */
public class QrCodeActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView ivQrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        initView();
        initQrCode();
    }

    private void initView() {
        BaseTitle activityTitle = (BaseTitle) findViewById(R.id.activity_title);
        activityTitle.setText("关于");
        activityTitle.getIvBack().setOnClickListener(this);
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        // Shows the numeric version code from AppUtils, prefixed with a fixed label.
        tvVersion.setText("For Android Version " + AppUtils.getVersionCode(this));
    }

    private void initQrCode(){
        DisplayMetrics dm = new DisplayMetrics();
        // Width is in pixels. For example, a 1080-pixel-wide display gives a 540-pixel code.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        try {
            String homepage = MyApplication.mSpInformation.getString("sp_share_sms", null);
            // Skipped when no share text is stored. createQRCode runs twice, once as the null test
            // and once to set the bitmap. If it returns null or throws WriterException, the image
            // view is left unchanged.
            if(!TextUtils.isEmpty(homepage) && ZXingUtil.createQRCode(homepage, width/2) != null){
                ivQrCode.setImageBitmap(ZXingUtil.createQRCode(homepage, width / 2));
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

}
