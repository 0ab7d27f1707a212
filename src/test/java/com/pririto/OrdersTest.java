/*
 * Tests the main screen's four tabs, the order cards and the order search against lists the server
 * keeps per user. serverList reaches into the server's private users map by reflection, so a test
 * can add, edit or remove orders and shops before or during a run, and the next request serves the
 * change. openMain logs in before building FFMainActivity, and the Handle fragment is read right
 * after setup. Helpers read order ids from MFOrderAdapter's data, scroll cards into view, open a
 * channel of the Orders tab by its title, and read a badge as "" when it is hidden. Results are
 * checked by polling both the adapter and server.findOrder.
 */
package com.pririto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pririto.activity.FFMainActivity;
import com.pririto.activity.GzWebViewActivity;
import com.pririto.activity.MFAutoSendSettingActivity;
import com.pririto.activity.MFSearchOrderActivity;
import com.pririto.adapter.MFOrderAdapter;
import com.pririto.api.ApiConfig;
import com.pririto.fragment.DistributionChannelFragment;
import com.pririto.fragment.FFPersonFragment;
import com.pririto.fragment.HandleFragment;
import com.pririto.fragment.OrderChannelFragment;
import com.pririto.fragment.OrderFragment;
import com.pririto.model.Order;
import com.pririto.server.BackendStub;
import com.pririto.uc.addresspick.WheelView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** The main screen's tabs, the Handle tab, order card actions, the Orders tab and order search. */
public class OrdersTest extends AppTestBase {
    private ActivityController<FFMainActivity> main;

    @After
    public void closeMain() {
        // Only the controller's destroy step runs; tests that rebuild the activity destroy the old
        // one themselves first.
        if (main != null) main.destroy();
    }

    /**
     * Login happens before setup so that the fragments' first requests run as the demo user.
     */
    private FFMainActivity openMain() throws Exception {
        loginDemo();
        main = Robolectric.buildActivity(FFMainActivity.class).setup();
        return main.get();
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> serverList(String name) throws Exception {
        // users is a private field of BackendStub, a map keyed by user id; "10001" is the demo
        // user whose lists the tests change.
        Field users = BackendStub.class.getDeclaredField("users");
        users.setAccessible(true);
        Object user = ((Map<?, ?>) users.get(server)).get("10001");
        // The user object's field is looked up by the given name, such as "orders" or "shops"; a
        // wrong name throws NoSuchFieldException.
        Field list = user.getClass().getDeclaredField(name);
        list.setAccessible(true);
        // The server's own list is returned, so adding to or removing from it changes what later
        // requests return.
        return (List<T>) list.get(user);
    }

    /** Adds n orders like 1001, older than the seed's, with the given status and phone. */
    private void addOrders(int n, String status, String phone) throws Exception {
        JsonObject model = server.findOrder("1001");
        for (int i = 0; i < n; i++) {
            // Each copy comes from deepCopy, so order 1001 in the seed data stays unchanged.
            JsonObject o = model.deepCopy();
            o.addProperty("orderId", "" + (2000 + i));
            o.addProperty("status", status);
            o.addProperty("phone", phone);
            // Copy i is created (200 + i) minutes before 1001. Copy 0 is 200 minutes earlier and
            // copy 19 is 219 minutes earlier, so the copies follow the seed orders newest first as
            // 2000, 2001, and so on.
            o.addProperty("createAt", model.get("createAt").getAsLong() - (200 + i) * 60000L);
            serverList("orders").add(o);
        }
    }

    private static RecyclerView list(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.recyclerview);
    }

    private static List<String> ids(RecyclerView rv) {
        List<String> ids = new ArrayList<>();
        // Ids come from the adapter's data in list order, not from the rows on screen.
        for (Order o : ((MFOrderAdapter) rv.getAdapter()).getDatas()) ids.add(o.getOrderId());
        return ids;
    }

    private static void waitForIds(final RecyclerView rv, final String... expected) throws Exception {
        // The list must match the expected ids exactly, in order and count.
        waitFor("orders " + Arrays.toString(expected), () -> ids(rv).equals(Arrays.asList(expected)));
    }

    private static void waitForCount(final RecyclerView rv, final int n) throws Exception {
        waitFor(n + " orders", () -> rv.getAdapter().getItemCount() == n);
    }

    /** The card of an order, scrolled into view. */
    private static View card(final RecyclerView rv, String orderId) throws Exception {
        // The position comes from the adapter data, and the list is scrolled there first because
        // only rows that are laid out have a view holder.
        final int pos = ids(rv).indexOf(orderId);
        rv.scrollToPosition(pos);
        waitFor("card " + orderId, () -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static void click(View card, int id, String label) {
        // The label is checked before the tap, so a card showing another button fails there
        // instead of running the wrong action.
        assertEquals(label, text(card, id));
        card.findViewById(id).performClick();
    }

    private static View findText(View v, String text) {
        // Matches the first TextView whose text is exactly the label, searching depth first;
        // returns null when none matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a button of the latest dialog. */
    private static void inDialog(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Unlike dialogClick in DeliveryAndSettingsTest, the looper is not idled afterwards;
        // callers wait for the result with waitFor.
        findText(d.getWindow().getDecorView(), label).performClick();
    }

    private void loadMore(final RecyclerView rv) throws Exception {
        // The index of the current last row is taken before scrolling, so the wait is for the last
        // card of the page already loaded.
        final int last = rv.getAdapter().getItemCount() - 1;
        rv.scrollToPosition(last);
        waitFor("last card shown", () -> rv.findViewHolderForAdapterPosition(last) != null);
        // onScrollStateChanged(SCROLL_STATE_IDLE) is called directly, as the end of a scroll
        // would. This is the hook the tests rely on to request the next page once the last card
        // shows.
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    private static String status(JsonObject order) {
        return order.get("status").getAsString();
    }

    private static HandleFragment handle(FFMainActivity a) {
        return (HandleFragment) a.getSupportFragmentManager().findFragmentByTag("订单处理");
    }

    private static OrderChannelFragment orderTab(FFMainActivity a) {
        return (OrderChannelFragment) a.getSupportFragmentManager().findFragmentByTag("订单");
    }

    private static OrderFragment channel(FFMainActivity a, String title) throws Exception {
        a.findViewById(R.id.tab_second).performClick();
        // The Orders tab must have all six channel fragments before one can be matched by title.
        waitFor("channels", () -> orderTab(a) != null && orderTab(a).getChildFragmentManager().getFragments().size() == 6);
        for (Fragment f : orderTab(a).getChildFragmentManager().getFragments()) {
            if (((OrderFragment) f).getChannel().getTitle().equals(title)) {
                // The channel's label in the strip is tapped as well, to select that channel in
                // the tab.
                findText(orderTab(a).getView(), title).performClick();
                return (OrderFragment) f;
            }
        }
        // The assertion error names the title that matched no channel.
        throw new AssertionError(title);
    }

    private static String badge(View target) {
        TextView b = (TextView) target.getTag();
        // A hidden badge reads as "", so a channel that has dropped to zero gives "" rather than
        // "0".
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }

    private static String tabBadge(FFMainActivity a) {
        return badge(a.findViewById(R.id.order_unread));
    }

    private static String channelBadge(FFMainActivity a, String title) {
        return badge(findText(orderTab(a).getView().findViewById(R.id.channel_tabs), title));
    }

    @Test
    public void tabsSwitchFragmentsThatKeepTheirState() throws Exception {
        final FFMainActivity a = openMain();
        // Six clicks go through the tabs as i % 4: 0, 1, 2, 3, then 0 and 1 again, so the last two
        // are return visits.
        String[] tags = {"订单处理", "订单", "配送", "我的", "订单处理", "订单"};
        Class<?>[] kinds = {HandleFragment.class, OrderChannelFragment.class, DistributionChannelFragment.class, FFPersonFragment.class};
        int[] tabs = {R.id.tab_first, R.id.tab_second, R.id.tab_three, R.id.tab_four};
        Fragment[] seen = new Fragment[4];
        for (int i = 0; i < tags.length; i++) {
            final String tag = tags[i];
            a.findViewById(tabs[i % 4]).performClick();
            waitFor(tag, () -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
            assertTrue(kinds[i % 4].isInstance(f) && f.isVisible());
            // A return visit must find the very same fragment instance, so its state is kept.
            if (seen[i % 4] != null) assertSame(seen[i % 4], f);
            seen[i % 4] = f;
            // Every other fragment seen so far must be hidden, not removed, while the current one
            // shows.
            for (Fragment other : seen) assertTrue(other == null || other == f || other.isHidden());
        }
    }

    @Test
    public void handleTabListsUnprocessedOrdersPagedByCreateAt() throws Exception {
        // Twenty extra unprocessed orders plus the three seeded ones make 23, so the first page of
        // 20 holds the seeds and 2000 to 2016.
        addOrders(20, "unprocessed", "13900000000");
        FFMainActivity a = openMain();
        RecyclerView rv = list(handle(a));
        waitForCount(rv, 20);
        assertEquals(Arrays.asList("1001", "1002", "1003", "2000"), ids(rv).subList(0, 4));
        loadMore(rv);
        // A pull made while the next page loads is dropped, and that page still comes after the first.
        rv.scrollToPosition(0);
        // The list is measured and laid out at its current size so that the scroll to the top
        // takes effect before the touch events arrive.
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        pullDown(rv);
        waitForCount(rv, 23);
        // A total of 23 means page two appended 2017 to 2019 after the first page, and the pull
        // was dropped instead of restarting the list.
        assertEquals(Arrays.asList("2016", "2017", "2018", "2019"), ids(rv).subList(19, 23));
        // Removing 1001 on the server shows whether the next pull reloads from page one, which
        // must now start at 1002 and again hold 20 orders.
        serverList("orders").removeIf(o -> "1001".equals(((JsonObject) o).get("orderId").getAsString()));
        rv.scrollToPosition(0);
        waitFor("top", () -> rv.findViewHolderForAdapterPosition(0) != null);
        pullDown(rv);
        waitForCount(rv, 20);
        assertEquals("1002", ids(rv).get(0));
    }

    private static void pullDown(RecyclerView rv) {
        // Every event uses the same timestamp. The finger goes down at y 10, moves through 60,
        // 160, 260, 360 and 460, and lifts at 460, a drag of 450 pixels.
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 60; y <= 460; y += 100) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 460, 0));
    }

    @Test
    public void handleTabEmptyViewAndNoNetworkPanelReload() throws Exception {
        // The full order list is copied first, so it can be restored after the unprocessed orders
        // are removed.
        List<JsonObject> kept = new ArrayList<>(serverList("orders"));
        serverList("orders").removeIf(o -> "unprocessed".equals(status((JsonObject) o)));
        FFMainActivity a = openMain();
        View v = handle(a).getView();
        RecyclerView rv = list(handle(a));
        waitFor("empty view", () -> v.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, rv.getAdapter().getItemCount());
        serverList("orders").clear();
        serverList("orders").addAll(kept);
        // Tapping the empty view reloads the list, which now finds the restored orders.
        v.findViewById(R.id.layout_empty).performClick();
        waitForIds(rv, "1001", "1002", "1003");
        assertEquals(View.GONE, v.findViewById(R.id.layout_empty).getVisibility());
        main.destroy();

        // BASE_URL is a static field. Pointing it at a local port the app cannot reach makes every
        // request fail, and it is set back to server.baseUrl before the reload tap.
        ApiConfig.BASE_URL = "http://127.0.0.1:9/merchant_app/";
        main = Robolectric.buildActivity(FFMainActivity.class).setup();
        View v2 = handle(main.get()).getView();
        // A failed first load shows the ll_load panel instead of the empty view.
        waitFor("no-network panel", () -> v2.findViewById(R.id.ll_load).getVisibility() == View.VISIBLE);
        assertEquals("网络你去哪里了呀", text(v2, R.id.tv_load));
        ApiConfig.BASE_URL = server.baseUrl();
        v2.findViewById(R.id.ll_load).performClick();
        waitForIds(list(handle(main.get())), "1001", "1002", "1003");
        assertEquals(View.GONE, v2.findViewById(R.id.ll_load).getVisibility());
    }

    @Test
    public void handleTabShowsEachPlatformAndBindPrompts() throws Exception {
        // With the ele shop removed, the panel must show its bind prompt instead of a state.
        serverList("shops").removeIf(s -> "ele".equals(((JsonObject) s).get("shop_type").getAsString()));
        FFMainActivity a = openMain();
        View v = handle(a).getView();
        waitFor("platform panel", () -> "本地手动接单".equals(text(v, R.id.mt_orderAuto_text)));
        assertEquals("达达自动发单 营业中", text(v, R.id.mt_deliverType_text) + " " + text(v, R.id.mt_isOpen_text));
        assertEquals("本地手动接单 平台专送 休息中", text(v, R.id.bd_orderAuto_text) + " "
                + text(v, R.id.bd_deliverType_text) + " " + text(v, R.id.bd_isOpen_text));
        assertEquals("达达门店 11047059", text(v, R.id.dada_desc));
        assertEquals(View.GONE, v.findViewById(R.id.mt_bind_text).getVisibility());
        // An unbound platform shows its bind text and hides its open state.
        assertEquals(View.VISIBLE, v.findViewById(R.id.ele_bind_text).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ele_isOpen_text).getVisibility());
        waitForCount(list(handle(a)), 3); // the prompts wait for the order list
        v.findViewById(R.id.ele_status_layout).performClick();
        // For an unbound platform, tapping its row opens the shop/bind authorisation page in the
        // web view.
        Intent auth = waitForStart(GzWebViewActivity.class);
        assertTrue(auth.getStringExtra("url").contains("shop/bind"));
        assertEquals("门店授权", open(GzWebViewActivity.class, auth).title.getText().toString());
        // For a bound platform, tapping its row opens the accept and dispatch settings instead.
        v.findViewById(R.id.mt_status_layout).performClick();
        waitForStart(MFAutoSendSettingActivity.class);
    }

    @Test
    public void acceptKeepsTheCardAndPrintQueuesTheOrder() throws Exception {
        FFMainActivity a = openMain();
        RecyclerView rv = list(handle(a));
        waitForCount(rv, 3);
        View ele = card(rv, "1002");
        // Each tap expands its own list: two food rows and three other rows.
        ele.findViewById(R.id.food_layout).performClick();
        ele.findViewById(R.id.other_layout).performClick();
        assertEquals(View.VISIBLE, ele.findViewById(R.id.food_list).getVisibility());
        assertEquals(2, ((ListView) ele.findViewById(R.id.recyclerview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, ele.findViewById(R.id.toher_list).getVisibility());
        assertEquals(3, ((ListView) ele.findViewById(R.id.recyclerview2)).getAdapter().getCount());
        ele.findViewById(R.id.call).performClick();
        // The call button starts a dial intent with the order's phone number.
        assertEquals("tel:13911110002", nextStarted().getData().toString());
        click(card(rv, "1001"), R.id.btn1, "立即接单");
        waitFor("accepted", () -> "valid".equals(status(server.findOrder("1001"))));
        waitFor("card marked", () -> {
            View c = rv.findViewHolderForAdapterPosition(0).itemView;
            return c.findViewById(R.id.btn4).getVisibility() == View.VISIBLE;
        });
        View c = card(rv, "1001");
        assertEquals("已处理", text(c, R.id.send_state));
        assertEquals(3, rv.getAdapter().getItemCount());
        // After acceptance the first button turns into the print action.
        click(c, R.id.btn1, "打印订单");
        // nowPrientOrders is private, so the test reads the print queue by reflection.
        Field queue = FFMainActivity.class.getDeclaredField("nowPrientOrders");
        queue.setAccessible(true);
        waitFor("print queued", () -> !((List<?>) queue.get(a)).isEmpty());
        assertEquals("1001", ((List<Order>) queue.get(a)).get(0).getOrderId());

        // Pulled down, the list holds the two pending orders on the reused cards, each with its own buttons.
        rv.scrollToPosition(0);
        waitFor("top", () -> rv.findViewHolderForAdapterPosition(0) != null);
        pullDown(rv);
        waitForIds(rv, "1002", "1003");
        // The first pulled card can reuse the view of the accepted, expanded card. Its visible
        // buttons or open food list would remain if binding did not reset each of them.
        for (String id : new String[]{"1002", "1003"}) {
            View p = card(rv, id);
            assertEquals("立即接单", text(p, R.id.btn1));
            for (int v : new int[]{R.id.btn3, R.id.btn4, R.id.ff_send_dada_auto, R.id.food_list, R.id.error_layout}) {
                assertEquals(View.GONE, p.findViewById(v).getVisibility());
            }
            assertEquals("展开", text(p, R.id.food_text));
        }
    }

    @Test
    public void cancelAndRefundAnswersRemoveCardsAndRecountBadges() throws Exception {
        FFMainActivity a = openMain();
        RecyclerView booking = list(channel(a, "预约订单"));
        waitForIds(booking, "1009");
        RecyclerView refunds = list(channel(a, "申请退款"));
        waitForIds(refunds, "1011", "1010");
        // The tab badge counts one booking order plus two refund requests.
        waitFor("tab badge", () -> "3".equals(tabBadge(a)));

        click(card(booking, "1009"), R.id.btn2, "取消订单");
        inDialog("确定");
        waitFor("cancelled", () -> "invalid".equals(status(server.findOrder("1009"))));
        waitForCount(booking, 0);
        // Cancelling the booking order empties its channel, so that badge hides and the tab badge
        // drops to 2.
        waitFor("badges recounted", () -> "".equals(channelBadge(a, "预约订单")) && "2".equals(tabBadge(a)));

        // Agreeing to a refund turns the order invalid, while refusing it returns the order to
        // valid. Either way the card leaves the refund channel.
        click(card(refunds, "1010"), R.id.btn1, "同意退款");
        inDialog("确定");
        waitForIds(refunds, "1011");
        assertEquals("invalid", status(server.findOrder("1010")));
        click(card(refunds, "1011"), R.id.btn2, "拒绝取消");
        inDialog("确定");
        waitForCount(refunds, 0);
        assertEquals("valid", status(server.findOrder("1011")));
        waitFor("refund badges", () -> "".equals(channelBadge(a, "申请退款")) && "".equals(tabBadge(a)));
    }

    @Test
    public void resendAndSendNowDispatchCouriers() throws Exception {
        FFMainActivity a = openMain();
        RecyclerView done = list(channel(a, "已完成"));
        waitForIds(done, "1013");
        // Resending a completed order sets it back to delivering and takes it out of "已完成".
        click(card(done, "1013"), R.id.btn2, "重新发单");
        inDialog("确定");
        waitForCount(done, 0);
        assertEquals("delivering", status(server.findOrder("1013")));

        RecyclerView valid = list(channel(a, "已处理"));
        waitForIds(valid, "1004", "1005", "1007", "1008", "1006");
        View c = card(valid, "1004");
        // Before sending, 1004 has no btn4; the immediate send must show it.
        assertEquals(View.GONE, c.findViewById(R.id.btn4).getVisibility());
        click(c, R.id.btn3, "立即发单");
        waitFor("sent", () -> server.findOrder("1004").get("deliver").getAsBoolean());
        waitFor("card sent", () -> card(valid, "1004").findViewById(R.id.btn4).getVisibility() == View.VISIBLE);
        assertEquals("马上送达", text(card(valid, "1004"), R.id.book));
        // Sending keeps the card in "已处理", so the count stays at 5.
        assertEquals(5, valid.getAdapter().getItemCount());
    }

    @Test
    public void deliveryTimeTakesOnlyFutureTimes() throws Exception {
        FFMainActivity a = openMain();
        RecyclerView valid = list(channel(a, "已处理"));
        waitForCount(valid, 5);
        long before = server.findOrder("1005").get("deliverTime").getAsLong();
        pickTime(card(valid, "1005"), 0, 0);
        assertEquals("选择的时间必须大于当前时间", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.findOrder("1005").get("deliverTime").getAsLong());

        pickTime(card(valid, "1005"), 23, 59);
        // A valid time asks for a second confirmation before it is sent.
        inDialog("确定");
        // After the change, 1005 leaves "已处理" and joins "预约订单" after 1009.
        waitForIds(valid, "1004", "1007", "1008", "1006");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(server.findOrder("1005").get("deliverTime").getAsLong());
        // The stored time is compared as minutes of the day: 23 × 60 + 59 = 1439.
        assertEquals(23 * 60 + 59, c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
        RecyclerView booking = list(channel(a, "预约订单"));
        waitForIds(booking, "1009", "1005");
        assertEquals("预约订单", text(card(booking, "1005"), R.id.send_state));
        // The booking channel now counts two, and the tab badge four: two booking and two refund
        // orders.
        waitFor("booking badge", () -> "2".equals(channelBadge(a, "预约订单")) && "4".equals(tabBadge(a)));
    }

    private static void pickTime(View card, int hour, int minute) {
        click(card, R.id.btn4, "修改配送时间");
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<WheelView> wheels = new ArrayList<>();
        collect(root, wheels);
        // Wheels are taken in view order, the first for the hour and the second for the minute.
        // Each value is used as both position and id.
        wheels.get(0).performItemClick(null, hour, hour);
        wheels.get(1).performItemClick(null, minute, minute);
        findText(root, "确定").performClick();
    }

    private static void collect(View v, List<WheelView> out) {
        // The search does not look inside a WheelView, only through other view groups.
        if (v instanceof WheelView) out.add((WheelView) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void ordersTabListsEachChannelWithUnreadCounts() throws Exception {
        // Setting book on 1008 moves it from "已处理" into "预约订单" after 1009.
        serverList("orders").stream().map(o -> (JsonObject) o).filter(o -> "1008".equals(o.get("orderId").getAsString()))
                .forEach(o -> o.addProperty("book", true));
        FFMainActivity a = openMain();
        String[][] expected = {{"已处理", "1004", "1005", "1007", "1006"}, {"预约订单", "1009", "1008"}, {"配送中", "1014"},
                {"申请退款", "1011", "1010"}, {"已完成", "1013"}, {"已取消", "1012"}};
        for (String[] e : expected) {
            waitForIds(list(channel(a, e[0])), Arrays.copyOfRange(e, 1, e.length));
        }
        RecyclerView booking = list(channel(a, "预约订单"));
        assertEquals("预约订单", text(card(booking, "1008"), R.id.send_state));
        // The tab badge is 4, the sum of the two booking and two refund orders.
        waitFor("badges", () -> "4".equals(tabBadge(a)));
        assertEquals("2", channelBadge(a, "预约订单"));
        assertEquals("2", channelBadge(a, "申请退款"));
        orderTab(a).getView().findViewById(R.id.order_search).performClick();
        waitForStart(MFSearchOrderActivity.class);
    }

    @Test
    public void searchListsMatchingOrdersPagedAndClears() throws Exception {
        // Twenty-five valid orders ending in 8888 take two pages: 20 first, then 5.
        addOrders(25, "valid", "13900008888");
        loginDemo();
        MFSearchOrderActivity s = open(MFSearchOrderActivity.class, null);
        RecyclerView rv = (RecyclerView) s.findViewById(R.id.recyclerview);
        s.search.performClick();
        // Searching with an empty box only shows a hint toast.
        assertEquals("输入手机号后4位或者当日订单号", ShadowToast.getTextOfLatestToast());
        s.search_src_text.setText("8888");
        s.search.performClick();
        waitForCount(rv, 20);
        loadMore(rv);
        waitForCount(rv, 25);
        // The last row is copy 24, the oldest, so it sorts last.
        assertEquals("2024", ids(rv).get(24));
        // The delete icon clears both the search box and the list, including the rows on screen.
        s.imgv_delete.performClick();
        assertEquals("", s.search_src_text.getText().toString());
        waitFor("list cleared", () -> rv.getAdapter().getItemCount() == 0 && rv.getChildCount() == 0);
        // "0001" matches order number 1001.
        s.search_src_text.setText("0001");
        s.search.performClick();
        waitForIds(rv, "1001");
        s.search_src_text.setText("9999");
        s.search.performClick();
        waitFor("empty view", () -> s.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        // After a search with no match, the empty view shows and no rows from the earlier search
        // remain on screen.
        waitFor("no stale cards", () -> rv.getChildCount() == 0);
    }
}
