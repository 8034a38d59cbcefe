/*
 * Tests direct SIP calls. Setup logs in and keeps the main screen's controller. It switches
 * sp_settings_bdfs to 1, creates PhoneService from the start intent MainTabActivity sent, and
 * clears the log. Registration is checked only through ShadowLog messages after advancing looper
 * time, and it must stop once the main screen is destroyed.
 */
package com.bridelix.yixu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bridelix.yixu.app.MainTabActivity;
import com.bridelix.yixu.app.PhoneService;
import com.bridelix.yixu.app.activity.call.CallDirectActivity;
import com.bridelix.yixu.app.util.PreferenceUtil;
import com.bridelix.yixu.app.util.consts.Net;
import com.bridelix.yixu.application.MyApplication;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class CallDirectTest extends AppTest {

    private MainTabActivity main;
    /**
     * Kept so a test can tear down the main screen and check that timed registration ends with it.
     */
    private ActivityController<?> mainScreen;

    @Before
    public void logInWithDirectCalls() {
        main = login(newAccount());
        mainScreen = started;
        PreferenceUtil.setValue("sp_settings_bdfs", 1);
        // 宿主按 MainTabActivity 的请求创建服务
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric only records startService intents, so the service is created here from the
        // intent the app sent.
        assertEquals(PhoneService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(PhoneService.class, service).create();
        // Cleared so logged() sees only messages written after setup.
        ShadowLog.clear();
    }

    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    private ActivityController<CallDirectActivity> dial() {
        // Presses out "139123", the caller text the call screen is expected to show.
        for (int id : new int[]{R.id.DigitOneButton, R.id.DigitThreeButton, R.id.DigitNineButton, R.id.DigitOneButton, R.id.DigitTwoButton, R.id.DigitThreeButton}) {
            click(main, id);
        }
        click(main, R.id.DigitCallButton);
        return Robolectric.buildActivity(CallDirectActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void timerRegistersThenDirectCallAndHangUp() {
        // After 5 s of looper time the test expects a REGISTER to the SIP address and port built
        // from Net and the saved AcctName, and a status line with code 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String acct = MyApplication.mSpInformation.getString("AcctName", null);
        assertTrue(logged("SipEngine", "REGISTER sip:" + acct + "@" + Net.SIPIPADRESS + ":" + Net.SIPIPORT));
        assertTrue(logged("SIP注册状态：", "code:2 error_code:0"));

        ActivityController<CallDirectActivity> controller = dial();
        CallDirectActivity call = controller.get();
        assertEquals("139123", text(call, R.id.who));
        assertEquals(app.getString(R.string.call_direct_ringing), text(call, R.id.call_state));
        click(call, R.id.call_off);
        assertEquals(app.getString(R.string.call_direct_ended), text(call, R.id.call_state));
        assertTrue(call.isFinishing());
        controller.pause().stop().destroy();

        // 改为回拨后注销
        PreferenceUtil.setValue("sp_settings_bdfs", 0);
        // With the call method set back to 0, another 5 s must produce UNREGISTER and status code
        // 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(logged("SipEngine", "UNREGISTER " + acct));
        assertTrue(logged("SIP注册状态：", "code:3 error_code:0"));

        // 主界面关闭后不再定时注册
        mainScreen.pause().stop().destroy();
        // The main screen is destroyed first, so even with the method set back to 1, 10 s must
        // pass with no REGISTER.
        PreferenceUtil.setValue("sp_settings_bdfs", 1);
        ShadowLog.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(logged("SipEngine", "REGISTER sip:" + acct + "@" + Net.SIPIPADRESS + ":" + Net.SIPIPORT));
    }

    @Test
    public void directCallFailsWhenNotRegistered() {
        // No looper time has passed since setup, so nothing has registered and the screen must
        // show call_direct_failed.
        CallDirectActivity call = dial().get();
        assertEquals(app.getString(R.string.call_direct_failed), text(call, R.id.call_state));
    }
}
