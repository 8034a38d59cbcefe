/*
 * Base class for the Robolectric tests. A single ApiServer starts when the class loads, and its
 * address goes into the "yixu.server" system property before any test method runs. Before each
 * test it registers PhoneProvider for the call-log and contacts authorities and resets app statics
 * that would otherwise carry over between tests. Tests drive screens with click and type. next()
 * takes the next started-activity intent, checks its target and builds that activity through
 * resume. waitFor pumps the main looper until a condition holds.
 */
package com.bridelix.yixu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.bridelix.yixu.app.LoginActivity;
import com.bridelix.yixu.app.MainTabActivity;
import com.bridelix.yixu.app.util.consts.Net;
import com.bridelix.yixu.stub.ApiServer;
import com.github.kevinsawicki.http.HttpRequest;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 测试基类：本机替身服务、手机内容提供者，从入口启动 App。 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so all test classes in the run share one server and its accounts. The port is read
     * back from server.port() rather than assumed.
     */
    static final ApiServer server;
    /**
     * Shared counter, so newAccount never repeats within a run: the first call gives
     * "13900000001", the second "13900000002".
     */
    private static int seq = 0;

    static {
        try {
            server = ApiServer.start(0);
        } catch (Exception e) {
            // A start failure aborts class loading, and every subclass then fails to initialise.
            throw new IllegalStateException(e);
        }
        System.setProperty("yixu.server", "127.0.0.1:" + server.port());
    }

    Application app;

    /** 最近一个由 next 创建的界面，测试可按宿主的方式结束它 */
    ActivityController<?> started;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both authorities map to the same provider class, so contacts from addContact and
        // call-log rows end up in PhoneProvider.
        Robolectric.setupContentProvider(PhoneProvider.class, "call_log");
        Robolectric.setupContentProvider(PhoneProvider.class, "com.android.contacts");
        // 应用的静态状态在测试之间保留，恢复初值
        setStatic(Class.forName("com.bridelix.yixu.app.fragment.DialFragment"), "mBuffer", new StringBuffer());
        // The fields are private, so setStatic opens them by reflection. It works only on static
        // fields, since it sets them with a null target.
        setStatic(MainTabActivity.class, "REG_STATE", 0);
        setStatic(Class.forName("com.bridelix.yixu.app.PhoneService"), "sInstance", null);
        MainTabActivity.state = true;
        MainTabActivity.n2nMap.clear();
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static String newAccount() {
        return String.format("139%08d", ++seq);
    }

    /** 按 App 的协议直接向替身服务发请求 */
    static String post(String url, String... kv) {
        // kv holds key/value pairs in turn; an odd count throws on the last key. For example
        // ("regnum", n, "regpwd", "secret") becomes {regnum=n, regpwd=secret}, and with encode
        // true HttpRequest adds them to the URL as an encoded query.
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        return HttpRequest.post(url, params, true).body();
    }

    static void waitFor(BooleanSupplier done) {
        // Up to 500 rounds of idling and then checking, with a 20 ms real sleep between rounds so
        // background threads such as HTTP calls can move forward. That gives at least about 10 s
        // before timing out.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("等待超时");
    }

    void waitForToast(int resId) {
        String text = app.getString(resId);
        // Only the latest toast counts, so a match that a later toast replaces will not satisfy
        // it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 取下一个被启动的界面并按宿主的方式创建它 */
    <T extends Activity> T next(Class<T> cls) {
        // startActivity may come after async work, so it waits for an intent.
        // getNextStartedActivity consumes it, and each started screen can be taken only once.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() runs the lifecycle through resume. The controller is kept in started so tests
        // can later pause, stop or destroy that screen.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started = controller;
        return controller.get();
    }

    /** 从桌面入口启动 */
    Activity launch() {
        // Uses the package's launcher intent, as a home-screen tap would. The controller is not
        // stored in started.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick returns false when no click listener is set, so this also proves the view
        // handles clicks. A missing id fails with a NullPointerException. Idling afterwards runs
        // work the click posted.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly with no key events, so only listeners on text changes see it.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 在替身服务上开户，再从入口经登录界面登录，回到主界面 */
    MainTabActivity login(String account) {
        // The password is "pw" + account, which changePassword relies on when it enters the old
        // password.
        post(Net.USERREGISTER, "regnum", account, "regpwd", "pw" + account);
        launch();
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, "pw" + account);
        click(login, R.id.btn_login);
        return next(MainTabActivity.class);
    }

    /**
     * Raw column names are used. Two calls with the same id give one contact with two numbers, and
     * lookup is "key" + id.
     */
    void addContact(String id, String name, String number) {
        ContentValues cv = new ContentValues();
        cv.put("contact_id", id);
        cv.put("display_name", name);
        cv.put("data1", number);
        cv.put("lookup", "key" + id);
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cv);
    }
}
