/*
 * Checks the saved login flag and sends the user to LoginActivity when it is unset; otherwise
 * hosts four tabs that swap fragments into one container. On each resume it rebuilds a shared map
 * from phone number to contact name. It also starts a Handler loop that calls sip_Reg every 5
 * seconds, registering or deregistering the SIP account from the call-mode setting and the last
 * state reported to OnRegistrationState. A second tap on the dial tab flips the static state flag
 * and posts it on EventBus, and onEventMainThread redraws that tab's icon from it.
 */
package com.bridelix.yixu.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.qfishphone.sipengine.SipEngineEventListener;

import com.bridelix.yixu.R;
import com.bridelix.yixu.app.fragment.CallsFragment;
import com.bridelix.yixu.app.fragment.ContactsFragment;
import com.bridelix.yixu.app.fragment.DialFragment;
import com.bridelix.yixu.app.fragment.HomeFragment;
import com.bridelix.yixu.app.util.Lg;
import com.bridelix.yixu.app.util.consts.Net;
import com.bridelix.yixu.application.MyApplication;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 主界面
 */
public class MainTabActivity extends AppCompatActivity implements
        View.OnClickListener, SipEngineEventListener {

    private static final String TAG = "主界面";

    private TextView tab01, tab01_1, tab02, tab03;

    /**
     * Static, so it survives a new instance; flipped by a repeat tap on the dial tab and read by
     * tabIconStateOff to pick the down or up icon.
     */
    public static boolean state = true;

    /**
     * Column order matters: traverseNumber2Name reads index 1 as the name and index 2 as the
     * number.
     */
    private static final String[] PROJECTION2 = {
            "_id",
            "display_name",
            "data1"
    };

    /**
     * Keys are digits-only numbers; when two contact rows share a number, the row read last wins.
     */
    public static HashMap<String, String> n2nMap = new HashMap<>();

    /**
     * Assigned in onCreate before the login check and returned by getMainUI.
     */
    private static MainTabActivity the_ui;

    /**
     * Written only by OnRegistrationState with the engine's code; sip_Reg registers only while it
     * is 0 or 3, and on leaving a registering mode turns 2 into 3 itself.
     */
    private static int REG_STATE = 0; //SIP账号注册状态

    /*----------------------------------注册部分-------------------------------------*/

    private int TIME = 5 * 1000;//SIP

    /**
     * The no-argument Handler binds to the creating thread's Looper, so sip_Reg runs on the main
     * thread.
     */
    Handler handler = new Handler();

    Runnable runnable = new Runnable() {// 在Runnbale里再次调用  postDelayed()，就可以达到每隔一段时间候不停地去调用run()的效果
        @Override
        public void run() {
            // If sip_Reg throws, postDelayed is skipped and the periodic loop stops.
            try {
                sip_Reg(); // 执行的函数
                handler.postDelayed(this, TIME);
            } catch (Exception e) {
                System.out.println("exception...RegisterSipAccount");
            }
        }
    };

    /*------------------------------------------------------------------------------*/


    @TargetApi(11)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        the_ui = this;
        // Registered before the login check; when the check fails, finish() leads to onDestroy,
        // which unregisters.
        EventBus.getDefault().register(this);
        // 检查登录状态
        if (!MyApplication.mSpInformation.getBoolean("sp_login_state", false)) {
            // [无数据] 转跳登录界面
            startActivity(new Intent(this, LoginActivity.class).
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return;
        }
        initView();
        // fragmentReplace clears all tab selections, so the dial tab must be selected after it.
        fragmentReplace(new DialFragment());
        tab01.setSelected(true);
        //-----------------------------注册-----------------------------------
        sip_init();//初始化SIP服务并定时注册账号
    }

    @Override
    protected void onResume() {
        // Rebuilt on every resume so contacts edited elsewhere show up.
        traverseNumber2Name();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending callback ends the registration loop, since each run only reposts
        // itself.
        handler.removeCallbacks(runnable); // 停止定时注册
        EventBus.getDefault().unregister(this);
        Lg.i(TAG, "已销毁");
        super.onDestroy();
    }

    /**
     * Receives the Boolean posted from onClick, or any Boolean posted on the default bus, and
     * draws the dial tab's "on" icon for it.
     */
    public void onEventMainThread(Boolean event) {
        // 打开键盘事件
        tabIconStateOn(event);
    }

    private void initView() {
        tab01 = (TextView) findViewById(R.id.tab_01);
        tab01_1 = (TextView) findViewById(R.id.tab_01_1);
        tab02 = (TextView) findViewById(R.id.tab_02);
        tab03 = (TextView) findViewById(R.id.tab_03);

        tab01.setOnClickListener(this);
        tab01_1.setOnClickListener(this);
        tab02.setOnClickListener(this);
        tab03.setOnClickListener(this);
    }

    private void resetSelected() {
        tab01.setSelected(false);
        tab01_1.setSelected(false);
        tab02.setSelected(false);
        tab03.setSelected(false);
    }

    /**
     * A new fragment instance is passed on every switch, so a tab's fragment state is not kept.
     */
    private void fragmentReplace(Fragment fragment) {
        resetSelected();
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.main_fl_container, fragment).commit();
    }

    private void drawTop(Drawable drawable, TextView textView) {
        // setCompoundDrawables uses the drawable's bounds, so they are set to its intrinsic size
        // first; without bounds it would not show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    private void tabIconStateOn(boolean b) {
        Drawable top_off;
        if(b){
            top_off = getResources().getDrawable(R.drawable.ic_tab_01_on_down);
        }else{
            top_off = getResources().getDrawable(R.drawable.ic_tab_01_on_up);
        }
        drawTop(top_off, tab01);
    }

    private void tabIconStateOff() {
        Drawable top_off;
        if(state){
            top_off = getResources().getDrawable(R.drawable.ic_tab_01_off_down);
        }else{
            top_off = getResources().getDrawable(R.drawable.ic_tab_01_off_up);
        }
        drawTop(top_off, tab01);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_01:
                // Example: state is true and the dial tab is selected; a tap sets state to false
                // and posts false, so the icon becomes ic_tab_01_on_up. From another tab, the tap
                // only switches back.
                if (tab01.isSelected()) {
                    state = !state; // 状态互转
                    Log.e("键盘状态是：", state ? "已开启" : "已关闭");
                    EventBus.getDefault().post(state);
                } else {
                    tabIconStateOn(state);
                    fragmentReplace(new DialFragment());
                    tab01.setSelected(true);
                }
                break;
            case R.id.tab_01_1:
                tabIconStateOff();
                fragmentReplace(new CallsFragment());
                tab01_1.setSelected(true);
                break;
            case R.id.tab_02:
                tabIconStateOff();
                fragmentReplace(new ContactsFragment());
                tab02.setSelected(true);
                break;
            case R.id.tab_03:
                tabIconStateOff();
                fragmentReplace(new HomeFragment());
                tab03.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * 遍历电话号码与姓名对应Map
     */
    private void traverseNumber2Name() {
        // Cleared first; a null cursor leaves the map empty.
        n2nMap.clear();
        Cursor cursor =
                getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION2,
                        null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                // Strips everything but digits: "+86 138-0000-0000" becomes "8613800000000".
                String number = cursor.getString(2).replaceAll("[^0-9]", "");
                n2nMap.put(number, name);
            }
            cursor.close();
        }
    }

    public static MainTabActivity getMainUI() {
        return the_ui;
    }

    /*-------------------------------------注册发现--------------------------------------------*/

    protected void sip_init() {
        // If the service is not ready it is only started, and this screen is not added as a
        // listener on this pass; otherwise the engine is stored in MyApplication when missing and
        // this activity receives engine events.
        if (!PhoneService.isready()) {
            Log.e("*ASTGO*", "start PhoneService MainTabActivity");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(this, PhoneService.class);
            this.startService(intent);
        } else {
            if (MyApplication.getsipengine() == null) {
                PhoneService.instance();
                MyApplication.setsipengine(PhoneService.getSipEngine());
            }
            PhoneService.instance();
            PhoneService.RegisterUIEventListener(this);
            Log.e("*ASTGO*", "PhoneService RegisterUIEventListener !");
        }

        PowerManager pwm = (PowerManager) getSystemService(POWER_SERVICE);
        pwm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "*SipEngine*");
        // The first sip_Reg runs 5 seconds after startup, not immediately.
        handler.postDelayed(runnable, TIME); //每隔5s执行
    }

    protected void sip_Reg() {
        if (MyApplication.getsipengine() == null) {
            Log.e("*ASTGO*", "sip_Reg return");
            return;
        } else {
            // Setting 0 never registers, 1 and 3 always do, 2 does only when getAPNType returns 1,
            // and any other value does not.
            int PRE_CALL_TYPE = MyApplication.mSpInformation.getInt("sp_settings_bdfs", 0);
            boolean reg_flag = false;
            if (PRE_CALL_TYPE == 0) {
                reg_flag = false;
            } else if (PRE_CALL_TYPE == 1) {
                reg_flag = true;
            } else if (PRE_CALL_TYPE == 2) {
                int apnType = MyApplication.getAPNType(MyApplication.getInstance());
                if (apnType == 1)
                    reg_flag = true;
            } else if (PRE_CALL_TYPE == 3) {
                reg_flag = true;
            }
            if (reg_flag) {

                String sipusername = MyApplication.mSpInformation.getString("AcctName", "");
                String Loginpassword = MyApplication.mSpInformation.getString("sp_password", "");

                // Needs a non-blank SIP account name and saved password. Because REG_STATE must be
                // 0 or 3, each 5-second tick retries until the engine reports another code.
                if (sipusername.trim().length() > 0 && Loginpassword.trim().length() > 0 && (REG_STATE == 0 || REG_STATE == 3)

                        && MyApplication.getsipengine() != null) {
                    Log.e("*ASTGO*", "MyApplication.getsipengine().RegisterSipAccount " + sipusername);
                    MyApplication.getsipengine().RegisterSipAccount(sipusername, Loginpassword, Net.SIPIPADRESS, Net.SIPIPORT);
                }

            } else {
                if (REG_STATE == 2) {
                    // Setting 3 before deregistering stops later ticks from deregistering again
                    // and lets a later tick register anew. Example: setting 2 with REG_STATE 2 and
                    // getAPNType no longer 1 deregisters and stores 3; once it returns 1 again,
                    // the next tick registers.
                    REG_STATE = 3;
                    if (MyApplication.getsipengine() != null)
                        MyApplication.getsipengine().DeRegisterSipAccount();
                    System.out.println("...DeRegisterSipAccount");
                }
            }
        }
    }


    @Override
    public void OnSipEngineState(int code) {
    }

    /**
     * The stored code drives the next sip_Reg decision.
     */
    @Override
    public void OnRegistrationState(int code, int error_code) {
        Log.e("SIP注册状态：", "code:" + code + " error_code:" + error_code);
        REG_STATE = code;
    }

    /**
     * The call callbacks from here on have empty bodies; this screen acts only on registration
     * state.
     */
    @Override
    public void OnNewCall(int CallDir, String peer_caller, boolean is_video_call) {

    }

    @Override
    public void OnCallProcessing() {

    }

    @Override
    public void OnCallRinging() {

    }

    @Override
    public void OnCallConnected() {

    }

    @Override
    public void OnCallStreamsRunning(boolean is_video_call) {

    }

    @Override
    public void OnCallMediaStreamConnected(int mode) {

    }

    @Override
    public void OnCallPaused() {

    }

    @Override
    public void OnCallResuming() {

    }

    @Override
    public void OnCallPausedByRemote() {

    }

    @Override
    public void OnCallResumingByRemote() {

    }

    @Override
    public void OnCallEnded() {

    }

    @Override
    public void OnCallFailed(int status) {

    }


    @Override
    public void OnNetworkQuality(int ms, String vos_balance) {

    }

    @Override
    public void OnRemoteDtmfClicked(int dtmf) {

    }

    @Override
    public void OnCallReport(long nativePtr) {
    }

}
