package com.bridelix.yixu.app.activity.call;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.qfishphone.sipengine.SipEngineEventListener;

import com.bridelix.yixu.R;
import com.bridelix.yixu.app.MainTabActivity;
import com.bridelix.yixu.app.PhoneService;
import com.bridelix.yixu.application.MyApplication;

/**
 * 直拨：通过 SIP 引擎呼叫
 */
public class CallDirectActivity extends Activity implements View.OnClickListener, SipEngineEventListener {

	private TextView callState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_direct);
		callState = (TextView) findViewById(R.id.call_state);
		findViewById(R.id.call_off).setOnClickListener(this);

		String number = getIntent().getStringExtra("called_number").replaceAll("[^0-9]", "");
		String name = MainTabActivity.n2nMap.get(number);
		((TextView) findViewById(R.id.who)).setText(TextUtils.isEmpty(name) ? number : name);

		if (MyApplication.getsipengine() == null) {
			callState.setText(R.string.call_direct_failed);
			return;
		}
		// 通话期间由本界面接收引擎事件
		PhoneService.RegisterUIEventListener(this);
		MyApplication.getsipengine().MakeCall(number);
	}

	@Override
	protected void onDestroy() {
		// 返回键离开时也挂断，并把事件交还主界面
		if (MyApplication.getsipengine() != null) {
			MyApplication.getsipengine().Hangup();
			PhoneService.RegisterUIEventListener(MainTabActivity.getMainUI());
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// 挂断
		if (MyApplication.getsipengine() != null) {
			MyApplication.getsipengine().Hangup();
		}
		finish();
	}

	@Override
	public void OnSipEngineState(int code) {
	}

	@Override
	public void OnRegistrationState(int code, int error_code) {
	}

	@Override
	public void OnNewCall(int CallDir, String peer_caller, boolean is_video_call) {
	}

	@Override
	public void OnCallProcessing() {
		callState.setText(R.string.call_direct_calling);
	}

	@Override
	public void OnCallRinging() {
		callState.setText(R.string.call_direct_ringing);
	}

	@Override
	public void OnCallConnected() {
		callState.setText(R.string.call_direct_connected);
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
		callState.setText(R.string.call_direct_ended);
	}

	@Override
	public void OnCallFailed(int status) {
		callState.setText(R.string.call_direct_failed);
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
