/*
 * Tests callback calls from the dial pad to the system call log. Before each test it makes
 * MediaPlayer treat any source as 500 ms with no preparation delay, adds one contact and logs in a
 * fresh account. dial() presses the digits and Call, clears the input, and builds CallBackActivity
 * from the started intent itself so the test keeps its controller. phoneState() plays the
 * receiver's phone-state broadcasts by hand and idles the looper so they are delivered.
 */
package com.bridelix.yixu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.bridelix.yixu.app.MainTabActivity;
import com.bridelix.yixu.app.activity.call.CallBackActivity;
import com.bridelix.yixu.app.util.PreferenceUtil;
import com.bridelix.yixu.application.MyApplication;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class CallBackTest extends AppTest {

    private String account;
    private MainTabActivity main;

    @Before
    public void logIn() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        addContact("1", "王五", "13800138000");
        account = newAccount();
        main = login(account);
    }

    /** 在拨号盘上输入号码并按呼叫（回拨方式） */
    private ActivityController<CallBackActivity> dial(String number) {
        // Indexed by digit via c - '0', so the number may contain only 0-9; any other character
        // indexes outside the array.
        int[] keys = {R.id.DigitZeroButton, R.id.DigitOneButton, R.id.DigitTwoButton, R.id.DigitThreeButton, R.id.DigitFourButton,
                R.id.DigitFiveButton, R.id.DigitSixButton, R.id.DigitSevenButton, R.id.DigitEightButton, R.id.DigitNineButton};
        for (char c : number.toCharArray()) {
            click(main, keys[c - '0']);
        }
        click(main, R.id.DigitCallButton);
        // Long-pressing delete clears the dial input, so a later dial in the same test starts
        // empty.
        assertTrue(main.findViewById(R.id.iv_delete).performLongClick());
        // The intent is taken directly instead of through next(), so the controller is returned
        // for lifecycle calls.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(CallBackActivity.class, intent).setup();
    }

    private void phoneState(String state, String number) {
        // Carries the app's own MY_PHONE_STATE action with the extras a system phone-state
        // broadcast uses.
        app.sendBroadcast(new Intent(CallBackActivity.MY_PHONE_STATE)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callbackRingsBackThenLogsTheCall() {
        ActivityController<CallBackActivity> controller = dial("13800138000");
        CallBackActivity call = controller.get();
        // The caller's name comes from the contact added in setup. After ret_0 shows, the server
        // must hold the dialled number as this account's callee.
        assertEquals("王五", text(call, R.id.who));
        waitFor(() -> text(call, R.id.call_state).equals(app.getString(R.string.call_back_api_ret_0)));
        assertEquals("13800138000", server.callee(account));

        AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Each tap on tv_call_02 flips the speakerphone, checked through AudioManager.
        click(call, R.id.tv_call_02);
        assertTrue(audio.isSpeakerphoneOn());
        click(call, R.id.tv_call_02);
        assertFalse(audio.isSpeakerphoneOn());

        // 服务器回拨进来，来电界面盖住回拨界面又离开
        controller.pause().resume();
        // The server's incoming call is put into the call log before RINGING. The final check of
        // exactly one row, the outgoing call to the contact, shows that entry is gone and addCalls
        // wrote the outgoing call. Pausing and resuming first acts out the incoming-call screen
        // covering the callback screen and then leaving.
        ContentValues server_call = new ContentValues();
        server_call.put(CallLog.Calls.NUMBER, "02566668888");
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, server_call);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "02566668888");
        assertEquals("02566668888", MyApplication.mSpInformation.getString("cbnumber", null));
        assertEquals("王五", ((TextView) CallBackActivity.shadow.findViewById(R.id.tv_callback_shadow)).getText().toString());
        assertEquals("13800138000", ((TextView) CallBackActivity.shadow.findViewById(R.id.tv_callback_shadow_number)).getText().toString());
        // OFFHOOK after RINGING sets the answer time, so IDLE then both logs the call and finishes
        // the screen.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(call.isFinishing());

        // Destroyed before querying, so any work the teardown triggers has run.
        controller.destroy();
        Cursor log = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        assertEquals(1, log.getCount());
        log.moveToFirst();
        assertEquals("13800138000", log.getString(log.getColumnIndex(CallLog.Calls.NUMBER)));
        assertEquals(CallLog.Calls.OUTGOING_TYPE, log.getInt(log.getColumnIndex(CallLog.Calls.TYPE)));
        log.close();
    }

    @Test
    public void hangUpEndsTheTask() {
        CallBackActivity call = dial("13800138000").get();
        waitFor(() -> account != null && "13800138000".equals(server.callee(account)));
        click(call, R.id.call_off);
        assertTrue(call.isFinishing());
        waitFor(() -> server.callee(account) == null);
    }

    @Test
    public void calledNumberFollowsAreaCodeAndCallerIdSettings() {
        // The test expects the area code "021" to turn "55501234" into "02155501234" and to leave
        // "02566668888" as it is. With sp_settings_ldxs off, "13800138000" is expected to go out
        // as "6613800138000".
        PreferenceUtil.setValue("sp_settings_bdqh", "021");
        dial("55501234");
        waitFor(() -> "02155501234".equals(server.callee(account)));
        dial("02566668888");
        waitFor(() -> "02566668888".equals(server.callee(account)));
        PreferenceUtil.setValue("sp_settings_ldxs", false);
        dial("13800138000");
        waitFor(() -> "6613800138000".equals(server.callee(account)));
    }

    @Test
    public void refusedCallbackShowsReasonAndHangsUp() {
        // With a zero balance the reply text is ret_5. The log is cleared so that only later
        // entries count; after 5 s of looper time a "Hang Up Fail" entry under MyApp must appear,
        // and the server keeps no callee.
        server.setBalance(account, "0");
        CallBackActivity call = dial("13800138000").get();
        waitFor(() -> text(call, R.id.call_state).equals(app.getString(R.string.call_back_api_ret_5)));
        ShadowLog.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> ShadowLog.getLogsForTag("MyApp").stream().anyMatch(l -> l.msg.equals("Hang Up Fail")));
        assertNull(server.callee(account));

        // With the balance restored, the 6-digit "123456" must be refused with ret_1.
        server.setBalance(account, "5.00");
        CallBackActivity bad = dial("123456").get();
        waitFor(() -> text(bad, R.id.call_state).equals(app.getString(R.string.call_back_api_ret_1)));
    }
}
