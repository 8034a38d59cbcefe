/*
 * Checks that launch() finishes the launching activity without starting any service and then shows
 * a login screen whose account, password, login, register and forgot views are all visible.
 */
package com.bridelix.yixu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.bridelix.yixu.app.LoginActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void loggedOutLauncherOpensLoginScreen() {
        assertTrue(launch().isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
        LoginActivity login = next(LoginActivity.class);
        for (int id : new int[]{R.id.et_account, R.id.et_password, R.id.btn_login, R.id.btn_register, R.id.tv_forgot}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
    }
}
