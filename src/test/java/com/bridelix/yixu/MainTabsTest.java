/*
 * Tests the main screen: tab switching, the dial pad with contact filtering and call-method
 * choice, the banner built from the login reply, the merged call log with clearing, and the
 * pinyin-sorted contact list with its detail screen. shown() reports which fragment sits in the
 * container. tap() lays out a list so rows exist and then clicks one. calledWith() consumes the
 * next started intent after checking its target class.
 */
package com.bridelix.yixu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bridelix.yixu.app.MainTabActivity;
import com.bridelix.yixu.app.activity.MyWebViewActivity;
import com.bridelix.yixu.app.activity.call.CallBackActivity;
import com.bridelix.yixu.app.activity.call.CallDirectActivity;
import com.bridelix.yixu.app.fragment.CallsFragment;
import com.bridelix.yixu.app.fragment.ContactsDetailActivity;
import com.bridelix.yixu.app.fragment.ContactsFragment;
import com.bridelix.yixu.app.fragment.DialFragment;
import com.bridelix.yixu.app.fragment.HomeFragment;
import com.bridelix.yixu.app.util.FileUtil;
import com.bridelix.yixu.app.util.PreferenceUtil;
import com.bridelix.yixu.app.util.XmlUtil;
import com.bridelix.yixu.application.MyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToneGenerator;

public class MainTabsTest extends AppTest {

    private static Class<?> shown(MainTabActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fl_container).getClass();
    }

    private static ListView list(MainTabActivity main, int id) {
        return (ListView) main.findViewById(id);
    }

    private static void tap(ListView list, int position) {
        // ListView makes row views only during layout; without a 480x2000 layout, getChildAt
        // returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private Intent calledWith(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void tabsSwitchAndDialTabTogglesKeypad() {
        MainTabActivity main = login(newAccount());
        // Each tab must show its fragment and be selected, ending on the dial tab. Tapping that
        // tab again hides calls_front, and a further tap shows it again.
        int[] tabs = {R.id.tab_01_1, R.id.tab_02, R.id.tab_03, R.id.tab_01};
        Class<?>[] fragments = {CallsFragment.class, ContactsFragment.class, HomeFragment.class, DialFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            assertEquals(fragments[i], shown(main));
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.calls_front).getVisibility());
        click(main, R.id.tab_01);
        assertEquals(View.GONE, main.findViewById(R.id.calls_front).getVisibility());
        click(main, R.id.tab_01);
        assertEquals(View.VISIBLE, main.findViewById(R.id.calls_front).getVisibility());
    }

    @Test
    public void dialPadBuildsFiltersAndCalls() {
        // Numbers are stored with spaces and dashes, so filtering and dialling must ignore
        // separators.
        addContact("1", "张三", "138 0013 8000");
        addContact("2", "李四", "021-5550-1234");
        MainTabActivity main = login(newAccount());
        ShadowToneGenerator.reset();
        // Five presses give "138*#", each playing a 120 ms tone. Nothing matches while * and # are
        // present. Two deletes leave "138", which matches one contact.
        for (int id : new int[]{R.id.DigitOneButton, R.id.DigitThreeButton, R.id.DigitEightButton, R.id.DigitXhButton, R.id.DigitJhButton}) {
            click(main, id);
        }
        assertEquals("138*#", text(main, R.id.et_call));
        assertEquals(5, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(Duration.ofMillis(120), ShadowToneGenerator.getPlayedTones().get(0).duration());
        assertEquals(0, list(main, R.id.list_view_filter).getCount());
        click(main, R.id.iv_delete);
        click(main, R.id.iv_delete);
        assertEquals("138", text(main, R.id.et_call));
        assertEquals(1, list(main, R.id.list_view_filter).getCount());

        // 关掉按键音
        PreferenceUtil.setValue("sp_settings_ajsy", false);
        // With the key-tone setting off, pressing 0 adds no tone, so the count stays at 5 and the
        // input becomes "1380".
        click(main, R.id.DigitZeroButton);
        assertEquals(5, ShadowToneGenerator.getPlayedTones().size());

        // iv_add opens an ACTION_INSERT intent carrying "1380" in the "phone" extra.
        click(main, R.id.iv_add);
        Intent insert = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("1380", insert.getStringExtra("phone"));

        // 少于 6 位不拨打
        click(main, R.id.DigitCallButton);
        // A 4-digit number is too short, so Call starts nothing. The tapped filter row is dialled
        // as "13800138000", with its separators gone, through CallBackActivity.
        assertNull(shadowOf(app).getNextStartedActivity());
        tap(list(main, R.id.list_view_filter), 0);
        assertEquals("13800138000", calledWith(CallBackActivity.class).getStringExtra("called_number"));

        // Once cleared, the empty input lists both contacts.
        assertTrue(main.findViewById(R.id.iv_delete).performLongClick());
        assertEquals("", text(main, R.id.et_call));
        assertEquals(2, list(main, R.id.list_view_filter).getCount());
        for (int id : new int[]{R.id.DigitFiveButton, R.id.DigitFiveButton, R.id.DigitFiveButton, R.id.DigitFiveButton, R.id.DigitOneButton, R.id.DigitTwoButton}) {
            click(main, id);
        }
        // With sp_settings_bdfs 1, "555512" goes to CallDirectActivity. With 3, a
        // choose_call_method dialog appears, and its first item leads to CallBackActivity.
        PreferenceUtil.setValue("sp_settings_bdfs", 1);
        click(main, R.id.DigitCallButton);
        assertEquals("555512", calledWith(CallDirectActivity.class).getStringExtra("called_number"));
        PreferenceUtil.setValue("sp_settings_bdfs", 3);
        click(main, R.id.DigitCallButton);
        MaterialDialog choose = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.choose_call_method), choose.getTitleView().getText().toString());
        tap(choose.getListView(), 0);
        assertEquals("555512", calledWith(CallBackActivity.class).getStringExtra("called_number"));
    }

    @Test
    public void bannerFromLoginReplyRotatesAndOpensLink() {
        // The login reply gives three pages and three dots, with the first selected. Tapping the
        // page opens MyWebViewActivity with gallery_linkurl1 from the saved reply. After 1 s the
        // pager must show page 1 with its dot, and 6 s later it must be back on page 0.
        MainTabActivity main = login(newAccount());
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        android.widget.LinearLayout dots = (android.widget.LinearLayout) main.findViewById(R.id.view_pager_indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        assertTrue(pager.findViewById(R.id.view_pager_content).performClick());
        String link = XmlUtil.parserFilterXML(FileUtil.read(app, "file_login"), "gallery_linkurl1");
        assertEquals(link, calledWith(MyWebViewActivity.class).getStringExtra("web_url"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Each row lasts 30 s; date and type decide merging and order.
     */
    private void addCall(String number, long date, int type) {
        ContentValues cv = new ContentValues();
        cv.put(CallLog.Calls.NUMBER, number);
        cv.put(CallLog.Calls.DATE, date);
        cv.put(CallLog.Calls.TYPE, type);
        cv.put(CallLog.Calls.DURATION, 30);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, cv);
    }

    @Test
    public void callLogMergesRunsCallsAndClears() {
        addContact("1", "李四", "02155501234");
        addCall("13800138000", 1000, CallLog.Calls.OUTGOING_TYPE);
        addCall("02155501234", 2000, CallLog.Calls.MISSED_TYPE);
        addCall("13800138000", 3000, CallLog.Calls.INCOMING_TYPE);
        addCall("13800138000", 4000, CallLog.Calls.OUTGOING_TYPE);
        addCall("12", 5000, CallLog.Calls.OUTGOING_TYPE);
        MainTabActivity main = login(newAccount());
        click(main, R.id.tab_01_1);
        ListView calls = list(main, R.id.list_view);
        calls.measure(0, 0);
        calls.layout(0, 0, 480, 2000);
        String[][] rows = {{"13800138000", "(2)"}, {"李四", ""}, {"13800138000", ""}};
        assertEquals(rows.length, calls.getCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], ((TextView) calls.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
            assertEquals(rows[i][1], ((TextView) calls.getChildAt(i).findViewById(R.id.tv_num)).getText().toString());
        }
        // 过短的号码从系统通话记录删除
        waitFor(() -> count(CallLog.Calls.CONTENT_URI) == 4);

        // Tapping the named row dials the contact's number through callback.
        tap(calls, 1);
        assertEquals("02155501234", calledWith(CallBackActivity.class).getStringExtra("called_number"));

        // Cancelling the confirm dialog keeps all 4 rows; confirming empties both the list and the
        // provider.
        click(main, R.id.tv_title_right);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(4, count(CallLog.Calls.CONTENT_URI));
        click(main, R.id.tv_title_right);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> calls.getCount() == 0);
        assertEquals(0, count(CallLog.Calls.CONTENT_URI));

        // 确认清空后、后台删除前离开通话记录
        addCall("13800138000", 6000, CallLog.Calls.OUTGOING_TYPE);
        // AsyncTask work is held back until after switching to the contacts tab, so the clear must
        // still delete rows once the call log has been left.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        click(main, R.id.tv_title_right);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        click(main, R.id.tab_02);
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(CallLog.Calls.CONTENT_URI));
    }

    private int count(android.net.Uri uri) {
        // The cursor is closed after counting.
        android.database.Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void contactsSortedByPinyinAndDetailCallsAndInvites() {
        // Contact 4 has two numbers but must appear once. The test expects rows in pinyin order
        // with Latin names mixed in, and the names starting with "#" or a digit after them.
        addContact("1", "张三", "13800138000");
        addContact("2", "#小号", "13900000000");
        addContact("3", "Alice", "13700000000");
        addContact("4", "李四", "02155501234");
        addContact("4", "李四", "13600000000");
        addContact("5", "110", "110");
        MainTabActivity main = login(newAccount());
        click(main, R.id.tab_02);
        ListView contacts = list(main, R.id.lv_contacts);
        contacts.measure(0, 0);
        contacts.layout(0, 0, 480, 2000);
        String[] names = {"Alice", "李四", "张三", "#小号", "110"};
        assertEquals(names.length, contacts.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) contacts.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }

        // Row 1 opens the detail screen for contact 4 with both numbers. With method 1, its second
        // number starts a direct call.
        tap(contacts, 1);
        ContactsDetailActivity detail = next(ContactsDetailActivity.class);
        assertEquals("李四", text(detail, R.id.tv_name));
        ListView numbers = (ListView) detail.findViewById(R.id.lv_contacts_detail);
        assertEquals(2, numbers.getCount());
        PreferenceUtil.setValue("sp_settings_bdfs", 1);
        numbers.performItemClick(null, 1, 1);
        assertEquals("13600000000", calledWith(CallDirectActivity.class).getStringExtra("called_number"));

        // The invite joins the contact's numbers with ';' into an smsto: URI, and its body is the
        // sp_share_sms preference.
        click(detail, R.id.tv_invite);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("smsto:02155501234;13600000000", sms.getDataString());
        assertEquals(MyApplication.mSpInformation.getString("sp_share_sms", null), sms.getStringExtra("sms_body"));
        assertTrue(sms.getStringExtra("sms_body").startsWith("我在用"));
    }
}
