/*
 * Runs the dial screen, which has three parts: an auto-advancing banner of images, a contact list
 * filtered by the digits typed, and a keypad that plays DTMF tones and starts calls. The banner is
 * built from pairs read out of the stored "file_login" XML, and the handler turns its page every 3
 * seconds while the fragment is resumed. Each key press edits the static mBuffer and copies it
 * into mEditText. The TextWatcher then refilters the contacts and swaps the list's click target,
 * and a call goes through call(), which picks callback or direct dialing from a stored setting.
 * Boolean EventBus events toggle callsFront, and scrolling the list posts false to close it.
 * initView must run before initKeyboard, and initKeyboard must run before onResume, because later
 * steps use the fields the earlier ones set.
 */
package com.bridelix.yixu.app.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bridelix.yixu.R;
import com.bridelix.yixu.app.MainTabActivity;
import com.bridelix.yixu.app.activity.MyWebViewActivity;
import com.bridelix.yixu.app.activity.call.CallBackActivity;
import com.bridelix.yixu.app.activity.call.CallDirectActivity;
import com.bridelix.yixu.app.adapter.ListItemFilterAdapter;
import com.bridelix.yixu.app.adapter.ViewPagerAdapter;
import com.bridelix.yixu.app.util.FileUtil;
import com.bridelix.yixu.app.util.Lg;
import com.bridelix.yixu.app.util.NetworkUtil;
import com.bridelix.yixu.app.util.XmlUtil;
import com.bridelix.yixu.application.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 自定义键盘 Fragment
 */
public class DialFragment extends Fragment {

	/**
	 * Shown or hidden from MainTabActivity.state when created, then by every Boolean event posted
	 * on EventBus.
	 */
	private LinearLayout callsFront;

	/**
	 * 广告栏
	 */
	private ViewPager mViewPager;
	private LinearLayout mIndicator;
	/**
	 * Created with the fragment, so it posts the banner runnable on the looper of the thread that
	 * builds the fragment.
	 */
	private final Handler handler = new Handler();
	/**
	 * Each map holds exactly one entry, image URL to link URL, in banner order.
	 */
	private List<Map<String, String>> maps;

	/**
	 * Moves one page forward and wraps by subtracting the dot count. With 3 dots, page 2 becomes
	 * 3, then 0. It reposts itself every 3 s until onPause removes it.
	 */
	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			int index = mViewPager.getCurrentItem();

			index++;
			if (index >= mIndicator.getChildCount()) {
				index = index - mIndicator.getChildCount();
			}
			mViewPager.setCurrentItem(index, true);
			handler.postDelayed(this, 3000);
		}
	};

	/**
	 * 联系人搜索过滤
	 */
	private EditText mEditText;
	private ListView listFilter;
	private ListItemFilterAdapter mAdapter;
	/**
	 * Every phone row read from the contacts provider, with the number reduced to digits.
	 */
	private List<ContentValues> list;
	/**
	 * Result of the last filter. While text is present, item clicks index into this list by
	 * position.
	 */
	private List<ContentValues> filterDateList;

	public static final String CONTACT_NAME = "contact_name";
	public static final String CONTACT_NUMBER = "contact_number";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets onEventMainThread receive Boolean events; onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dial, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initKeyboard's TextWatcher uses listFilter and list, so initView has to run first.
		initView(view);
		initKeyboard(view);
	}

	private void initView(View view) {

		callsFront = (LinearLayout) view.findViewById(R.id.calls_front);

		if (MainTabActivity.state) {
			callsFront.setVisibility(View.VISIBLE);
		} else {
			callsFront.setVisibility(View.GONE);
		}

		mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
		mIndicator = (LinearLayout) view.findViewById(R.id.view_pager_indicator);
		// The banner is only built when the login file exists; otherwise the pager keeps no
		// adapter.
		if (FileUtil.exists(getActivity().getFileStreamPath("file_login"))) {
			initViewPagerData();
			initViewPager();
		}

		listFilter = (ListView) view.findViewById(R.id.list_view_filter);
		list = new ArrayList<>();
		// Loads the contacts on this thread while the view is being created.
		getAllContacts();

	}

	@Override
	public void onResume() {
		// Starts auto-scroll after 1 s. Setting the text from the static buffer restores digits
		// typed earlier and fires the TextWatcher, which refilters the list.
		handler.postDelayed(runnable, 1000);
		mEditText.setText(mBuffer);
		super.onResume();
	}

	@Override
	public void onPause() {
		/**
		 * 广告播放停止
		 */
		handler.removeCallbacks(runnable);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		// 释放按键音
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator != null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
		super.onDestroy();
	}

	/**
	 * EventBus delivers this on the main thread. true shows callsFront, false hides it.
	 */
	public void onEventMainThread(Boolean event) {
		if (event) {
			callsFront.setVisibility(View.VISIBLE);
		} else {
			callsFront.setVisibility(View.GONE);
		}
	}

	private String getXmlNode(String filter) {
		// Rereads and parses the whole login file on every call, so building the five pairs takes
		// ten reads.
		return XmlUtil.parserFilterXML(FileUtil.read(getActivity(), "file_login"), filter);
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPagerData() {

		String[][] contents = new String[][]{
				{getXmlNode("gallery_imageurl1"), getXmlNode("gallery_linkurl1")},
				{getXmlNode("gallery_imageurl2"), getXmlNode("gallery_linkurl2")},
				{getXmlNode("gallery_imageurl3"), getXmlNode("gallery_linkurl3")},
				{getXmlNode("gallery_imageurl4"), getXmlNode("gallery_linkurl4")},
				{getXmlNode("gallery_imageurl5"), getXmlNode("gallery_linkurl5")}
		};

		maps = new ArrayList<>();
		for (String[] strings : contents) {
			// Slots with an empty image URL are dropped. If only slots 1 and 3 have images, maps
			// holds two entries as pages 0 and 1. An empty link is kept, and its image then
			// ignores clicks.
			if (!TextUtils.isEmpty(strings[0])) {
				Map<String, String> map = new HashMap<>();
				map.put(strings[0], strings[1]);
				maps.add(map);
			}
		}
	}

	/**
	 * 广告栏
	 */
	private void initViewPager() {

		List<View> views = new ArrayList<>();
		// Each map has one key, so the views follow the order of maps, and page index equals dot
		// index.
		for (Map<String, String> map : maps) {
			Set<String> value = map.keySet();
			for (String s : value) {
				views.add(initImage(s, map.get(s)));
			}
		}

		// initDots selects child 0, so it is only called when there is at least one page.
		if (!maps.isEmpty()) {
			initDots(maps.size());
		}

		mViewPager.setAdapter(new ViewPagerAdapter(views));
		mViewPager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				// Marks only the dot whose index matches the selected page.
				for (int i = 0; i < mIndicator.getChildCount(); i++) {
					if (i == position) {
						mIndicator.getChildAt(i).setSelected(true);
					} else {
						mIndicator.getChildAt(i).setSelected(false);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * 底部指示器
	 */
	private void initDots(int size) {
		for (int j = 0; j < size; j++) {
			mIndicator.addView(initDot());
		}
		// Selects the first dot to match the pager's starting page 0.
		mIndicator.getChildAt(0).setSelected(true);
	}

	/**
	 * 初始化底部指示器
	 */
	private View initDot() {
		return LayoutInflater.from(getActivity()).inflate(R.layout.view_pager_content_indicator, null);
	}

	private View initImage(String image_url, final String image_link) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_pager_content, null);
		ImageView imageView = (ImageView) v.findViewById(R.id.view_pager_content);
		// Shows the launcher icon while loading and on failure, and caches in memory and on disk.
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ic_launcher)
				.showImageOnFail(R.mipmap.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(image_url, imageView, options);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a non-empty link opens the web view, passed as the "web_url" extra.
				if (!TextUtils.isEmpty(image_link)) {
					Intent intent = new Intent(getActivity(), MyWebViewActivity.class);
					intent.putExtra("web_url", image_link);
					startActivity(intent);
				}
			}
		});
		return v;
	}

	private void getAllContacts() {
		/**
		 * 查询电话号码URI
		 */
		Uri PHONES_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] cols = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER
		};
		CursorLoader cl = new CursorLoader(getActivity(), PHONES_URI, cols, null, null, null);
		// Calling loadInBackground directly runs the query on the current thread rather than
		// through a loader manager.
		Cursor cursor = cl.loadInBackground();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContentValues cv = new ContentValues();
				String name = cursor.getString(0);
				// Keeps only digits, so "+86 138-0000" becomes "861380000" and typed digits can
				// match it by substring.
				String number = cursor.getString(1).replaceAll("[^0-9]", "");
				cv.put(CONTACT_NAME, name);
				cv.put(CONTACT_NUMBER, number);
				list.add(cv);
			}
			cursor.close();
		}

		// The adapter and scroll listener are only set up when contacts exist. filterData checks
		// the same size, so it never touches a null mAdapter.
		if (list.size() > 0) {
			mAdapter = new ListItemFilterAdapter(getActivity(), list);
			listFilter.setAdapter(mAdapter);

			listFilter.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// The first scroll event while state is true flips it to false and broadcasts
					// it, which hides callsFront here and in every other subscriber.
					if (MainTabActivity.state) {
						MainTabActivity.state = !MainTabActivity.state;
						EventBus.getDefault().post(MainTabActivity.state);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				}
			});
		}
	}

	private void filterData(String filterStr) {
		filterDateList = new ArrayList<>();
		// An empty filter gives back the whole list, the same instance. Otherwise numbers are
		// matched by substring: "138" matches "13800001111". The filter string also goes to the
		// adapter.
		if (list.size() > 0) {
			if (TextUtils.isEmpty(filterStr)) {
				filterDateList = list;
			} else {
				filterDateList.clear();
				for (ContentValues cv : list) {
					String number = cv.getAsString(CONTACT_NUMBER);
					if (number.contains(filterStr)) {
						filterDateList.add(cv);
					}
				}
			}
			mAdapter.updateListView(filterDateList, filterStr);
		}
	}

	private void call(final String number) {
		// sp_settings_bdfs chooses the method. 3 asks the user, 2 dials directly on Wi-Fi and uses
		// callback otherwise, 1 always dials directly, and 0 always uses callback. Any other value
		// does nothing.
		if (MyApplication.mSpInformation.getInt("sp_settings_bdfs", 0) == 3) {
			new MaterialDialog.Builder(getActivity())
					.title(getString(R.string.choose_call_method))
					.titleColor(getResources().getColor(R.color.theme_color))
					.titleGravity(GravityEnum.CENTER)
					.items(getString(R.string.call_method_cb), getString(R.string.call_method_cd))
					.itemsGravity(GravityEnum.CENTER)
					.itemsCallback(new MaterialDialog.ListCallback() {
						@Override
						public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
							// which follows the order of items: 0 is callback, 1 is direct.
							switch (which) {
								case 0:
									callBack(number);
									break;
								case 1:
									callDirect(number);
									break;
							}
						}
					})
					.show();
		} else if (MyApplication.mSpInformation.getInt("sp_settings_bdfs", 0) == 2) {
			if (NetworkUtil.isWifiConnection(MyApplication.mApplicationContext)) {
				callDirect(number);
			} else {
				callBack(number);
			}
		} else if (MyApplication.mSpInformation.getInt("sp_settings_bdfs", 0) == 1) {
			callDirect(number);
		} else if (MyApplication.mSpInformation.getInt("sp_settings_bdfs", 0) == 0) {
			callBack(number);
		}
	}

	/**
	 * *******************************铃声 Start*******************************
	 */

	private static final String TAG = "按键音";
	/**
	 * Guarded by mToneGeneratorLock. It is created in initKeyboard and released and nulled in
	 * onDestroy.
	 */
	private ToneGenerator mToneGenerator;
	private final Object mToneGeneratorLock = new Object();
	/**
	 * Static, so the value read from system settings is shared by every instance.
	 */
	private static boolean mDTMFToneEnabled;
	private static final int DTMF_DURATION_MS = 120;

	private void initKeyboard(final View view) {
		// All keys share one listener, which dispatches on the view id.
		view.findViewById(R.id.DigitOneButton).setOnClickListener(mListener);
		view.findViewById(R.id.DigitTwoButton).setOnClickListener(mListener);
		view.findViewById(R.id.DigitThreeButton).setOnClickListener(mListener);
		view.findViewById(R.id.DigitFourButton).setOnClickListener(mListener);
		view.findViewById(R.id.DigitFiveButton).setOnClickListener(mListener);
		view.findViewById(R.id.DigitSixButton).setOnClickListener(mListener);
		view.findViewById(R.id.DigitSevenButton).setOnClickListener(mListener);
		view.findViewById(R.id.DigitEightButton).setOnClickListener(mListener);
		view.findViewById(R.id.DigitNineButton).setOnClickListener(mListener);
		view.findViewById(R.id.DigitZeroButton).setOnClickListener(mListener);
		view.findViewById(R.id.DigitXhButton).setOnClickListener(mListener);
		view.findViewById(R.id.DigitJhButton).setOnClickListener(mListener);
		view.findViewById(R.id.iv_add).setOnClickListener(mListener);
		view.findViewById(R.id.iv_delete).setOnClickListener(mListener);
		view.findViewById(R.id.DigitCallButton).setOnClickListener(mListener);

		// A long press on delete clears the whole buffer. The view is looked up through the
		// activity's view tree.
		getActivity().findViewById(R.id.iv_delete).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// delete(0, length) empties the shared buffer in place.
				DialFragment.mBuffer = DialFragment.mBuffer.delete(0, DialFragment.mBuffer.length());
				mEditText.setText(mBuffer);
				return true;
			}
		});

		// mEditText only mirrors mBuffer; every edit changes the buffer and then calls
		// setText(mBuffer).
		mEditText = (EditText) getActivity().findViewById(R.id.et_call);
		/* 监听输入框变化，达到过滤数据的*/
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// With text present, the banner hides and clicks index filterDateList. With no
				// text, the banner shows and clicks index list. The listener is replaced on each
				// change so clicks use the list the adapter is about to show.
				if (!TextUtils.isEmpty(s)) {
					view.findViewById(R.id.view_pager).setVisibility(View.GONE);
					view.findViewById(R.id.view_pager_indicator).setVisibility(View.GONE);
					listFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (!TextUtils.isEmpty(filterDateList.get(position).getAsString(DialFragment.CONTACT_NUMBER))) {
								call(filterDateList.get(position).getAsString(DialFragment.CONTACT_NUMBER));
							} else {
								Lg.i("联系人数据为空");
							}
						}
					});
				} else {
					view.findViewById(R.id.view_pager).setVisibility(View.VISIBLE);
					view.findViewById(R.id.view_pager_indicator).setVisibility(View.VISIBLE);
					listFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (!TextUtils.isEmpty(list.get(position).getAsString(DialFragment.CONTACT_NUMBER))) {
								call(list.get(position).getAsString(DialFragment.CONTACT_NUMBER));
							} else {
								Lg.i("联系人数据为空");
							}
						}
					});
				}
				filterData(s.toString());
			}
		});

		try {
			// Defaults to 1 when the setting is missing, so tones are on unless the system turns
			// them off.
			mDTMFToneEnabled = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
			synchronized (mToneGeneratorLock) {
				if (mDTMFToneEnabled && mToneGenerator == null) {
					// Volume 80 on ToneGenerator's 0–100 scale. Pointing the volume control stream
					// at STREAM_DTMF makes the hardware volume keys adjust key tones while this
					// activity is shown.
					mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF,
							80);// 新建音频流
					getActivity().setVolumeControlStream(AudioManager.STREAM_DTMF);
				}
			}
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
			mDTMFToneEnabled = false;
			mToneGenerator = null;
		}
	}

	private class KeyboardClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.iv_add:
					// Opens the system insert-contact screen, with the typed digits prefilled
					// through the "phone" extra.
					if (mBuffer.length() > 0) {
						Intent intent = new Intent(Intent.ACTION_INSERT,
								Uri.withAppendedPath(Uri.parse("content://com.android.contacts"),
										"contacts"));
						intent.putExtra("phone", mBuffer.toString());
						startActivity(intent);
					}
					break;
				case R.id.iv_delete:
					if (mBuffer.length() > 0) {
						mBuffer = mBuffer.deleteCharAt(mBuffer.length() - 1);
						mEditText.setText(mBuffer);
					}
					break;
				case R.id.DigitCallButton: {
					// Needs more than 5 characters: "12345" is only logged, while "123456" dials
					// the edit text's content.
					if (mBuffer.length() > 5) {
						call(mEditText.getText().toString());
					} else {
						Log.d("Contacts Error", "contact is empty");
					}
					break;
				}
				case R.id.DigitOneButton:
					setKeyboardText(1);
					break;
				case R.id.DigitTwoButton:
					setKeyboardText(2);
					break;
				case R.id.DigitThreeButton:
					setKeyboardText(3);
					break;
				case R.id.DigitFourButton:
					setKeyboardText(4);
					break;
				case R.id.DigitFiveButton:
					setKeyboardText(5);
					break;
				case R.id.DigitSixButton:
					setKeyboardText(6);
					break;
				case R.id.DigitSevenButton:
					setKeyboardText(7);
					break;
				case R.id.DigitEightButton:
					setKeyboardText(8);
					break;
				case R.id.DigitNineButton:
					setKeyboardText(9);
					break;
				case R.id.DigitZeroButton:
					setKeyboardText(0);
					break;
				case R.id.DigitXhButton: {
					// Star and pound play the DTMF S and P tones.
					playTone(ToneGenerator.TONE_DTMF_S);
					mBuffer.append("*");
					mEditText.setText(mBuffer);
					break;
				}
				case R.id.DigitJhButton: {
					playTone(ToneGenerator.TONE_DTMF_P);
					mBuffer.append("#");
					mEditText.setText(mBuffer);
					break;
				}
			}
		}
	}

	private final KeyboardClickListener mListener = new KeyboardClickListener();
	/**
	 * Static, so the typed number survives the fragment being recreated and is shared by every
	 * instance. StringBuffer's methods are synchronized.
	 */
	private static StringBuffer mBuffer = new StringBuffer();

	private void playTone(int tone) {
		// Stays silent when system dial tones are off, when the ringer is silent or vibrate, or
		// when the app's sp_settings_ajsy preference (default true) is false.
		if (!mDTMFToneEnabled) {
			return;
		}
		// 判断是否静音
		AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
				|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			return;
		} else {
			if (!MyApplication.mSpInformation.getBoolean("sp_settings_ajsy", true)) {
				return;
			}
		}
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				Log.w(TAG, "playTone: mToneGenerator == null, tone: " + tone);
				return;
			}
			// Plays the tone for DTMF_DURATION_MS, 120 ms.
			mToneGenerator.startTone(tone, DTMF_DURATION_MS);
		}
	}

	private void setKeyboardText(int i) {
		// Passes the digit as the tone id. ToneGenerator.TONE_DTMF_0 to TONE_DTMF_9 have the
		// values 0 to 9, so each digit plays its own tone.
		playTone(i);
		mBuffer.append(String.valueOf(i));
		mEditText.setText(mBuffer);
	}

	/**
	 * *******************************铃声 End*****************************
	 */
	private void callDirect(String called_number) {
		// Both call paths pass the number as the "called_number" extra.
		Intent intent = new Intent(getActivity(), CallDirectActivity.class);
		intent.putExtra("called_number", called_number);
		startActivity(intent);
	}

	private void callBack(String called_number) {
		Intent intent = new Intent(getActivity(), CallBackActivity.class);
		intent.putExtra("called_number", called_number);
		startActivity(intent);
	}
}
