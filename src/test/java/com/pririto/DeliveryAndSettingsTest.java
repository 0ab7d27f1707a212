/*
 * Drives FFMainActivity and the setting screens under Robolectric by tapping views, then polls
 * with waitFor until both the screen and the server object show the expected state. Most tests log
 * in with the inherited helpers and open the main activity on one tab through openMain, which
 * keeps the controller in main so closeMain can tear it down after each test. The recursive find
 * helper locates views by class and label. dialogClick and pick work on whichever dialog was shown
 * last. badge reads the counter TextView that a tab or channel view keeps as its tag. Checks
 * combine toasts, visibility and text with server records read back through findCourier,
 * logUploads or the app's own UserApi calls.
 */
package com.pririto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pririto.activity.FFLoginActivity;
import com.pririto.activity.FFMainActivity;
import com.pririto.activity.GzSplashActivity;
import com.pririto.activity.GzWebViewActivity;
import com.pririto.activity.MFAddBluetoothActivity;
import com.pririto.activity.MFAutoSendSettingActivity;
import com.pririto.activity.MFBaiduSettingActivity;
import com.pririto.activity.MFDaDaSettingActivity;
import com.pririto.activity.MFFeieSettingActivity;
import com.pririto.activity.MFPlatSettingActivity;
import com.pririto.activity.MFVoiceSettingActivity;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.manager.SettingManager;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.MFDevicePrefUtils;
import com.pririto.model.TopicChannel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/** The Delivery and Me tabs, log out and the settings screens, against the backend stand-in. */
public class DeliveryAndSettingsTest extends AppTestBase {
    /**
     * Controller of the main activity opened by openMain; it stays null in tests that only open
     * setting screens.
     */
    private ActivityController<FFMainActivity> main;

    @After
    public void closeMain() {
        // The voice, binding-form and dispatch tests never call openMain, so the teardown must
        // skip a null controller.
        if (main != null) {
            // Walks the activity back through pause and stop before destroy, in lifecycle order.
            main.pause().stop().destroy();
        }
    }

    /**
     * setup() runs create, start and resume; the tab is then clicked and the looper idled so the
     * tab's fragment is attached before callers look it up by tag.
     */
    private FFMainActivity openMain(int tab) throws Exception {
        main = Robolectric.buildActivity(FFMainActivity.class).setup();
        main.get().findViewById(tab).performClick();
        idle();
        return main.get();
    }

    /**
     * Runs the tasks already queued on the main looper, so work posted by a click has happened
     * before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root of the class with the text (any text when null). */
    private static <T extends View> T find(View root, Class<T> cls, String text) {
        // The text is compared only after a cast to TextView, so a non-null text needs cls to be
        // TextView or a subclass; wheel passes null with ListView and never reaches the cast.
        if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return cls.cast(root);
        }
        // Searches depth first in child index order and returns the first match, or null when
        // nothing matches; a missing label then fails as a NullPointerException at the caller's
        // performClick.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), cls, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Two quick taps on a save button send one request. */
    private static void tapTwiceSendsOnce(View save) {
        // The counter read after both taps must exceed the one read before by exactly two: 7
        // before means 9 after. Any extra request would break the equality.
        int before = nextRequestNumber();
        // Both taps are made back to back with no idling, so the second lands before anything
        // posted by the first can run.
        save.performClick();
        save.performClick();
        assertEquals("one save sent", before + 2, nextRequestNumber());
    }

    /** Clicks the button with the text in the latest dialog. */
    private static void dialogClick(String text) {
        // getLatestDialog returns the dialog shown most recently, so this must be called right
        // after the action that opens the dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        find(d.getWindow().getDecorView(), TextView.class, text).performClick();
        // Idling lets work posted by the button's handler run before the caller checks the result.
        idle();
    }

    /** Picks a row in the latest picker and confirms it. */
    private static void pick(int row) {
        // Rows are zero-based and passed as both position and id with no item view: pick(3)
        // selects the fourth row. The picker is then confirmed with the "确定" button.
        wheel().performItemClick(null, row, row);
        dialogClick("确定");
    }

    private static RecyclerView list(FFMainActivity a, String channel) {
        // Each child of the "配送" fragment carries its TopicChannel under the "channel" argument.
        // Null is returned while no child has the title yet, which loaded() treats as not ready.
        Fragment tab = a.getSupportFragmentManager().findFragmentByTag("配送");
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (((TopicChannel) f.getArguments().getSerializable("channel")).getTitle().equals(channel)) {
                return (RecyclerView) f.getView().findViewById(R.id.recyclerview);
            }
        }
        return null;
    }

    private static View row(RecyclerView list, int pos) {
        // findViewHolderForAdapterPosition returns null for rows that have not been laid out, so
        // pending layout work is run first.
        idle();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static View channelTab(FFMainActivity a, String title) {
        // Channel labels sit in the channel_tabs strip of the "配送" fragment and are matched by
        // their exact text.
        View tabs = a.getSupportFragmentManager().findFragmentByTag("配送").getView().findViewById(R.id.channel_tabs);
        return find(tabs, TextView.class, title);
    }

    /**
     * The target view keeps its badge TextView as its tag. The text is returned whether or not the
     * badge is visible, so an emptied channel reads "0" here, where OrdersTest's badge gives "".
     */
    private static String badge(View target) {
        return ((TextView) target.getTag()).getText().toString();
    }

    @Test
    public void deliveryTabListsChannelsAndCancelsWithReason() throws Exception {
        loginDemo();
        final FFMainActivity a = openMain(R.id.tab_three);
        loaded(a);
        // Before the cancel, the "待接单" channel badge counts its single order.
        assertEquals("1", badge(channelTab(a, "待接单")));
        final RecyclerView waiting = list(a, "待接单");
        View r = row(waiting, 0);
        assertEquals("钱先生", text(r, R.id.consigness));
        // Cancelling takes three steps: the row's "取消订单" button, a confirmation, then the reason
        // picker. The reason chosen at row 3 must end up in statusMsg after the "商家取消：" prefix.
        find(r, TextView.class, "取消订单").performClick();
        dialogClick("确定");
        pick(3);
        waitFor("courier order cancelled", () -> "5".equals(server.findCourier("5001").get("status").getAsString()));
        assertEquals("商家取消：顾客取消订单", server.findCourier("5001").get("statusMsg").getAsString());
        // loaded() required the tab badge to read 2, one order each from "待接单" and "订单异常". With
        // the waiting order gone it must drop to 1, while the channel badge drops to 0.
        waitFor("row gone and badge recounted", () -> waiting.getAdapter().getItemCount() == 0
                && "1".equals(badge(a.findViewById(R.id.peisong_unread))));
        assertEquals("0", badge(channelTab(a, "待接单")));
    }

    @Test
    public void deliveryTabTipsAndResends() throws Exception {
        loginDemo();
        final FFMainActivity a = openMain(R.id.tab_three);
        loaded(a);
        final View r = row(list(a, "订单异常"), 0);
        // jia_money starts at "0", as it reads again after the tip. Two jia taps and one jian tap
        // move it 0 → 1 → 2 → 1, so it shows "1.0".
        r.findViewById(R.id.jia).performClick();
        r.findViewById(R.id.jia).performClick();
        r.findViewById(R.id.jian).performClick();
        assertEquals("1.0", text(r, R.id.jia_money));
        find(r, TextView.class, "增加小费").performClick();
        // The tip request is judged by courier 5004's currentTip on the server and by the success
        // toast together.
        waitFor("tip added", () -> "3.0".equals(server.findCourier("5004").get("currentTip").getAsString())
                && "增加小费成功".equals(ShadowToast.getTextOfLatestToast()));
        // The row is fetched again because the list is rebound after the tip, and the first view
        // may no longer show order 5004.
        final View again = row(list(a, "订单异常"), 0);
        assertEquals("已支付3.0元", text(again, R.id.totalPrice));
        assertEquals("0", text(again, R.id.jia_money));
        find(again, TextView.class, "增加小费").performClick();
        waitFor("no second tip", () -> "请先增加小费金额".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3.0", server.findCourier("5004").get("currentTip").getAsString());
        final RecyclerView cancelled = list(a, "已取消");
        // Resending from "已取消" also needs a confirmation. Success means courier 5005's status
        // changes and the row leaves the cancelled list.
        find(row(cancelled, 0), TextView.class, "重新发单").performClick();
        dialogClick("确定");
        waitFor("sent again", () -> "1".equals(server.findCourier("5005").get("status").getAsString())
                && cancelled.getAdapter().getItemCount() == 0);
    }

    @Test
    public void meTabShowsShopAndOpensEverySetting() throws Exception {
        loginDemo();
        final FFMainActivity a = openMain(R.id.tab_four);
        // dada_auth_img is the signal that the shop data arrived; the other three marks are then
        // checked without waiting.
        waitFor("shop shown", () -> a.findViewById(R.id.dada_auth_img).getVisibility() == View.VISIBLE);
        for (int id : new int[]{R.id.mt_auth_img, R.id.ele_auth_img, R.id.bd_auth_img}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        assertEquals("演示餐厅", text(a.getWindow().getDecorView(), R.id.business_name));
        assertEquals("演示路 1 号", text(a.getWindow().getDecorView(), R.id.address));
        // entries and screens are paired by index, not by name: plat_setting must open
        // MFAutoSendSettingActivity and auto_send_setting must open MFPlatSettingActivity.
        int[] entries = {R.id.print_setting, R.id.plat_setting, R.id.auto_send_setting, R.id.voice_setting, R.id.feie_setting,
                R.id.dada_chongzhi};
        Class<?>[] screens = {MFAddBluetoothActivity.class, MFAutoSendSettingActivity.class, MFPlatSettingActivity.class,
                MFVoiceSettingActivity.class, MFFeieSettingActivity.class, GzWebViewActivity.class};
        for (int i = 0; i < entries.length; i++) {
            a.findViewById(entries[i]).performClick();
            // Each tap starts exactly one activity, and nextStarted takes its intent so the next
            // pair checks a fresh one.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        a.findViewById(R.id.text_print).performClick();
        // With no printer connected, the test print only shows a toast.
        assertEquals("打印机未连接", ShadowToast.getTextOfLatestToast());
        // The upload counter is read before the tap, so exactly one new upload is expected after
        // the confirmation.
        final int uploads = server.logUploads().size();
        a.findViewById(R.id.upload_log).performClick();
        dialogClick("确定");
        waitFor("log uploaded", () -> server.logUploads().size() == uploads + 1 && "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // With no log folder for today there is nothing to send, and the tab says so.
        File today = new File(GuZhiApplication.getInstance().getTodayPath());
        // A directory must be emptied before File.delete can remove it, so the day's files are
        // deleted first.
        for (File f : today.listFiles()) {
            f.delete();
        }
        today.delete();
        a.findViewById(R.id.upload_log).performClick();
        dialogClick("确定");
        // The failure toast is checked without waiting, so when no log folder exists the tap
        // reports the failure without waiting for the server.
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newMerchantBindsMeituanBaiduAndDadaFromMeTab() throws Exception {
        registerNew("13900000099", "12345678");
        final FFMainActivity a = openMain(R.id.tab_four);
        // A freshly registered merchant has no mt binding yet, so its mark is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.mt_auth_img).getVisibility());
        final Intent[] web = new Intent[1];
        waitFor("authorisation page opened (a tap while the tab loads is ignored)", () -> {
            // Each poll drains every started intent and keeps the last one. It taps mt_auth again
            // only while none has appeared.
            for (Intent i; (i = nextStarted()) != null; ) {
                web[0] = i;
            }
            if (web[0] == null) {
                a.findViewById(R.id.mt_auth).performClick();
            }
            return web[0] != null;
        });
        assertEquals(GzWebViewActivity.class.getName(), web[0].getComponent().getClassName());
        String url = web[0].getStringExtra("url");
        // The test requests the authorisation URL itself instead of running the web view, and the
        // server must answer 200.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        // The pause/resume cycle is what the test relies on to make the tab read the binding again
        // and show mt_auth_img.
        main.pause().resume();
        waitFor("meituan bound", () -> a.findViewById(R.id.mt_auth_img).getVisibility() == View.VISIBLE);

        a.findViewById(R.id.bd_auth).performClick();
        // waitForStart returns the intent the tap started, and open builds the screen from that
        // intent.
        MFBaiduSettingActivity bd = open(MFBaiduSettingActivity.class, waitForStart(MFBaiduSettingActivity.class));
        fill(bd, R.id.username, "30001");
        fill(bd, R.id.source, "merchant");
        bd.findViewById(R.id.save).performClick();
        waitFor("baidu screen closed", bd::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        final UserParam p = new UserParam();
        // The API query is made as the registered user, whose id comes from the stored
        // preferences.
        p.setUserId("" + new FFUserPrefUtils(a).getUser().getId());
        String shops = call(l -> new UserApi(a).shopStatus(p, l));
        // The number typed into the username field must come back as shopId, and the source
        // field's text as source.
        assertTrue(shops, shops.contains("\"shopId\":30001") && shops.contains("\"source\":\"merchant\""));

        a.findViewById(R.id.dada_bind).performClick();
        MFDaDaSettingActivity dd = open(MFDaDaSettingActivity.class, waitForStart(MFDaDaSettingActivity.class));
        fill(dd, R.id.username, "73001");
        fill(dd, R.id.password, "11047001");
        dd.findViewById(R.id.save).performClick();
        waitFor("dada screen closed", dd::isFinishing);
        // A second resume is needed for both new bindings to show on the tab.
        main.pause().resume();
        waitFor("baidu and dada bound", () -> a.findViewById(R.id.bd_auth_img).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.dada_auth_img).getVisibility() == View.VISIBLE);
    }

    @Test
    public void bindingFormsToastEmptyFields() throws Exception {
        loginDemo();
        // Each row gives the screen class, a field id, the toast for a wholly empty form and the
        // toast once only username is filled.
        Object[][] forms = {{MFFeieSettingActivity.class, R.id.password, "请输入编码", "请输入秘钥"},
                {MFBaiduSettingActivity.class, R.id.source, "请输入商店ID", "请输入应用来源"},
                {MFDaDaSettingActivity.class, R.id.password, "请输入商店ID", "请输入门店编码"}};
        for (Object[] f : forms) {
            @SuppressWarnings("unchecked")
            Activity s = open((Class<Activity>) f[0], null);
            s.findViewById(R.id.save).performClick();
            assertEquals(f[2], ShadowToast.getTextOfLatestToast());
            fill(s, R.id.username, "1");
            s.findViewById(R.id.save).performClick();
            assertEquals(f[3], ShadowToast.getTextOfLatestToast());
            // Idling first makes sure no queued finish() is pending when the test checks that an
            // invalid form keeps the screen open.
            idle();
            assertFalse(s.isFinishing());
        }
    }

    @Test
    public void logOutClearsUserAndShowsLogin() throws Exception {
        loginDemo();
        FFMainActivity a = openMain(R.id.tab_four);
        a.findViewById(R.id.login_out).performClick();
        dialogClick("确定");
        // After logout, the stored user's id reads as an empty string.
        assertEquals("", new FFUserPrefUtils(a).getUser().getId());
        assertTrue(a.isFinishing());
        waitForStart(FFLoginActivity.class);
        // The splash screen opened after logout must route to login too. Two seconds of looper
        // time are advanced so its delayed work runs.
        open(GzSplashActivity.class, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitForStart(FFLoginActivity.class);
    }

    @Test
    public void platformSettingsShowStoredValuesAndSaveChoice() throws Exception {
        loginDemo();
        final FFMainActivity a = openMain(R.id.tab_first);
        // Before any change, the handle tab shows mt as "本地手动接单".
        waitFor("handle tab status", () -> "本地手动接单".equals(text(a.getWindow().getDecorView(), R.id.mt_orderAuto_text)));
        final MFAutoSendSettingActivity s = open(MFAutoSendSettingActivity.class, null);
        View v = s.getWindow().getDecorView();
        assertEquals("手动接单", text(v, R.id.mt_orderAuto_text));
        assertEquals("达达自动发单", text(v, R.id.mt_deliverType_text));
        assertEquals("达达手动发单", text(v, R.id.ele_deliverType_text));
        assertEquals("营业中", text(v, R.id.mt_isOpen_text));
        assertEquals("休息中", text(v, R.id.bd_isOpen_text));
        s.findViewById(R.id.mt_orderAuto).performClick();
        // With no Feie device bound, the accept-mode picker has two rows;
        // feieBindingShowsSuccessThenRefusal expects three after a bind.
        assertEquals(2, wheel().getCount());
        pick(1);
        assertEquals("自动接单", text(v, R.id.mt_orderAuto_text));
        // Leaving with an unsaved change shows a toast and keeps the screen open.
        s.findViewById(R.id.main_back).performClick();
        assertEquals("状态已更改,请保存", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        // right_layout is this screen's save button.
        tapTwiceSendsOnce(s.findViewById(R.id.right_layout));
        waitFor("saved and handle tab refreshed", () -> s.isFinishing()
                && "本地自动接单".equals(text(a.getWindow().getDecorView(), R.id.mt_orderAuto_text)));
    }

    @Test
    public void dispatchSettingsCheckEachGroupThenSave() throws Exception {
        loginDemo();
        final MFPlatSettingActivity s = open(MFPlatSettingActivity.class, null);
        // other_km_minute reading "60" marks the stored settings as loaded; until then the fields
        // hold no server values.
        waitFor("settings loaded", () -> "60".equals(text(s.getWindow().getDecorView(), R.id.other_km_minute)));
        assertEquals("120", text(s.getWindow().getDecorView(), R.id.delay_sec));
        int[] fields = {R.id.normal_sec, R.id.fixed_minute, R.id.one_km_minute};
        String[] toasts = {"基本条件设置有部分参数未填写，请填写完整", "小费增加设置有部分参数未填写，请填写完整", "预定单发单设置有部分参数未填写，请填写完整"};
        for (int i = 0; i < fields.length; i++) {
            String old = text(s.getWindow().getDecorView(), fields[i]);
            // A single space counts as unfilled. Each field is restored after its check, so the
            // next round only fails for its own group's field.
            fill(s, fields[i], " ");
            s.findViewById(R.id.save_setting).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            fill(s, fields[i], old);
        }
        idle();
        assertFalse(s.isFinishing());
        fill(s, R.id.normal_sec, "90");
        // The first round saves and finishes s, so screen is swapped to the reopened activity for
        // the next round.
        MFPlatSettingActivity screen = s;
        for (final int state : new int[]{0, 1}) {
            // State 0 taps state_close and state 1 taps state_open. Each tap is an unsaved change,
            // which is why back is refused.
            screen.findViewById(state == 0 ? R.id.state_close : R.id.state_open).performClick();
            screen.findViewById(R.id.main_back).performClick();
            assertEquals("状态已更改,请保存", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            tapTwiceSendsOnce(screen.findViewById(R.id.save_setting));
            waitFor("saved", screen::isFinishing);
            final MFPlatSettingActivity again = open(MFPlatSettingActivity.class, null);
            // Reopening must read back the edited normal_sec of 90 from the server, not the
            // earlier value.
            waitFor("read back", () -> "90".equals(text(again.getWindow().getDecorView(), R.id.normal_sec)));
            ImageView checked = (ImageView) again.findViewById(state == 0 ? R.id.state_close_img : R.id.state_open_img);
            // The drawable's resource id shows which state option is drawn checked.
            assertEquals(R.drawable.mf_check, shadowOf(checked.getDrawable()).getCreatedFromResId());
            final UserParam p = new UserParam();
            p.setUserId("10001");
            // The server's dispatch config is queried for user 10001 and must hold the state saved
            // in this round.
            assertTrue(call(l -> new UserApi(again).deliverConfInfo(p, l)).contains("\"state\":" + state));
            screen = again;
        }
    }

    @Test
    public void voiceSettingsCountsNeverBelowOneAndSavedOnLeaving() throws Exception {
        MFVoiceSettingActivity v = open(MFVoiceSettingActivity.class, null);
        View d = v.getWindow().getDecorView();
        // A jian tap with new_count at 1 leaves it at 1, and two jia taps then take it to 3.
        v.findViewById(R.id.new_order_jian).performClick();
        assertEquals("1", text(d, R.id.new_count));
        v.findViewById(R.id.new_order_jia).performClick();
        v.findViewById(R.id.new_order_jia).performClick();
        // One jian tap each leaves the cancel and courier-cancel counts at 2.
        v.findViewById(R.id.cancle_order_jian).performClick();
        v.findViewById(R.id.dada_cancle_jian).performClick();
        assertEquals("3", text(d, R.id.new_count));
        assertEquals("2", text(d, R.id.canel_count));
        assertEquals("2", text(d, R.id.dada_cancle_count));
        v.findViewById(R.id.auto_accept).performClick();
        // mPlayer is private, so reflection reads the player created by the auto_accept preview
        // before the next preview is tapped.
        Field player = MFVoiceSettingActivity.class.getDeclaredField("mPlayer");
        player.setAccessible(true);
        MediaPlayer previous = (MediaPlayer) player.get(v);
        v.findViewById(R.id.new_order).performClick();
        // Starting a new preview releases the previous player, which reaches END, and stores a new
        // playing one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(previous).getState());
        assertTrue(((MediaPlayer) player.get(v)).isPlaying());
        // A back key press, not a save button, finishes the screen and writes the three counts to
        // MFDevicePrefUtils.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(v.isFinishing());
        MFDevicePrefUtils prefs = new MFDevicePrefUtils(v);
        assertEquals(3, prefs.getNewCount());
        assertEquals(2, prefs.getCanelCount());
        assertEquals(2, prefs.getDadaCancleCount());
    }

    @Test
    public void feieBindingShowsSuccessThenRefusal() throws Exception {
        loginDemo();
        openMain(R.id.tab_first);
        final MFFeieSettingActivity first = open(MFFeieSettingActivity.class, null);
        // Both screens are opened and filled with the same number and key before either saves, so
        // the second submits a pair that is already bound.
        final MFFeieSettingActivity second = open(MFFeieSettingActivity.class, null);
        for (MFFeieSettingActivity f : new MFFeieSettingActivity[]{first, second}) {
            fill(f, R.id.username, "918500001");
            fill(f, R.id.password, "k3y");
        }
        first.findViewById(R.id.save).performClick();
        waitFor("bound and device list refetched", () -> first.findViewById(R.id.success_layout).getVisibility() == View.VISIBLE
                && SettingManager.getInstance().getDeliverWifis().size() == 1);
        second.findViewById(R.id.save).performClick();
        waitFor("refused", () -> second.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        // A refused bind shows error_layout and hides the input form.
        assertEquals(View.GONE, second.findViewById(R.id.input_layout).getVisibility());
        MFAutoSendSettingActivity s = open(MFAutoSendSettingActivity.class, null);
        s.findViewById(R.id.mt_orderAuto).performClick();
        // With a device bound, the accept-mode picker offers a third row.
        assertEquals(3, wheel().getCount());
    }

    private static ListView wheel() {
        // The picker is the first ListView in the latest dialog; text is null, so find never casts
        // it.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
    }

    /**
     * setText fills the field directly, without key events.
     */
    private static void fill(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until every channel lists its one courier order and the tab badge counts 待接单 + 订单异常. */
    private void loaded(final FFMainActivity a) throws Exception {
        // Every channel must hold exactly one order, and the tab badge must read 2.
        final String[] channels = {"待接单", "待取货", "配送中", "订单异常", "已取消", "已完成"};
        waitFor("every channel listed", () -> {
            for (String c : channels) {
                RecyclerView l = list(a, c);
                if (l == null || l.getAdapter().getItemCount() != 1) {
                    return false;
                }
            }
            // The badge tag is checked for null first, since it is not yet attached while the tab
            // is still loading.
            return a.findViewById(R.id.peisong_unread).getTag() != null && "2".equals(badge(a.findViewById(R.id.peisong_unread)));
        });
    }
}
