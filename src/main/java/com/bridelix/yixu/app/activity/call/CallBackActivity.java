/*
 * Runs a callback-style call screen. On creation it reduces the dialed number to digits and shows
 * a contact name from MainTabActivity.n2nMap if there is one. It then builds a formatted called
 * number from settings and posts it with the account to Net.SUBCALLTASK. The reply code either
 * plays a short ringing clip or schedules an automatic hang-up request five seconds later.
 * onResume routes audio to the in-call stream with the speaker off, the speaker button toggles
 * hands-free, and onPause stops the clip and cancels any pending hang-up. The static fields and
 * public methods let other classes reach the current screen, its overlay view and the call log
 * helpers.
 */
package com.bridelix.yixu.app.activity.call;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridelix.yixu.R;
import com.bridelix.yixu.app.MainTabActivity;
import com.bridelix.yixu.app.util.ApiResponseTask;
import com.bridelix.yixu.app.util.FileUtil;
import com.bridelix.yixu.app.util.NetworkUtil;
import com.bridelix.yixu.app.util.RegexUtil;
import com.bridelix.yixu.app.util.Tt;
import com.bridelix.yixu.app.util.XmlUtil;
import com.bridelix.yixu.app.util.consts.Net;
import com.bridelix.yixu.application.MyApplication;
import com.bridelix.yixu.netphone.CallPhoneReceiver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class CallBackActivity extends Activity implements View.OnClickListener {

	/**
	 * Action of the system phone-state broadcast; registerThis listens for it with the highest
	 * priority.
	 */
	public static final String MY_PHONE_STATE = "android.intent.action.PHONE_STATE";

	/**
	 * Set in onCreate; onClick finishes the screen through it.
	 */
	public static CallBackActivity instance = null;

	public static Handler handler = new Handler();

	/**
	 * True only between a started clip and the next stop_play_wav, so pausing without a clip
	 * leaves the audio mode alone.
	 */
	private static boolean soundStart = false;
	/**
	 * Every onResume resets it to false, and setHandsFreeStatus flips it.
	 */
	private static boolean LoudspeakerStatus = false;

	private HashMap<String, String> urlParams;
	private AudioManager audioManager;
	private MediaPlayer mMediaPlayer;

	private TextView who;
	private TextView callState;
	private ImageView ivCallBackBg;
	private TextView tvCall02;

	/**
	 * Overlay view inflated in initFBI. showTopWindow adds it to the WindowManager, and onDestroy
	 * removes it only while it is shown.
	 */
	public static View shadow;
	/**
	 * Static, so these values outlive one instance; name is null or empty when n2nMap has no
	 * entry.
	 */
	private static String name;
	private static String number;
	private static String formatNumber;

	/**
	 * Posts the delayed automatic hang-up; onPause removes it.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Null until the first onResume, which is what registerThis checks.
	 */
	private CallPhoneReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_back);
		instance = this;
		initFBI();
		initData();
	}

	@Override
	protected void onResume() {
		// Registered here rather than in onCreate; the null guard keeps repeated resumes from
		// registering twice.
		registerThis();

		audioManager.setMicrophoneMute(false);
		audioManager.setSpeakerphoneOn(false);
		LoudspeakerStatus = false;
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		audioManager.setMode(AudioManager.MODE_IN_CALL);

		super.onResume();
	}

	@Override
	protected void onPause() {
		stop_play_wav();
		// Cancels a pending automatic hang-up. For example, if reply code 1 arrives and the screen
		// pauses three seconds later, no HANGUP request is sent.
		mHandler.removeCallbacks(mRunnable);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterThis();

		if (shadow != null) {
			clearTopWindow(shadow);
		}

		super.onDestroy();

		// A null or empty stored "cbnumber" skips the delete, so no log rows are removed.
		deleteCalls(MyApplication.mSpInformation.getString("cbnumber", null));
	}

	private void registerThis() {
		// 只注册一次，onDestroy 时注销
		if (myReceiver != null) {
			return;
		}
		myReceiver = new CallPhoneReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MY_PHONE_STATE);
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(myReceiver, intentFilter);
	}

	private void unregisterThis() {
		unregisterReceiver(myReceiver);
	}

	private void initFBI() {
		ivCallBackBg = (ImageView) findViewById(R.id.iv_call_back_bg);
		who = (TextView) findViewById(R.id.who);
		callState = (TextView) findViewById(R.id.call_state);
		tvCall02 = (TextView) findViewById(R.id.tv_call_02);
		tvCall02.setOnClickListener(this);
		findViewById(R.id.call_off).setOnClickListener(this);
		findViewById(R.id.call_on).setOnClickListener(this);

		// The background image URL comes from the login XML stored in "file_login".
		String image_url = getXmlNode("imageurl");
		String image_link = getXmlNode("linkurl");
		initCallBg(image_url, image_link);

		shadow = View.inflate(getApplicationContext(), R.layout.layout_callback_shadow, null);
	}

	private void initData() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// The intent must carry "called_number". Non-digits are removed, so "+86 (10) 1234-5678"
		// becomes "861012345678".
		number = getIntent().getStringExtra("called_number").replaceAll("[^0-9]", "");

		name = MainTabActivity.n2nMap.get(number);
		if (TextUtils.isEmpty(name))
			who.setText(number);
		else
			who.setText(name);

		// A fixed-line number gets the area code setting prepended, e.g. "12345678" with "010"
		// gives "01012345678".
		if (RegexUtil.isFixedPhone(number)) {
			formatNumber = MyApplication.mSpInformation.getString("sp_settings_bdqh", null) + number;
		} else {
			formatNumber = number;
		}
		// When sp_settings_ldxs is false (it defaults to true), "66" is prefixed, e.g.
		// "01012345678" becomes "6601012345678".
		if (!MyApplication.mSpInformation.getBoolean("sp_settings_ldxs", true)) {
			formatNumber = "66" + formatNumber;
		}

		// Without a connection only a toast is shown and no call request is sent.
		if (NetworkUtil.isConnection(CallBackActivity.this)) {
			setHashMap(true);

			new ApiResponseTask(CallBackActivity.this, urlParams) {
				@Override
				public void onDoTask(String result) {
				}

				@Override
				public void onExecute(String result) {
					// Only codes 0, 1 and 5 change the status text; any other code leaves the
					// screen as it is.
					int ret = XmlUtil.getRetXML(result);

					switch (ret) {
						case 0:
							callState.setText(getString(R.string.call_back_api_ret_0));
							play_wav();
							break;
						case 1:
							callState.setText(getString(R.string.call_back_api_ret_1));
							// Sends the hang-up request 5000 ms later unless onPause cancels it
							// first.
							mHandler.postDelayed(mRunnable, 5000);
							break;
						case 5:
							callState.setText(getString(R.string.call_back_api_ret_5));
							mHandler.postDelayed(mRunnable, 5000);
							break;
						default:
							break;
					}
				}

			}.execute(Net.SUBCALLTASK);

		} else {
			Tt.showShort(CallBackActivity.this, getString(R.string.string_network_error));
		}
	}

	private void initCallBg(String image_url, String image_link) {
		// Both loading and failure show call_bg. Images are cached in memory and on disk, and
		// RGB_565 uses two bytes per pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.call_bg)
				.showImageOnFail(R.drawable.call_bg)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(image_url, ivCallBackBg, options);
	}

	/**
	 * true builds caller and called for the call request; false builds regnum, regpwd and called
	 * for the hang-up. Both read formatNumber, so initData must set it first.
	 */
	private void setHashMap(boolean b) {
		if (b) {
			urlParams = new HashMap<String, String>();
			urlParams.put("caller", MyApplication.mSpInformation.getString("sp_account", null));
			urlParams.put("called", formatNumber);
		} else {
			urlParams = new HashMap<String, String>();
			urlParams.put("regnum", MyApplication.mSpInformation.getString("sp_account", null));
			urlParams.put("regpwd", MyApplication.mSpInformation.getString("sp_password", null));
			urlParams.put("called", formatNumber);
		}

	}

	@Override
	public void onClick(View v) {
		// call_on also has this listener but falls to default, so it does nothing.
		switch (v.getId()) {
			case R.id.tv_call_02:
				setHandsFreeStatus();

				break;
			case R.id.call_off:
				exHangUp();
				// exHangUp runs asynchronously, so the request can finish after the screen is
				// gone.
				instance.finish();

				break;
			default:
				break;
		}
	}

	/**
	 * Matches contact data rows whose NUMBER equals the argument exactly. It returns the display
	 * name of the last matching row, or an empty string when there is none. loadInBackground runs
	 * on the calling thread.
	 */
	private String getContactName(String number) {
		String result = "";

		CursorLoader cl = new CursorLoader(CallBackActivity.this,
				ContactsContract.Data.CONTENT_URI,
				new String[] {
						ContactsContract.Data.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER

				},
				ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
				new String[] { number }, null);

		Cursor cursor = cl.loadInBackground();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				result = cursor.getString(0);
			}
			cursor.close();
		}

		return result;
	}

	private String getXmlNode(String filter) {
		return XmlUtil.parserFilterXML(FileUtil.read(CallBackActivity.this, "file_login"), filter);
	}

	/**
	 * Posted only for reply codes 1 and 5.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			exHangUp();
		}
	};

	/**
	 * Sends nothing when offline. The reply is only logged, with code 0 treated as success.
	 */
	public void exHangUp() {
		if (NetworkUtil.isConnection(CallBackActivity.this)) {
			setHashMap(false);

			new ApiResponseTask(CallBackActivity.this, urlParams) {
				@Override
				public void onDoTask(String result) {
				}

				@Override
				public void onExecute(String result) {
					int ret = XmlUtil.getRetXML(result);
					switch (ret) {
						case 0:
							Log.d("MyApp", "Hang Up Success");
							break;
						default:
							Log.d("MyApp", "Hang Up Fail");
							break;
					}
				}

			}.execute(Net.HANGUP);
		}
	}

	/**
	 * On, it enables the speaker, uses MODE_NORMAL and shows the pressed icon. Off, it restores
	 * the same in-call routing that onResume sets up.
	 */
	private void setHandsFreeStatus() {
		LoudspeakerStatus = !LoudspeakerStatus;

		if (LoudspeakerStatus) {
			audioManager.setMicrophoneMute(false);
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			tvCall02.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.icon_call_two_pressed),
					null, null);
		} else {
			audioManager.setMicrophoneMute(false);
			audioManager.setSpeakerphoneOn(false);
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			tvCall02.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.icon_call_two_normal),
					null, null);
		}

	}

	private void play_wav() {
		try {
			// soundStart is set only after start returns, so stop_play_wav tears down only a
			// player that has started.
			mMediaPlayer = MediaPlayer.create(CallBackActivity.this, R.raw.calling_short);
			mMediaPlayer.start();
			soundStart = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void stop_play_wav() {
		if (soundStart) {
			soundStart = false;

			// Audio mode goes back to MODE_NORMAL only when a clip was started.
			audioManager.setMode(AudioManager.MODE_NORMAL);

			if (mMediaPlayer != null) {
				try {
					if (mMediaPlayer.isPlaying())
						mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = null;
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fills the overlay with the name, or "unknown" when there is none, and the digits-only
	 * number. It is full width and an eighth of the screen tall: on a 1920-pixel-high screen it is
	 * 240 px high with y = -960. Any exception is swallowed, and the overlay is then not shown.
	 */
	public void showTopWindow(View view) {
		try {
			TextView tv1 = (TextView) view.findViewById(R.id.tv_callback_shadow);
			TextView tv2 = (TextView) view.findViewById(R.id.tv_callback_shadow_number);
			if (TextUtils.isEmpty(name))
				tv1.setText(getString(R.string.unknown));
			else
				tv1.setText(name);

			tv2.setText(number);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;

			WindowManager windowManager = (WindowManager)
					getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

			params.format = PixelFormat.RGBA_8888;
			params.width = width;
			params.height = height / 8;
			params.x = 0;
			params.y = -height / 2;
			windowManager.addView(view, params);
		} catch (Exception e) {
		}
	}

	private void clearTopWindow(View view) {
		// isShown skips removing a view that was never added, such as when showTopWindow was not
		// called.
		if (view != null && view.isShown()) {
			WindowManager windowManager = (WindowManager)
					getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(view);
		}
	}

	/**
	 * Inserts an outgoing call log row for the digits-only number with the given date and
	 * duration.
	 */
	public void addCalls(long date, long duration) {
		ContentValues cv = new ContentValues();
		cv.put(CallLog.Calls.NUMBER, number);
		cv.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		cv.put(CallLog.Calls.DATE, date);
		cv.put(CallLog.Calls.DURATION, duration);
		getContentResolver().insert(CallLog.Calls.CONTENT_URI, cv);
	}

	/**
	 * Removes every call log row whose number equals the argument exactly; an empty or null
	 * argument changes nothing.
	 */
	public void deleteCalls(String number) {
		if (!TextUtils.isEmpty(number))
			getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=?", new String[] { number });
	}
}
