/*
 * Lists the device call log as one row per run of consecutive calls to the same number, newest
 * first, and starts a call when a row is tapped. searchCalls reads the log into cvList, and
 * initData turns cvList into the MessageBean list the adapter shows. initData also queues deletion
 * of log rows whose number is shorter than three characters. The two run in that order both on
 * first display and after the log is cleared. The title button asks for confirmation, then empties
 * the whole call log in the background and rebuilds the list, while a tap is routed by the stored
 * sp_settings_bdfs setting to the direct-call screen, the call-back screen or a dialog offering
 * both.
 */
package com.bridelix.yixu.app.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bridelix.yixu.R;
import com.bridelix.yixu.app.MainTabActivity;
import com.bridelix.yixu.app.activity.call.CallBackActivity;
import com.bridelix.yixu.app.activity.call.CallDirectActivity;
import com.bridelix.yixu.app.util.Lg;
import com.bridelix.yixu.app.util.NetworkUtil;
import com.bridelix.yixu.app.util.TimeUtil;
import com.bridelix.yixu.app.view.BaseTitle;
import com.bridelix.yixu.app.view.swipelistview.ListViewCompat;
import com.bridelix.yixu.app.view.swipelistview.MessageBean;
import com.bridelix.yixu.app.view.swipelistview.PrivateListingAdapter;
import com.bridelix.yixu.application.MyApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CallsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Merged call entries from searchCalls, keyed by the CALLS_* constants, newest first; each
     * search replaces it with a new list.
     */
    private List<ContentValues> cvList;

    private PrivateListingAdapter mAdapter;

    /**
     * Rows the adapter shows. initData builds a new list object each time, so the adapter must be
     * handed it again after every rebuild. Its indexes can differ from cvList's because entries
     * with short numbers are left out.
     */
    private ArrayList<MessageBean> mMessageList;

    private ListViewCompat listView;

    /**
     * Deletes, off the main thread, every call log row whose number is in the given set. It has no
     * onPostExecute, so the shown list is not rebuilt; initData already left those entries out of
     * it.
     */
    private class DelErrorTask extends AsyncTask<HashSet<String>, Long, String> {
        // Taken when the task is created; the fragment may be detached before it runs.
        private final ContentResolver resolver = getActivity().getContentResolver();

        @Override
        protected String doInBackground(HashSet<String>... params) {
            // Only the first argument is read; initData passes a single set.
            HashSet<String> set = params[0];
            for (String s : set) {
                resolver.delete(CallLog.Calls.CONTENT_URI, "number=?", new String[]{s});
            }
            return null;
        }
    }

    /**
     * Empties the call log when its argument is true, then rebuilds the list. With false it
     * deletes nothing but still returns true, so the list is reloaded anyway.
     */
    private class CleanCallsTask extends AsyncTask<Boolean, Long, Boolean> {
        // Taken when the task is created; the fragment may be detached before it runs.
        private final ContentResolver resolver = getActivity().getContentResolver();

        @Override
        protected Boolean doInBackground(Boolean... params) {
            if (params[0]) {
                resolver.delete(CallLog.Calls.CONTENT_URI, null, null);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The order matters here: searchCalls refills cvList before initData reads it, and the
            // adapter is given the new list object. A fragment that has left its activity has no
            // list to rebuild.
            if (aBoolean && isAdded()) {
                searchCalls();
                initData();
                mAdapter.setmMessageItems(mMessageList);
                listView.setAdapter(mAdapter);
            }
        }
    }

    /**
     * Keys of the ContentValues entries in cvList; CALLS_NUM holds how many consecutive calls were
     * merged into the entry.
     */
    public static final String CALLS_NUMBER = "calls_number";
    public static final String CALLS_NAME = "calls_name";
    public static final String CALLS_DATE = "calls_date";
    public static final String CALLS_TYPE = "calls_type";
    public static final String CALLS_DURATION = "calls_duration";
    public static final String CALLS_NUM = "calls_num";

    /**
     * searchCalls reads columns by position (1 number, 2 cached name, 3 date, 4 type, 5 duration),
     * so reordering this array changes what it reads; _ID at position 0 is not read.
     */
    public static final String[] PROJECTION = new String[]{
            CallLog.Calls._ID,
            CallLog.Calls.NUMBER,
            CallLog.Calls.CACHED_NAME,
            CallLog.Calls.DATE,
            CallLog.Calls.TYPE,
            CallLog.Calls.DURATION,
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calls, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // cvList must be filled before initView, because initView calls initData, which reads it.
        searchCalls();
        initView(view);
    }

    private void initView(View view) {
        BaseTitle fragmentTitle = (BaseTitle) view.findViewById(R.id.fragment_title);
        fragmentTitle.setText(getString(R.string.tab_txt_calls));
        fragmentTitle.getIvBack().setVisibility(View.GONE);
        fragmentTitle.getTvRight().setText(R.string.title_right);
        // The right-hand title text acts as the clear-log button.
        fragmentTitle.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanCalls();
            }
        });
        listView = (ListViewCompat) view.findViewById(R.id.list_view);
        mAdapter = new PrivateListingAdapter(getActivity());
        initData();
        mAdapter.setmMessageItems(mMessageList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    private void initData() {
        mMessageList = new ArrayList<>();
        // Numbers shorter than three characters are collected here instead of becoming rows. The
        // set keeps each such number once, so it is deleted with one query however many entries
        // had it.
        HashSet<String> error_sets = new HashSet<>();
        for (int i = 0; i < cvList.size(); i++) {
            // Example: an entry with number "12" is skipped and queued for deletion, while "123"
            // becomes a row.
            if (cvList.get(i).getAsString(CALLS_NUMBER).length() >= 3) {
                MessageBean item = new MessageBean();
                // Any other type gets the outgoing icon.
                if (cvList.get(i).getAsInteger(CALLS_TYPE) == CallLog.Calls.INCOMING_TYPE) {
                    item.iconRes = R.drawable.icon_call_in;
                } else if (cvList.get(i).getAsInteger(CALLS_TYPE) == CallLog.Calls.OUTGOING_TYPE) {
                    item.iconRes = R.drawable.icon_call_out;
                } else if (cvList.get(i).getAsInteger(CALLS_TYPE) == CallLog.Calls.MISSED_TYPE) {
                    item.iconRes = R.drawable.icon_call_miss;
                } else {
                    item.iconRes = R.drawable.icon_call_out;
                }
                // The title falls back from the cached name in the log, to the name
                // MainTabActivity.n2nMap gives for the number, to the bare number.
                if (!TextUtils.isEmpty(cvList.get(i).getAsString(CALLS_NAME))) {
                    item.title = cvList.get(i).getAsString(CALLS_NAME);
                } else {
                    if (MainTabActivity.n2nMap.containsKey(cvList.get(i).getAsString(CALLS_NUMBER))) {
                        item.title = MainTabActivity.n2nMap.get(cvList.get(i).getAsString(CALLS_NUMBER));
                    } else {
                        item.title = cvList.get(i).getAsString(CALLS_NUMBER);
                    }
                }
                // msg keeps the number itself, which onItemClick dials even when the title shows a
                // name; num carries the merged count from searchCalls.
                item.msg = cvList.get(i).getAsString(CALLS_NUMBER);
                item.num = cvList.get(i).getAsInteger(CALLS_NUM);
                item.time = TimeUtil.date(getActivity(), cvList.get(i).getAsLong(CALLS_DATE));
                mMessageList.add(item);
            } else {
                error_sets.add(cvList.get(i).getAsString(CALLS_NUMBER));
            }
        }
        DelErrorTask task = new DelErrorTask();
        // The task is created every time but only run when at least one short number was found.
        if (error_sets.size() > 0) {
            task.execute(error_sets);
        }
    }

    private void cleanCalls() {
        // Confirming runs CleanCallsTask with true, which deletes the whole call log; cancelling
        // only closes the dialog.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.clean_calls_title)
                .titleColor(getResources().getColor(R.color.theme_color))
                .titleGravity(GravityEnum.CENTER)
                .content(R.string.clean_calls_content)
                .positiveText(R.string.dialog_ok)
                .positiveColor(getResources().getColor(R.color.theme_color))
                .negativeText(R.string.dialog_cancel)
                .negativeColor(getResources().getColor(R.color.theme_color))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        CleanCallsTask task = new CleanCallsTask();
                        task.execute(true);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // Reads the call log and merges consecutive calls to the same number into one entry with a count
    private void searchCalls() {
        cvList = new ArrayList<>();
        // Rows come sorted by DATE descending, so only calls adjacent in time are merged, and the
        // same number can still yield several entries when other numbers fall between.
        // loadInBackground runs the query on the calling thread.
        CursorLoader cl = new CursorLoader(getActivity(), CallLog.Calls.CONTENT_URI, PROJECTION, null, null, CallLog.Calls.DATE + " DESC");
        Cursor cursor = cl.loadInBackground();
        if (null != cursor) {
            ContentValues temp;
            // num counts the run behind temp, the entry waiting to be added; front_number is the
            // number of that run.
            int num = 1;
            String front_number = "";
            int default_num = 1;

            temp = new ContentValues();
            // On an empty cursor nothing is added here and the loop below ends at once, leaving
            // cvList empty. A single row is added straight away with count 1; otherwise the first
            // row becomes the pending entry.
            if (cursor.moveToFirst()) {
                if (cursor.isLast()) {
                    temp.put(CALLS_NUMBER, cursor.getString(1));
                    temp.put(CALLS_NAME, cursor.getString(2));
                    temp.put(CALLS_DATE, cursor.getLong(3));
                    temp.put(CALLS_TYPE, cursor.getInt(4));
                    temp.put(CALLS_DURATION, cursor.getFloat(5));
                    temp.put(CALLS_NUM, default_num);
                    cvList.add(temp);
                } else {
                    front_number = cursor.getString(1);
                    temp.put(CALLS_NUMBER, cursor.getString(1));
                    temp.put(CALLS_NAME, cursor.getString(2));
                    temp.put(CALLS_DATE, cursor.getLong(3));
                    temp.put(CALLS_TYPE, cursor.getInt(4));
                    temp.put(CALLS_DURATION, cursor.getFloat(5));
                    temp.put(CALLS_NUM, num);
                }
            }
            // Worked example with numbers A, A, B, A, newest first. Row 2 matches A, so num
            // becomes 2. Row 3 differs, so A is added with count 2 and B becomes pending. The last
            // row differs too, so B is added with count 1 and the last A with count 1, giving A×2,
            // B×1, A×1. Each entry keeps the date, type and name of the newest call in its run.
            while (cursor.moveToNext()) {
                ContentValues cv;
                if (!cursor.isLast()) {
                    cv = new ContentValues();
                    cv.put(CALLS_NUMBER, cursor.getString(1));
                    cv.put(CALLS_NAME, cursor.getString(2));
                    cv.put(CALLS_DATE, cursor.getLong(3));
                    cv.put(CALLS_TYPE, cursor.getInt(4));
                    cv.put(CALLS_DURATION, cursor.getFloat(5));
                    cv.put(CALLS_NUM, default_num);
                    // A repeat only raises the count and its row is dropped, so later calls in a
                    // run leave nothing but the count.
                    if (cursor.getString(1).equals(front_number)) {
                        num++;
                    } else {
                        temp.put(CALLS_NUM, num);
                        cvList.add(temp);
                        num = 1;
                        temp = cv;
                        front_number = cursor.getString(1);
                    }
                } else {
                    // The last row must also flush the pending entry, since no later row will.
                    cv = new ContentValues();
                    cv.put(CALLS_NUMBER, cursor.getString(1));
                    cv.put(CALLS_NAME, cursor.getString(2));
                    cv.put(CALLS_DATE, cursor.getLong(3));
                    cv.put(CALLS_TYPE, cursor.getInt(4));
                    cv.put(CALLS_DURATION, cursor.getFloat(5));
                    cv.put(CALLS_NUM, default_num);
                    if (cursor.getString(1).equals(front_number)) {
                        num++;
                        temp.put(CALLS_NUM, num);
                        cvList.add(temp);
                    } else {
                        temp.put(CALLS_NUM, num);
                        cvList.add(temp);
                        cvList.add(cv);
                    }
                }
            }
            cursor.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // position indexes mMessageList, whose msg holds the number; an empty number is only
        // logged.
        if (!TextUtils.isEmpty(mMessageList.get(position).msg)) {
            call(mMessageList.get(position).msg);
        } else {
            Lg.d("联系人数据为空");
        }
    }

    private void call(final String number) {
        // sp_settings_bdfs chooses the route. 3 asks with a dialog whose first item calls back and
        // second calls direct, 2 calls direct on Wi-Fi and calls back otherwise, 1 calls direct,
        // and 0 or an unset value calls back. Any other value starts nothing.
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
     * Both call routes hand the number to their activity in the called_number extra.
     */
    private void callDirect(String number) {
        Intent intent = new Intent(getActivity(), CallDirectActivity.class);
        intent.putExtra("called_number", number);
        startActivity(intent);
    }

    private void callBack(String number) {
        Intent intent = new Intent(getActivity(), CallBackActivity.class);
        intent.putExtra("called_number", number);
        startActivity(intent);
    }
}
