/*
 * Tests the ways into the app: the splash screen's silent login with a stored user, registration
 * and password reset by SMS code, login, and the branch that sends an account with no days left to
 * the pay screen. It also tests the web page screen, the daily log file and its upload, and the
 * local store of printed orders. Requests go to the server at server.baseUrl(), and the tests read
 * back the SMS codes, headers and uploads it records. Some tests point ApiConfig.BASE_URL or
 * app_packageName elsewhere to reach failure or SUPERAIDE paths. The prefs and db fields use the
 * same application, so what a screen saves can be read back through them.
 */
package com.pririto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pririto.activity.FFLoginActivity;
import com.pririto.activity.FFMainActivity;
import com.pririto.activity.FFPhoneVerificationActivity;
import com.pririto.activity.FFPhoneVerificationActivity2;
import com.pririto.activity.GzSplashActivity;
import com.pririto.activity.GzWebViewActivity;
import com.pririto.activity.MFPayActivity;
import com.pririto.api.ApiConfig;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.db.CommentDbHelper;
import com.pririto.model.FFUser;
import com.pririto.model.Order;
import com.pririto.model.result.UserData;
import com.pririto.server.BackendStub;
import com.pririto.utils.util.CommAppPrefUtils;
import com.pririto.utils.util.CryptUtil;
import com.pririto.utils.util.DateUtils;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.FileUtility;
import com.pririto.utils.util.JSONHelper;
import com.pririto.utils.util.JsonUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Way in, and the web page, log file and printed-order store. */
public class WayInTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the user preferences that the screens write, so the stored user, password and token
     * can be checked after each flow.
     */
    private final FFUserPrefUtils prefs = new FFUserPrefUtils(app);
    /**
     * Used both to seed orders as printed and to check what the app removes from the store.
     */
    private final CommentDbHelper<Order> db = new CommentDbHelper<>();

    /**
     * Builds an order that has only an id and the status "valid", which is enough for the store
     * tests and for seeding printed orders.
     */
    private static Order order(String id) {
        Order o = new Order();
        o.setOrderId(id);
        o.setStatus("valid");
        return o;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The verification screens' 60 s countdown runs on a Timer thread until the screen is destroyed. */
    private static void stopCountdown(Activity a) throws Exception {
        // stopTimer is declared on the screen class and is reached by reflection with
        // setAccessible. Without this call, the countdown thread keeps running after the test.
        Method m = a.getClass().getDeclaredMethod("stopTimer");
        m.setAccessible(true);
        m.invoke(a);
    }

    /**
     * Types the phone number, taps the code button and waits until the server has issued a code
     * for that number and the countdown shows 60. It returns that code so the caller can type it
     * in.
     */
    private String getSmsCode(Activity a, String phone) throws Exception {
        type(a, R.id.phone, phone);
        click(a, R.id.get_code_layout);
        waitFor("SMS code", () -> server.lastSmsCode(phone) != null);
        // The countdown reaching 60 shows that the screen itself accepted the code request, not
        // only that the server answered it.
        waitFor("countdown", () -> "60".equals(((TextView) a.findViewById(R.id.get_code_text)).getText().toString()));
        return server.lastSmsCode(phone);
    }

    /**
     * Asks the server, as user 10001, for the orders it has not yet printed, and returns the raw
     * JSON that the tests search for order ids.
     */
    private String notPrinted() throws Exception {
        final UserParam p = new UserParam();
        p.setUserId("10001");
        return call(l -> new UserApi(app).orderQueryNotPrint(p, l));
    }

    /** A new account has no paid days left. */
    private FFUser registerNewAccount(String phone, String pwd) throws Exception {
        // Registers through the API with no screen involved: first a request for a register code,
        // then registration with the md5 of the password and the code the server recorded for that
        // number.
        final UserParam code = new UserParam();
        code.setPhone(phone);
        code.setTarget("register");
        call(l -> new UserApi(app).registerGetcode(code, l));
        final UserParam reg = new UserParam();
        reg.setPhone(phone);
        reg.setPwd(CryptUtil.md5(pwd));
        reg.setVerifyCode(server.lastSmsCode(phone));
        // The user from the answer is returned without being stored, so callers save it themselves
        // when the app should see it.
        return ((UserData) JsonUtil.getMode(call(l -> new UserApi(app).registerPhone(reg, l)), UserData.class)).getData();
    }

    @Test
    public void startWithStoredUserLogsInSilentlyReportsPrintedOrdersAndOpensMain() throws Exception {
        loginDemo();
        // Order 1004 starts out in the server's not-printed list.
        assertTrue(notPrinted().contains("\"orderId\":\"1004\""));
        // The stored token is replaced, and the assertion below expects the splash screen's silent
        // login to overwrite it.
        prefs.savetoken("expired-token");
        // Two orders are stored locally as printed, and the splash screen is expected to report
        // them and empty the store.
        db.create(order("1004"));
        db.create(order("1005"));
        open(GzSplashActivity.class, null);
        waitFor("printed orders removed", () -> db.queryForAll(Order.class).isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitForStart(FFMainActivity.class);
        // The stored token changed, so a fresh login took place.
        assertNotEquals("expired-token", prefs.getUser().getToken());
        // After being reported, neither order is left in the server's not-printed list.
        String left = notPrinted();
        assertFalse(left.contains("\"orderId\":\"1004\""));
        assertFalse(left.contains("\"orderId\":\"1005\""));
    }

    @Test
    public void startWithStoredUserWhoseLoginIsRefusedStillGoesOn() throws Exception {
        loginDemo();
        // A wrong stored password makes the silent login fail, and the splash screen shows the
        // server's message and still goes on to the main screen.
        prefs.savePSW(CryptUtil.md5("changed1"));
        open(GzSplashActivity.class, null);
        waitFor("refused", () -> "密码错误".equals(toast()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitForStart(FFMainActivity.class);
    }

    @Test
    public void superaideStartWithExpiredStoredUserOpensPayScreen() throws Exception {
        // A newly registered account has no days left. Storing its name, md5 password and user
        // makes the splash screen log in as that account.
        FFUser user = registerNewAccount("13900000003", "expired1");
        prefs.saveName("13900000003");
        prefs.savePSW(CryptUtil.md5("expired1"));
        prefs.saveUser(user);
        // The package is switched before the splash screen opens, so its checks run as SUPERAIDE.
        ApiConfig.app_packageName = ApiConfig.SUPERAIDE;
        open(GzSplashActivity.class, null);
        // A non-empty token shows the silent login succeeded before the pay screen is awaited.
        waitFor("silent login", () -> !prefs.getUser().getToken().isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitForStart(MFPayActivity.class);
    }

    @Test
    public void splashKeepsStartupPageAndATapOpensItsLink() throws Exception {
        final File image = new File("/data/data/com.pririto/bg/splash.jpg");
        // The image is deleted first, so the wait below proves that this splash run wrote it.
        image.delete();
        open(GzSplashActivity.class, null);
        // The first splash run keeps the startup image and its link, and the second run shows them
        // and responds to the tap.
        waitFor("startup page kept", () -> image.length() > 0 && !new CommAppPrefUtils(app).getLinkUrl().isEmpty());
        GzSplashActivity next = open(GzSplashActivity.class, null);
        click(next, R.id.shanp);
        Intent web = waitForStart(GzWebViewActivity.class);
        assertEquals(server.baseUrl() + "page/promo", web.getStringExtra("url"));
        assertTrue(next.isFinishing());
        // Leaving the page goes on where the splash would have gone.
        GzWebViewActivity page = open(GzWebViewActivity.class, web);
        // Drains the intents started so far, so the next assertion sees only what the back key
        // starts.
        while (nextStarted() != null) {
        }
        // With no user stored, the back key leads to the login screen.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(FFLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        loginDemo();
        // After a login, the page's own back button leads to the main screen instead.
        open(GzWebViewActivity.class, web).main_back.performClick();
        assertEquals(FFMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void registerWithSmsCodeOpensMainAndBadInputSendsNothing() throws Exception {
        FFPhoneVerificationActivity a = open(FFPhoneVerificationActivity.class, null);
        // The request number is read before the invalid taps and is expected to have moved by
        // exactly one afterwards, so none of the three refusals sent a request.
        int before = nextRequestNumber();
        click(a, R.id.submit);
        assertEquals("请输入手机号码", toast());
        // Seven digits fail the format check, so the code button refuses before any request is
        // made.
        type(a, R.id.phone, "1390000");
        click(a, R.id.get_code_layout);
        assertEquals("手机格式不正确", toast());
        type(a, R.id.mess_code, "123456");
        type(a, R.id.password, "abcdefgh");
        click(a, R.id.submit);
        // Submitting with the short number is refused with a different message from the code
        // button's.
        assertEquals("手机号码格式不正确", toast());
        assertEquals("nothing sent", before + 1, nextRequestNumber());

        // A code request that fails leaves the button working.
        ApiConfig.BASE_URL = "http://127.0.0.1:1/merchant_app/";
        // BASE_URL now points at a local port the test expects to fail, so the code request ends
        // in the failure toast. The button must still send the next request.
        type(a, R.id.phone, "13900000001");
        click(a, R.id.get_code_layout);
        waitFor("request failed", () -> app.getString(R.string.resultcodecontent2).equals(toast()));
        // The server URL is restored before the real code request.
        ApiConfig.BASE_URL = server.baseUrl();
        type(a, R.id.mess_code, getSmsCode(a, "13900000001"));
        click(a, R.id.submit);
        waitForStart(FFMainActivity.class);
        stopCountdown(a);
        // The server gives the new account id 10002, and its md5 password and a token are stored.
        assertEquals("10002", prefs.getUser().getId());
        assertEquals(CryptUtil.md5("abcdefgh"), prefs.getPSW());
        assertFalse(prefs.getUser().getToken().isEmpty());
    }

    @Test
    public void resetPasswordThenLogInWithIt() throws Exception {
        final FFPhoneVerificationActivity2 a = open(FFPhoneVerificationActivity2.class, null);
        // A refused reset leaves the code button working.
        type(a, R.id.phone, "13800000000");
        // The server never sent this code, so the reset is refused.
        type(a, R.id.mess_code, "000000");
        type(a, R.id.password, "newpass99");
        click(a, R.id.submit);
        waitFor("refused", () -> "验证码无效".equals(toast()));
        // getSmsCode reuses the same screen, which proves the code button still works after the
        // refusal.
        type(a, R.id.mess_code, getSmsCode(a, "13800000000"));
        click(a, R.id.submit);
        waitFor("reset", a::isFinishing);
        stopCountdown(a);
        assertEquals("修改成功", toast());
        // Logging in with the new password shows the demo account's password was changed on the
        // server.
        FFLoginActivity login = open(FFLoginActivity.class, null);
        type(login, R.id.username, "13800000000");
        type(login, R.id.password, "newpass99");
        click(login, R.id.btn_login);
        waitForStart(FFMainActivity.class);
        assertEquals("10001", prefs.getUser().getId());
    }

    @Test
    public void logInOpensMainOrPayScreenWhenExpired() throws Exception {
        FFLoginActivity login = open(FFLoginActivity.class, null);
        type(login, R.id.username, "13800000000");
        type(login, R.id.password, "12345678");
        click(login, R.id.btn_login);
        waitForStart(FFMainActivity.class);
        // A positive getExpireDay is the case that leads to the main screen.
        assertTrue(prefs.getUser().getExpireDay() > 0);

        // A new account with no days left takes the other branch, to the pay screen.
        registerNewAccount("13900000002", "expired1");
        login = open(FFLoginActivity.class, null);
        type(login, R.id.username, "13900000002");
        type(login, R.id.password, "expired1");
        click(login, R.id.btn_login);
        waitForStart(MFPayActivity.class);
    }

    @Test
    public void logInRefusesEmptyFieldsAndShowsTheServersMessage() throws Exception {
        FFLoginActivity login = open(FFLoginActivity.class, null);
        int before = nextRequestNumber();
        click(login, R.id.btn_login);
        assertEquals("请输入手机号码", toast());
        type(login, R.id.username, "13800000000");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", toast());
        assertEquals("nothing sent", before + 1, nextRequestNumber());
        type(login, R.id.password, "wrongpass");
        click(login, R.id.btn_login);
        // The server's message is toasted and no user is stored, so the stored id reads as empty.
        waitFor("message", () -> "密码错误".equals(toast()));
        assertEquals("", prefs.getUser().getId());
    }

    @Test
    public void aRequestTheServerForbidsIsRetriedOnceThenFails() throws Exception {
        // Counts the requests the forbidding server receives.
        final AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back for the base URL, and a
        // backlog of 0 uses the system default.
        HttpServer forbidding = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        forbidding.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] body = "forbidden".getBytes(StandardCharsets.UTF_8);
            // Every request gets status 403 with a short body.
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        forbidding.start();
        try {
            ApiConfig.BASE_URL = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + forbidding.getAddress().getPort() + "/merchant_app/";
            FFLoginActivity login = open(FFLoginActivity.class, null);
            type(login, R.id.username, "13800000000");
            type(login, R.id.password, "12345678");
            click(login, R.id.btn_login);
            waitFor("failure shown", () -> app.getString(R.string.resultcodecontent1).equals(toast()));
            // Two hits mean the login request and exactly one retry after the 403, followed by the
            // failure toast.
            assertEquals(2, hits.get());
        } finally {
            // Stops the server whatever the outcome, without waiting for open exchanges.
            forbidding.stop(0);
        }
    }

    @Test
    public void tokenErrorFetchesNewTokenAndRequestsCarryUserHeaders() throws Exception {
        FFUser user = loginDemo();
        prefs.savetoken("stale");
        final UserParam p = new UserParam();
        String answer = call(l -> new UserApi(app).shopStatus(p, l));
        // With the stale token, the server answers with result code 3.
        assertEquals(3, JSONHelper.getResultCode(answer));
        // The result is ignored, and the call is made so that code 3 triggers the fetch of a new
        // token, which the next wait expects.
        JSONHelper.isSuccess(answer);
        waitFor("new token", () -> !"stale".equals(prefs.getUser().getToken()));
        assertNotEquals(user.getToken(), prefs.getUser().getToken());
        // With the new token, the same request succeeds.
        assertTrue(JSONHelper.isSuccess(call(l -> new UserApi(app).shopStatus(new UserParam(), l))));
        // The last request carried the user id, the current token and the device id as headers.
        assertEquals("10001", server.lastHeader("userId"));
        assertEquals(prefs.getUser().getToken(), server.lastHeader("token"));
        assertEquals(GuZhiApplication.getInstance().getDeviceId_2(), server.lastHeader("device_uid"));
    }

    @Test
    public void webPageFillsGznoSignsOnlyItsServersPagesAndSharesWithoutGzno() throws Exception {
        FFUser user = loginDemo();
        user.setGzno("G10001");
        prefs.saveUser(user);
        // The screen fills the {gzno} placeholder in the url from the stored user's gzno.
        Intent i = new Intent(app, GzWebViewActivity.class).putExtra("url", server.baseUrl() + "page/promo?gzno={gzno}");
        GzWebViewActivity a = open(GzWebViewActivity.class, i);
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertEquals(server.baseUrl() + "page/promo?gzno=G10001", shadowOf(web).getLastLoadedUrl());
        // local_obj is the JavaScript interface the page calls, and its setSign is reached by
        // reflection.
        Object page = shadowOf(web).getJavascriptInterface("local_obj");
        Method setSign = page.getClass().getDeclaredMethod("setSign", String.class);
        setSign.setAccessible(true);
        setSign.invoke(page, "{\"b\":\"2\",\"a\":\"1\"}");
        // The sign is worked out like this: {"b":"2","a":"1"} becomes a=1&b=2, with keys sorted,
        // then &key= and HTTP_KEY are appended, and the md5 of that string is returned to the page
        // through getSign2.
        String sign = CryptUtil.md5("a=1&b=2&key=" + ApiConfig.HTTP_KEY);
        waitFor("sign", () -> ("javascript:getSign2('" + sign + "')").equals(shadowOf(web).getLastLoadedUrl()));
        // Once another host's page is loaded, setSign loads nothing, so the last loaded url stays
        // that page.
        web.loadUrl("http://other.example/page");
        setSign.invoke(page, "{\"a\":\"1\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("http://other.example/page", shadowOf(web).getLastLoadedUrl());

        a.btn_more_menu.performClick();
        // The more menu starts a chooser, and its EXTRA_INTENT is the share intent.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the page link with the gzno value dropped, leaving the
        // trailing question mark.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + server.baseUrl() + "page/promo?"));
    }

    @Test
    public void logFileKeepsRequestsAndAnswersAndMainUploadsIt() throws Exception {
        loginDemo();
        String day = DateUtils.getStringDate5(new Date());
        // Today's log is named after getStringDate5 of the current date and kept in the app's
        // today path.
        File log = new File(GuZhiApplication.getInstance().getTodayPath(), day + ".log");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The log holds each request url with its query and, after four spaces, the answer.
        assertTrue(text.contains(server.baseUrl() + "v1/user/login.do?phone=13800000000"));
        assertTrue(text.contains("v1/user/login.do    {\"code\":0"));
        // A line written through FileUtility must reach the upload and end with CRLF.
        FileUtility.wirteToFile("printer event");
        ActivityController<FFMainActivity> main = Robolectric.buildActivity(FFMainActivity.class).setup();
        try {
            // Opening the main screen is what starts the log upload.
            waitFor("log upload", () -> !server.logUploads().isEmpty());
        } finally {
            main.pause().stop().destroy();
        }
        // Each recorded upload keeps the user id, the file name and the bytes that were sent.
        BackendStub.Upload up = server.logUploads().get(0);
        assertEquals("10001", up.userId);
        assertEquals(day + ".log", up.fileName);
        String sent = new String(up.bytes, StandardCharsets.UTF_8);
        assertTrue(sent.contains("v1/user/login.do    {\"code\":0"));
        assertTrue(sent.contains("printer event\r\n"));
        // A one-element array, so the anonymous handler can set the flag.
        final boolean[] failed = new boolean[1];
        // Uploading a file that does not exist ends in onFailure.
        new UserApi(app).logUpload(new File(log.getParent(), "missing.log"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                failed[0] = true;
            }
        });
        waitFor("a missing log fails", () -> failed[0]);
    }

    @Test
    public void printedOrderStoreCreatesListsUpdatesAndRemoves() {
        Order a = order("2001");
        // create returns 1 when it stores an order, and -1 for an orderId that is already present.
        assertEquals(1, db.create(a));
        assertEquals(1, db.create(order("2002")));
        assertEquals(-1, db.create(order("2001")));
        List<Order> all = db.queryForAll(Order.class);
        assertEquals(2, all.size());
        a.setStatus("invalid");
        // update finds the stored order from the object and returns 1 for the changed row.
        assertEquals(1, db.update(a));
        assertEquals("invalid", db.queryForEq(Order.class, "orderId", "2001").get(0).getStatus());
        ContentValues print = new ContentValues();
        print.put("print", "1");
        // Updates one column for the rows that match on orderId and returns the number of rows
        // changed.
        assertEquals(1, db.update(Order.class, print, "orderId", "2002"));
        assertEquals("1", db.queryForEq(Order.class, "orderId", "2002").get(0).getPrint());
        // remove returns 1, which leaves one order in the store.
        assertEquals(1, db.remove(a));
        assertEquals(1, db.queryForAll(Order.class).size());
        // A batch with a duplicate stores none of its orders and leaves the store writable.
        assertFalse(db.createAll(Arrays.asList(order("2003"), order("2002")), Order.class));
        assertTrue(db.queryForEq(Order.class, "orderId", "2003").isEmpty());
        assertEquals(1, db.create(order("2004")));
        // clearTable returns true and empties the table.
        assertTrue(db.clearTable(Order.class));
        assertTrue(db.queryForAll(Order.class).isEmpty());
    }
}
