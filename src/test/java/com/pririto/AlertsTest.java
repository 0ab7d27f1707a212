/*
 * Tests the main screen's sound announcements and its handling of pushed messages against the test
 * backend and a recorded list of played sounds. Each test logs in the demo merchant and may set
 * voice repeat counts or accept modes at the server. It then opens FFMainActivity, drives its
 * timer and sounds with playUntil or delivers messages with push, and checks played, server order
 * status, badges or started activities. Each sound lasts one second of looper time, and the
 * activity is destroyed after every test.
 */
package com.pririto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.pririto.activity.FFLoginActivity;
import com.pririto.activity.FFMainActivity;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.manager.SettingManager;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.MFDevicePrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Announcements of the pending-deal list and of pushed messages, and what a push changes. */
public class AlertsTest extends AppTestBase {
    private static final int MT = R.raw.mt_new, ELE = R.raw.ele_new, BD = R.raw.bd_new, CANCEL = R.raw.cancel_order,
            REFUND = R.raw.order_refund, ACCEPTED = R.raw.auto_accept, EXCEPTION = R.raw.exception_peisong;
    private ActivityController<FFMainActivity> main;
    private MFDevicePrefUtils voice;

    @Before
    public void login() throws Exception {
        loginDemo();
        // Repeat counts written here before openMain decide how many times each sound plays in the
        // assertions.
        voice = new MFDevicePrefUtils(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeMain() {
        if (main != null) {
            main.destroy();
        }
    }

    private void openMain() {
        main = Robolectric.buildActivity(FFMainActivity.class).setup();
    }

    /** Runs the announcement timer and the sounds (300 ms a round) until the condition holds. */
    private void playUntil(String what, final Callable<Boolean> condition) throws Exception {
        waitFor(what, () -> {
            // Each round sends timer message 6 and advances the looper 300 ms, so a one-second
            // sound spans about four rounds.
            tick(main.get(), 6);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    private void playFor(int rounds) throws Exception {
        // A one-element array lets the lambda count; the condition turns true on the rounds-th
        // round, for example the tenth for playFor(10).
        final int[] n = {0};
        playUntil("rounds", () -> ++n[0] >= rounds);
    }

    /** Sends a message the way the push service does. */
    private static void push(String json) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.pririto.action.PUSH_MESSAGE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("message", json));
        ShadowLooper.idleMainLooper();
    }

    private String status(String orderId) {
        return server.findOrder(orderId).get("status").getAsString();
    }

    private int badge(int id) {
        // Each badge TextView is stored as the tag of its view; a missing tag counts as 0.
        TextView badge = (TextView) main.get().findViewById(id).getTag();
        return badge == null ? 0 : Integer.parseInt(badge.getText().toString());
    }

    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    @Test
    public void pendingDealsAreAnnouncedOneAtATimeWithPlatformSoundsRepeatedPerVoiceSettings() throws Exception {
        // Each new-order sound repeats twice and the cancel and refund sounds play three times
        // each. Ten further rounds then show that nothing else plays, and every player but the
        // last has ended.
        voice.setNewCount(2);
        openMain();
        playUntil("all announced", () -> played.size() >= 12);
        playFor(10);
        assertEquals(Arrays.asList(MT, MT, ELE, ELE, BD, BD, CANCEL, CANCEL, CANCEL, REFUND, REFUND, REFUND), played);
        for (MediaPlayer done : players.subList(0, players.size() - 1)) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(done).getState());
        }
    }

    @Test
    public void autoAcceptConfirmsPendingOrdersAndTheAcceptedSoundFollowsAndEachCancelledOrderIsAnnounced() throws Exception {
        final UserParam p = new UserParam();
        p.setOpt("canel");
        p.setOrderId("1008");
        p.setUserId("10001");
        // Cancels order 1008 at the server before the screen loads its lists.
        call(l -> new UserApi(RuntimeEnvironment.getApplication()).orderHandle(p, l));
        voice.setCanelCount(1);
        setOrderAuto("mt", 2);
        openMain();
        // Waits until mode 2 has reached SettingManager, so the timer message 5 sent next sees it.
        waitFor("auto mode known", () -> SettingManager.getInstance().getMt_orderAuto() == 2);
        tick(main.get(), 5);
        waitFor("confirmed", () -> "valid".equals(status("1001")) && "valid".equals(status("1002")) && "valid".equals(status("1003")));
        playUntil("accepted sound", () -> played.contains(ACCEPTED));
        assertTrue(played.indexOf(MT) < played.indexOf(ACCEPTED));
        // 1011 asks to cancel; 1012 and 1008, cancelled, come with the not-printed list.
        playUntil("three cancels", () -> Collections.frequency(played, CANCEL) == 3);
    }

    @Test
    public void anOrderAndTypeIsAnnouncedOnceAMinuteAndPushedAlertsPlayTheirSounds() throws Exception {
        voice.setOrderRefundCount(1);
        voice.setCanelCount(1);
        voice.setExceptionCount(1);
        openMain();
        playUntil("pending deals announced", () -> played.contains(REFUND));
        // The pending list's refund has already played once, so these two refund pushes for 1010
        // must add no play. The cancel push adds one play to the pending list's one, and the
        // exception push ends the wait.
        push("{\"type\":\"order_refund\",\"orderId\":\"1010\",\"shop_type\":\"ele\"}");
        push("{\"type\":\"order_refund\",\"orderId\":\"1010\",\"shop_type\":\"ele\"}");
        push("{\"type\":\"order_canceled\",\"orderId\":\"1008\",\"shop_type\":\"ele\"}");
        push("{\"type\":\"deliver_exception\",\"orderId\":\"1006\",\"shop_type\":\"mt\"}");
        playUntil("pushed alerts", () -> played.contains(EXCEPTION));
        playFor(10);
        assertEquals(1, Collections.frequency(played, REFUND));
        assertEquals(2, Collections.frequency(played, CANCEL));
    }

    @Test
    public void pushedShopChangeRefreshesTheStatusAndABookedOrderRaisesItsBadgeAndIsAutoAccepted() throws Exception {
        openMain();
        // The mt accept mode starts as manual; the text shows automatic only after the poi_status
        // push reloads it.
        waitFor("status shown", () -> "本地手动接单".equals(text(R.id.mt_orderAuto_text)));
        setOrderAuto("mt", 2);
        push("{\"type\":\"poi_status\"}");
        waitFor("status refreshed", () -> "本地自动接单".equals(text(R.id.mt_orderAuto_text)));
        push("{\"type\":\"order_created\",\"orderId\":\"1001\",\"shop_type\":\"mt\",\"book\":true}");
        // push idles the looper, so the unread badge is already 1 here, before the server confirms
        // 1001.
        assertEquals(1, badge(R.id.order_unread));
        waitFor("auto accepted", () -> "valid".equals(status("1001")));
    }

    @Test
    public void retriedPushRecountsWhileNewRefundAndCourierExceptionPushesRaiseTheirBadges() throws Exception {
        openMain();
        main.get().findViewById(R.id.tab_second).performClick();
        // Opening the second tab loads the counts from the server, 3 unread.
        waitFor("counts loaded", () -> badge(R.id.order_unread) == 3);
        push("{\"type\":\"order_created\",\"orderId\":\"2001\",\"shop_type\":\"mt\",\"book\":true}");
        assertEquals(4, badge(R.id.order_unread));
        push("{\"type\":\"order_refund\",\"orderId\":\"1010\",\"shop_type\":\"ele\"}");
        assertEquals(5, badge(R.id.order_unread));
        // Pushing the same order again with retry must bring the badge back to the recounted 3
        // rather than add one.
        push("{\"type\":\"order_created\",\"orderId\":\"2001\",\"shop_type\":\"mt\",\"book\":true,\"retry\":true}");
        waitFor("recounted", () -> badge(R.id.order_unread) == 3);
        int exceptions = badge(R.id.peisong_unread);
        push("{\"type\":\"deliver_exception\",\"orderId\":\"1006\",\"shop_type\":\"mt\"}");
        assertEquals(exceptions + 1, badge(R.id.peisong_unread));
    }

    @Test
    public void onLineFromAnotherDeviceLogsOut() throws Exception {
        openMain();
        // An on_line message carrying this device's own IMEI must start nothing.
        push("{\"type\":\"on_line\",\"userId\":\"10001\",\"uuid\":\"" + GuZhiApplication.getInstance().getImei() + "\"}");
        assertNull(nextStarted());
        push("{\"type\":\"on_line\",\"userId\":\"10001\",\"uuid\":\"another-device\"}");
        waitForStart(FFLoginActivity.class);
        // After the logout the stored user keeps an empty id.
        assertEquals("", new FFUserPrefUtils(RuntimeEnvironment.getApplication()).getUser().getId());
    }
}
