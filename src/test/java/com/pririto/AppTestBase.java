package com.pririto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.pririto.api.ApiConfig;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.event.EventBus;
import com.pririto.http.VolleyListener;
import com.pririto.manager.SettingManager;
import com.pririto.model.result.UserData;
import com.pririto.server.BackendStub;
import com.pririto.utils.util.ActivityManager;
import com.pririto.utils.util.CryptUtil;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** Runs each test against a fresh backend stand-in on 127.0.0.1 and resets the app's process-wide state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendStub server;

    @Before
    public void startServer() throws Exception {
        server = BackendStub.start(0);
        ApiConfig.BASE_URL = server.baseUrl();
        ApiConfig.app_packageName = ApiConfig.ALL;
    }

    @After
    public void stopServer() throws Exception {
        GuZhiApplication.getInstance().mRequestQueue.stop();
        server.stop();
        setStatic(EventBus.class, "map", new HashMap<String, EventBus>());
        setStatic(ActivityManager.class, "instance", null);
        setStatic(SettingManager.class, "instance", null);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts an activity of the given class and returns its intent. */
    protected static Intent waitForStart(final Class<? extends Activity> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent i;
                while ((i = nextStarted()) != null) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Stores the demo merchant as FFLoginActivity does after a real v1/user/login.do answer. */
    protected void loginDemo() throws Exception {
        final String[] answer = new String[1];
        UserParam param = new UserParam();
        param.setPhone("13800000000");
        param.setPwd(CryptUtil.md5("12345678"));
        new UserApi(RuntimeEnvironment.getApplication()).login(param, new VolleyListener() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onSuccess(String response, String tag) {
                answer[0] = response;
            }

            @Override
            public void onFaile(VolleyError volleyError, String tag) {
                answer[0] = "";
            }
        });
        waitFor("login answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        FFUserPrefUtils prefs = new FFUserPrefUtils(RuntimeEnvironment.getApplication());
        prefs.saveName("13800000000");
        prefs.savePSW(CryptUtil.md5("12345678"));
        prefs.setIsLogin(true);
        prefs.saveUser(((UserData) JsonUtil.getMode(answer[0], UserData.class)).getData());
    }
}
