/*
 * Drives account flows end to end against the shared ApiServer: registering then logging in,
 * refused logins and registrations, password reset, the balance screen and a password change. Each
 * test takes a fresh number from newAccount so accounts never collide on the server, which lives
 * for the whole run. Screens are reached through the AppTest helpers, and next() asserts which
 * activity was started at each step.
 */
package com.bridelix.yixu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridelix.yixu.app.LoginActivity;
import com.bridelix.yixu.app.MainTabActivity;
import com.bridelix.yixu.app.activity.more.BalanceActivity;
import com.bridelix.yixu.app.activity.more.ChangePasswordActivity;
import com.bridelix.yixu.app.activity.more.MoreOptActivity;
import com.bridelix.yixu.app.activity.more.SettingsActivity;
import com.bridelix.yixu.app.activity.register.ForgotPwdActivity;
import com.bridelix.yixu.app.activity.register.RegisterActivity;
import com.bridelix.yixu.app.util.FileUtil;
import com.bridelix.yixu.app.util.XmlUtil;
import com.bridelix.yixu.application.MyApplication;

import java.time.LocalDate;

import org.junit.Test;

public class AccountTest extends AppTest {

    /**
     * The test expects launching MainTabActivity with no logged-in user to start LoginActivity
     * next.
     */
    private LoginActivity loginScreen() {
        launch();
        return next(LoginActivity.class);
    }

    private void tryLogin(LoginActivity login, String account, String password) {
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
    }

    @Test
    public void registerThenLogIn() {
        String account = newAccount();
        click(loginScreen(), R.id.btn_register);
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.et_account, account);
        type(register, R.id.et_password, "secret");
        click(register, R.id.btn_register);
        // The reply comes back asynchronously, so the test polls for the success toast and does
        // not check it at once.
        waitForToast(R.string.register_api_ret_0);

        tryLogin(next(LoginActivity.class), account, "secret");
        next(MainTabActivity.class);
        // The raw login reply is saved as "file_login". The preferences must match it: Ret "0",
        // the login flag set, AcctName copied from the reply, and BindTel equal to the typed
        // number.
        String reply = FileUtil.read(app, "file_login");
        assertEquals("0", XmlUtil.parserFilterXML(reply, "Ret"));
        assertTrue(MyApplication.mSpInformation.getBoolean("sp_login_state", false));
        assertEquals(XmlUtil.parserFilterXML(reply, "AcctName"), MyApplication.mSpInformation.getString("AcctName", null));
        assertEquals(account, MyApplication.mSpInformation.getString("BindTel", null));
    }

    @Test
    public void refusedLoginAndRegister() {
        String account = newAccount();
        // The account is opened with a direct request, so only the login and register screens
        // under test touch the app.
        post(com.bridelix.yixu.app.util.consts.Net.USERREGISTER, "regnum", account, "regpwd", "secret");
        LoginActivity login = loginScreen();
        // The test expects a wrong password to give login_api_ret_2 and an unknown number to give
        // login_api_ret_1, both after a server round trip.
        tryLogin(login, account, "wrong");
        waitForToast(R.string.login_api_ret_2);
        tryLogin(login, newAccount(), "secret");
        waitForToast(R.string.login_api_ret_1);
        // An empty password is rejected before any request, so the toast is read at once without
        // waiting and the login screen stays open.
        tryLogin(login, account, "");
        assertEquals(app.getString(R.string.login_empty_params), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());

        // Registering a number that already exists must yield register_api_ret_1.
        click(login, R.id.btn_register);
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.et_account, account);
        type(register, R.id.et_password, "other");
        click(register, R.id.btn_register);
        waitForToast(R.string.register_api_ret_1);
    }

    @Test
    public void forgotPasswordSendsSms() {
        String account = newAccount();
        post(com.bridelix.yixu.app.util.consts.Net.USERREGISTER, "regnum", account, "regpwd", "secret");
        click(loginScreen(), R.id.tv_forgot);
        ForgotPwdActivity forgot = next(ForgotPwdActivity.class);
        // An unknown number gives forgot_pwd_api_ret_1 and the screen stays. A registered one
        // gives ret_0, and the app then returns to the login screen.
        type(forgot, R.id.et_account, newAccount());
        click(forgot, R.id.btn_confirm);
        waitForToast(R.string.forgot_pwd_api_ret_1);
        type(forgot, R.id.et_account, account);
        click(forgot, R.id.btn_confirm);
        waitForToast(R.string.forgot_pwd_api_ret_0);
        next(LoginActivity.class);
    }

    @Test
    public void balanceShowsAccount() {
        MainTabActivity main = login(newAccount());
        click(main, R.id.tab_03);
        click(main, R.id.home_balance);
        BalanceActivity balance = next(BalanceActivity.class);
        // The fields fill in only after the balance reply, so the test waits on the expiry text
        // before reading the rest. For a new account it expects 10.00 yuan, 100 minutes and an
        // expiry 365 days from today.
        waitFor(() -> !text(balance, R.id.tv_balance_expiry).isEmpty());
        assertEquals("￥10.00", text(balance, R.id.tv_balance_money_main));
        assertEquals("10.00元", text(balance, R.id.tv_balance_money));
        assertEquals("100分钟", text(balance, R.id.tv_balance_time));
        assertEquals(LocalDate.now().plusDays(365).toString(), text(balance, R.id.tv_balance_expiry));
    }

    @Test
    public void changePassword() {
        String account = newAccount();
        MainTabActivity main = login(account);
        click(main, R.id.tab_03);
        click(main, R.id.home_more);
        click(next(MoreOptActivity.class), R.id.more_03);
        click(next(SettingsActivity.class), R.id.setting_05);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);

        // A new password that differs from its confirmation is caught locally, so tips04 shows at
        // once with no wait.
        type(change, R.id.et_old_password, "wrong");
        type(change, R.id.et_set_password, "new1");
        type(change, R.id.et_confirm_password, "new2");
        click(change, R.id.btn_confirm);
        assertEquals(app.getString(R.string.change_password_tips04), text(change, R.id.tv_error));
        // Once the two new passwords match, the wrong old password goes to the server, so the test
        // polls for change_password_error01.
        type(change, R.id.et_confirm_password, "new1");
        click(change, R.id.btn_confirm);
        waitFor(() -> text(change, R.id.tv_error).equals(app.getString(R.string.change_password_error01)));

        // "pw" + account is the password that login() registered. Success returns to the login
        // screen and stores new1 on the server; after that the old password gets login_api_ret_2
        // and new1 logs in.
        type(change, R.id.et_old_password, "pw" + account);
        click(change, R.id.btn_confirm);
        LoginActivity login = next(LoginActivity.class);
        assertEquals("new1", server.password(account));
        tryLogin(login, account, "pw" + account);
        waitForToast(R.string.login_api_ret_2);
        tryLogin(login, account, "new1");
        next(MainTabActivity.class);
    }
}
