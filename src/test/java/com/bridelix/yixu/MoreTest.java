/*
 * Robolectric tests of the "more" options screen and the settings screen behind it, each starting
 * from a new account that is logged in through the AppTest helpers. The first test compares four
 * menu entries with the captions and URLs in the saved login reply, which it reads with XmlUtil.
 * It then follows the admin, SMS-share, settings and QR-code entries and checks the intents or
 * activities they start. The second test sets preference values, changes each setting through its
 * screen, reads the result back from MyApplication.mSpInformation, and finishes with logout. Every
 * click is followed by taking what it started before the next click, so the queue of started
 * activities stays in step.
 */
package com.bridelix.yixu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bridelix.yixu.app.LoginActivity;
import com.bridelix.yixu.app.MainTabActivity;
import com.bridelix.yixu.app.activity.MyWebViewActivity;
import com.bridelix.yixu.app.activity.more.ChangePasswordActivity;
import com.bridelix.yixu.app.activity.more.MoreOptActivity;
import com.bridelix.yixu.app.activity.more.QrCodeActivity;
import com.bridelix.yixu.app.activity.more.SettingsActivity;
import com.bridelix.yixu.app.activity.more.SettingsDetailActivity;
import com.bridelix.yixu.app.util.FileUtil;
import com.bridelix.yixu.app.util.PreferenceUtil;
import com.bridelix.yixu.app.util.XmlUtil;
import com.bridelix.yixu.app.util.consts.Net;
import com.bridelix.yixu.application.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MoreTest extends AppTest {

    /**
     * Logs in, switches to the third tab and taps the more button, then returns the
     * MoreOptActivity this started; later clicks in a test all go to this one instance.
     */
    private MoreOptActivity more(String account) {
        MainTabActivity main = login(account);
        click(main, R.id.tab_03);
        click(main, R.id.home_more);
        return next(MoreOptActivity.class);
    }

    /**
     * Taps one menu entry and returns the web page activity it opened, while the more screen stays
     * usable for the next entry.
     */
    private MyWebViewActivity web(MoreOptActivity more, int item) {
        click(more, item);
        return next(MyWebViewActivity.class);
    }

    @Test
    public void moreOptionsOpenPagesShareAndAbout() {
        String account = newAccount();
        MoreOptActivity more = more(account);
        // Captions and URLs are taken from the login reply saved under "file_login", so the checks
        // follow whatever the server sent rather than fixed text.
        String reply = FileUtil.read(app, "file_login");
        assertEquals(account, text(more, R.id.myself_account));
        int[] items = {R.id.more_001, R.id.more_002, R.id.more_003, R.id.more_004};
        // Row i gives the caption node and the URL node for items[i], in the same order.
        String[][] nodes = {{"newffers_caption", "Newffers"}, {"service_caption", "service"}, {"gotowap_caption", "gotowap"}, {"help_caption", "help"}};
        for (int i = 0; i < items.length; i++) {
            String caption = XmlUtil.parserFilterXML(reply, nodes[i][0]);
            assertEquals(caption, text(more, items[i]));
            MyWebViewActivity web = web(more, items[i]);
            assertEquals(caption, ((android.widget.TextView) web.findViewById(R.id.tv_title)).getText().toString());
            // A URL in the reply may hold a [tel] placeholder that the page must replace with the
            // account, so a URL ending "?tel=[tel]" for account A is expected to load as "?tel=A".
            String url = XmlUtil.parserFilterXML(reply, nodes[i][1]).replace("[tel]", account);
            assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
        // Opens the help entry once more to check that its back button finishes the page.
        MyWebViewActivity page = web(more, R.id.more_004);
        click(page, R.id.iv_back);
        assertTrue(page.isFinishing());

        click(more, R.id.more_01);
        // The admin entry is checked through the extras of its raw intent; getNextStartedActivity
        // also takes that intent off Robolectric's queue, so later checks see only what comes
        // after it.
        Intent admin = shadowOf(app).getNextStartedActivity();
        assertEquals("管理员登录", admin.getStringExtra("web_title"));
        String adminUrl = admin.getStringExtra("web_url");
        // The URL must start with Net.ADMINLOGIN followed by "?", and must hold the account and a
        // newpwd of "pw" plus the account; the order of the parameters is not checked.
        assertTrue(adminUrl.startsWith(Net.ADMINLOGIN + "?"));
        assertTrue(adminUrl.contains("regnum=" + account));
        assertTrue(adminUrl.contains("newpwd=pw" + account));

        click(more, R.id.more_02);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The share message must be exactly the HomePage text from the login reply.
        assertEquals(XmlUtil.parserFilterXML(reply, "HomePage"), sms.getStringExtra("sms_body"));

        click(more, R.id.more_03);
        next(SettingsActivity.class);

        click(more, R.id.account_QR_code);
        QrCodeActivity about = next(QrCodeActivity.class);
        assertEquals("For Android Version 1", text(about, R.id.tv_version));
        assertNotNull(((ImageView) about.findViewById(R.id.iv_qr_code)).getDrawable());
        // Clearing sp_share_sms and opening the screen again tests the empty case, in which no QR
        // image may be set.
        PreferenceUtil.setValue("sp_share_sms", "");
        click(more, R.id.account_QR_code);
        assertNull(((ImageView) next(QrCodeActivity.class).findViewById(R.id.iv_qr_code)).getDrawable());
    }

    @Test
    public void settingsSaveChoicesAndLogOut() {
        click(more(newAccount()), R.id.more_03);
        SettingsActivity settings = next(SettingsActivity.class);

        // Storing index 1 first lets the test see that the dialog preselects the saved choice.
        PreferenceUtil.setValue("sp_settings_bdfs", 1);
        click(settings, R.id.setting_01);
        MaterialDialog methods = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView list = methods.getListView();
        // The dialog must offer four methods; choosing index 2 and confirming must store 2 under
        // sp_settings_bdfs.
        assertEquals(4, list.getCount());
        assertEquals(1, methods.getSelectedIndex());
        methods.setSelectedIndex(2);
        methods.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(2, MyApplication.mSpInformation.getInt("sp_settings_bdfs", 0));

        int[] toggles = {R.id.setting_02, R.id.setting_04};
        String[] keys = {"sp_settings_ldxs", "sp_settings_ajsy"};
        for (int i = 0; i < toggles.length; i++) {
            click(settings, toggles[i]);
            ToggleButton toggle = (ToggleButton) next(SettingsDetailActivity.class).findViewById(R.id.tb_custom);
            assertTrue(toggle.isChecked());
            toggle.performClick();
            // Reading with a default of true makes a missing key fail the check, so only a stored
            // false passes after the one tap on a toggle that started checked.
            assertFalse(MyApplication.mSpInformation.getBoolean(keys[i], true));
        }
        // Reopening this screen checks that the stored false is read back into the toggle.
        click(settings, R.id.setting_04);
        assertFalse(((ToggleButton) next(SettingsDetailActivity.class).findViewById(R.id.tb_custom)).isChecked());

        click(settings, R.id.setting_03);
        SettingsDetailActivity areaCode = next(SettingsDetailActivity.class);
        // Typing 010 and confirming must save the code and close the screen.
        type(areaCode, R.id.et_bdqh, "010");
        click(areaCode, R.id.btn_confirm);
        assertEquals("010", MyApplication.mSpInformation.getString("sp_settings_bdqh", null));
        assertTrue(areaCode.isFinishing());

        click(settings, R.id.setting_05);
        next(ChangePasswordActivity.class);

        // Logout must clear sp_login_state, start its next activity with FLAG_ACTIVITY_NEW_TASK
        // and finish the settings screen; launching again afterwards must lead to the login screen
        // once more.
        click(settings, R.id.logout);
        assertFalse(MyApplication.mSpInformation.getBoolean("sp_login_state", true));
        // peekNextStartedActivity leaves the intent queued, so it is still there for the
        // next(LoginActivity.class) call that follows.
        assertTrue((shadowOf(app).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(settings.isFinishing());
        next(LoginActivity.class);
        launch();
        next(LoginActivity.class);
    }
}
