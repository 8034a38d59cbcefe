/*
 * Shows one contact's name and phone numbers and lets the user call a number or invite the contact
 * by SMS. The contact id comes from the CDA_ID intent extra. searchContact looks that id up to get
 * the display name and lookup key, and getAllPhoneNumbers uses the key to fill phones and bind it
 * to the list. phones is created in initView, so initView has to run before searchContact. Tapping
 * a number routes it by the sp_settings_bdfs setting, and the invite text opens one SMS addressed
 * to every number.
 */
package com.bridelix.yixu.app.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bridelix.yixu.R;
import com.bridelix.yixu.app.activity.call.CallBackActivity;
import com.bridelix.yixu.app.activity.call.CallDirectActivity;
import com.bridelix.yixu.app.adapter.ListItemContactsDetailAdapter;
import com.bridelix.yixu.app.util.Lg;
import com.bridelix.yixu.app.util.NetworkUtil;
import com.bridelix.yixu.app.view.BaseTitle;
import com.bridelix.yixu.application.MyApplication;

import java.util.ArrayList;

public class ContactsDetailActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Intent extra key for the contact _ID, read as a string.
     */
    public static final String CDA_ID = "cda_id";
    private TextView tvName;
    /**
     * The contact's numbers in query order; list positions index it, and invite joins all of it.
     */
    private ArrayList<String> phones;
    private ListView lvContactsDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_detail);
        initView();
        searchContact();
    }

    private void initView() {
        phones = new ArrayList<>();
        BaseTitle activityTitle = (BaseTitle) findViewById(R.id.activity_title);
        activityTitle.setText(getString(R.string.contacts_detail_title));
        activityTitle.getIvBack().setOnClickListener(this);
        tvName = (TextView) findViewById(R.id.tv_name);
        lvContactsDetail = (ListView) findViewById(R.id.lv_contacts_detail);
        TextView tvInvite = (TextView) findViewById(R.id.tv_invite);
        tvInvite.setOnClickListener(this);
    }

    private void searchContact() {
        // Selects the contact whose _ID equals the passed id. A missing extra or an unknown id
        // yields no row, so the name stays as the layout set it and no list adapter is bound.
        CursorLoader cl = new CursorLoader(this, ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.LOOKUP_KEY},
                ContactsContract.Contacts._ID + "=?", new String[]{getIntent().getStringExtra(CDA_ID)}, null);
        Cursor cursor = cl.loadInBackground();
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                // Column 1 is DISPLAY_NAME and column 3 is LOOKUP_KEY, per the projection above.
                tvName.setText(cursor.getString(1));
                getAllPhoneNumbers(cursor.getString(3));
            }
            cursor.close();
        }
    }

    /**
     * Appends each number whose phone row carries the given lookup key, then binds a new adapter
     * over phones; calling it again would append the same numbers a second time.
     */
    public void getAllPhoneNumbers(String lookUp_Key) {
        Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] project = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
        String selection = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?";
        Cursor cur = getContentResolver().query(phoneUri, project, selection, new String[]{lookUp_Key}, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                phones.add(cur.getString(0));
            }
            cur.close();
        }
        if (phones != null) {
            ListItemContactsDetailAdapter mAdapter = new ListItemContactsDetailAdapter(this, phones);
            lvContactsDetail.setAdapter(mAdapter);
            lvContactsDetail.setOnItemClickListener(this);
        }
    }

    /**
     * Both call routes pass the number to their activity in the called_number extra.
     */
    private void callDirect(String number) {
        Intent intent = new Intent(this, CallDirectActivity.class);
        intent.putExtra("called_number", number);
        startActivity(intent);
    }

    private void callBack(String number) {
        Intent intent = new Intent(this, CallBackActivity.class);
        intent.putExtra("called_number", number);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_invite:
                // Example: numbers 123 and 456 build "123;456;", the trailing separator is cut,
                // and the SMS app opens addressed to smsto:123;456 with the sp_share_sms text as
                // body. With no numbers nothing is opened.
                String friends = "";
                if (phones != null && !phones.isEmpty()) {
                    for (int i = 0; i < phones.size(); i++) {
                        friends += phones.get(i) + ";";
                    }
                    friends = friends.substring(0, friends.length() - 1);
                    Uri uri = Uri.parse("smsto:" + friends);
                    Intent sms = new Intent(Intent.ACTION_SENDTO, uri);
                    sms.putExtra("sms_body", MyApplication.mSpInformation.getString("sp_share_sms", null));
                    startActivity(sms);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i indexes phones, the list the adapter was built from; an empty number is only logged.
        final String number = phones.get(i);
        if (!TextUtils.isEmpty(phones.get(i))) {
            // Routing matches the call log: 3 offers call-back or direct in a dialog, 2 calls
            // direct on Wi-Fi and calls back otherwise, 1 calls direct, 0 or unset calls back, and
            // any other value does nothing.
            if (MyApplication.mSpInformation.getInt("sp_settings_bdfs", 0) == 3) {
                new MaterialDialog.Builder(this)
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
        } else {
            Lg.i("联系人数据为空");
        }
    }
}
