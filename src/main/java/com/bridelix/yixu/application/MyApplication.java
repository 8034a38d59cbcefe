/*
 * Keeps app-wide handles in static fields so other code can reach them without a Context. onCreate
 * fills the instance, the application context and the private "sp_information" preferences, then
 * sets up the image loader with its defaults; these statics stay null until onCreate has run. A
 * static network-type check and a static holder for one SipEngine, which stays null until
 * setsipengine is called, complete it.
 */
package com.bridelix.yixu.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.qfishphone.sipengine.SipEngine;

/**
 * 应用入口
 */
public class MyApplication extends Application {

    /** 应用配置 */
    public static SharedPreferences mSpInformation;
    public static Context mApplicationContext;

    private static MyApplication instance;
    private static SipEngine sipEngine;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mApplicationContext = getApplicationContext();
        // Tests read login state, account fields and callback numbers straight from this
        // preferences file through mSpInformation.
        mSpInformation = getSharedPreferences("sp_information", Context.MODE_PRIVATE);
        // 图片加载器
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 网络类型：1 WiFi，2 移动网络，-1 无网络
     */
    public static int getAPNType(Context context) {
        // getActiveNetworkInfo gives null when nothing is connected, which maps to -1; every
        // connected type other than TYPE_WIFI is reported as 2.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static SipEngine getsipengine() {
        return sipEngine;
    }

    /**
     * Nothing here creates the engine, so getsipengine returns null until some caller has stored
     * one.
     */
    public static void setsipengine(SipEngine engine) {
        sipEngine = engine;
    }
}
