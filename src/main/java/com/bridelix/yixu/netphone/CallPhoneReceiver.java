/*
 * Follows one callback call across phone-state broadcasts while CallBackActivity.instance is set.
 * RINGING arms the tracker, stores the incoming number under "cbnumber" and shows the shadow
 * window. OFFHOOK after a ring stamps the answer time. IDLE after a ring logs the call through the
 * activity only if it was answered, then resets and closes the screen. The progress lives in
 * instance fields, so all three states must reach the same receiver object.
 */
package com.bridelix.yixu.netphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.bridelix.yixu.app.activity.call.CallBackActivity;
import com.bridelix.yixu.app.util.PreferenceUtil;

/**
 * 回拨来电监听：服务器回拨进来时显示被叫，通话结束后记录通话并关闭回拨界面
 */
public class CallPhoneReceiver extends BroadcastReceiver {

	private boolean ringing = false;
	/** 接听时间，0 表示未接听 */
	private long startTime = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		CallBackActivity activity = CallBackActivity.instance;
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// A broadcast with no state extra, or one that arrives with no live callback screen, is
		// dropped without touching ringing or startTime.
		if (activity == null || state == null) {
			return;
		}
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			// 回拨来电：记下服务器号码，结束后从通话记录删除
			ringing = true;
			PreferenceUtil.setValue("cbnumber", intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
			activity.showTopWindow(CallBackActivity.shadow);
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			if (ringing) {
				startTime = System.currentTimeMillis();
			}
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && ringing) {
			// startTime stays 0 when the call rang but was never answered, so no call is added;
			// the screen still finishes.
			if (startTime > 0) {
				// Duration is whole seconds, truncated: answered at 10000 ms and idle at 72500 ms
				// gives 62.
				activity.addCalls(startTime, (System.currentTimeMillis() - startTime) / 1000);
			}
			ringing = false;
			startTime = 0;
			activity.finish();
		}
	}
}
