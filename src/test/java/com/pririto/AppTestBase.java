package com.pririto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.VolleyError;
import com.pririto.activity.FFMainActivity;
import com.pririto.api.ApiConfig;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.event.EventBus;
import com.pririto.http.VolleyListener;
import com.pririto.manager.SettingManager;
import com.pririto.model.FFUser;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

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
        waitFor(what, 10, condition);
    }

    protected static void waitFor(String what, int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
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

    /** Stores the demo merchant as FFLoginActivity does after a real v1/user/login.do answer. */
    protected static FFUser loginDemo() throws Exception {
        return login("13800000000", "12345678");
    }

    /** Registers a new merchant (no shops, no paid days) with the app's own requests, then logs it in. */
    protected FFUser registerNew(String phone, String pwd) throws Exception {
        UserApi api = new UserApi(RuntimeEnvironment.getApplication());
        UserParam code = new UserParam();
        code.setPhone(phone);
        code.setTarget("register");
        call(l -> api.registerGetcode(code, l));
        UserParam reg = new UserParam();
        reg.setPhone(phone);
        reg.setPwd(CryptUtil.md5(pwd));
        reg.setVerifyCode(server.lastSmsCode(phone));
        call(l -> api.registerPhone(reg, l));
        return login(phone, pwd);
    }

    protected static FFUser login(String phone, String pwd) throws Exception {
        UserParam p = new UserParam();
        p.setPhone(phone);
        p.setPwd(CryptUtil.md5(pwd));
        FFUser user = ((UserData) JsonUtil.getMode(call(l -> new UserApi(RuntimeEnvironment.getApplication()).login(p, l)), UserData.class)).getData();
        FFUserPrefUtils prefs = new FFUserPrefUtils(RuntimeEnvironment.getApplication());
        prefs.saveName(phone);
        prefs.savePSW(CryptUtil.md5(pwd));
        prefs.setIsLogin(true);
        prefs.saveUser(user);
        return user;
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Volley numbers each request it queues; asking takes a number too. */
    protected static int nextRequestNumber() {
        return GuZhiApplication.getInstance().mRequestQueue.getSequenceNumber();
    }

    /** Runs one API call of the app and waits for its answer (or the error's text). */
    protected static String call(Consumer<VolleyListener> api) throws Exception {
        final String[] answer = new String[1];
        api.accept(new VolleyListener() {
            public void onStart(String tag) {
            }

            public void onSuccess(String response, String tag) {
                answer[0] = response;
            }

            public void onFaile(VolleyError error, String tag) {
                answer[0] = String.valueOf(error);
            }
        });
        waitFor("answer", () -> answer[0] != null);
        return answer[0];
    }

    /** Sets a platform's accept mode at the stand-in through v1/shop/order/conf.do. */
    protected static void setOrderAuto(String shopType, int orderAuto) throws Exception {
        final UserParam p = new UserParam();
        p.setUserId("10001");
        p.setParam("[{\"shop_type\":\"" + shopType + "\",\"orderAuto\":" + orderAuto + "}]");
        call(l -> new UserApi(RuntimeEnvironment.getApplication()).shopOrderConf(p, l));
    }

    /** Raw ids of the sounds played, in the order each play started. */
    protected final List<Integer> played = new ArrayList<>();
    /** The players that played them, each once. */
    protected final List<MediaPlayer> players = new ArrayList<>();

    /** Every sound the app plays lasts one second of the main looper's clock. */
    @Before
    public void recordSounds() {
        final Set<String> seen = new HashSet<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
            info.scheduleEventAtOffset(1, (mp, smp) -> { // the shadow may run it twice per play
                if (seen.add(System.identityHashCode(mp) + "@" + SystemClock.uptimeMillis())) {
                    played.add(smp.getSourceResId());
                }
                if (!players.contains(mp)) {
                    players.add(mp);
                }
            });
            return info;
        });
    }

    /** Sends one of FFMainActivity's timer messages (HANDLE_...) to its handler. */
    protected static void tick(FFMainActivity main, int what) throws Exception {
        Field f = FFMainActivity.class.getDeclaredField("handler");
        f.setAccessible(true);
        ((Handler) f.get(main)).sendEmptyMessage(what);
    }
}
