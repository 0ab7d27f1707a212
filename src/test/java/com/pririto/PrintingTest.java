package com.pririto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pririto.activity.FFMainActivity;
import com.pririto.activity.MFAddBluetoothActivity;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.db.CommentDbHelper;
import com.pririto.event.EventBus;
import com.pririto.model.Order;
import com.pririto.model.result.OrderListData;
import com.pririto.utils.util.JsonUtil;
import com.pririto.utils.util.MFDevicePrefUtils;

import com.squareup.otto.ThreadEnforcer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** Adding a Bluetooth printer, printing orders and test pages on it, and its state. */
@Config(shadows = PrintingTest.ShadowPrinter.class)
public class PrintingTest extends AppTestBase {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private BluetoothDevice printer;
    private ActivityController<FFMainActivity> main;
    private final List<ByteArrayOutputStream> pages = new ArrayList<>();

    /** The paired printer: each connection gets a new socket as on a device (Robolectric shares one), made in connectMillis. */
    @Implements(BluetoothDevice.class)
    public static class ShadowPrinter extends ShadowBluetoothDevice {
        static final List<BluetoothSocket> sockets = new CopyOnWriteArrayList<>();
        static volatile boolean offline;
        static volatile long connectMillis;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            try {
                Thread.sleep(connectMillis);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ShadowBluetoothDevice.reset();
            BluetoothSocket s = super.createRfcommSocketToServiceRecord(uuid);
            if (offline) {
                s.close();
            }
            sockets.add(s);
            return s;
        }
    }

    @Before
    public void pairPrinter() throws Exception {
        ShadowPrinter.sockets.clear();
        ShadowPrinter.offline = false;
        ShadowPrinter.connectMillis = 0;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        printer = adapter.getRemoteDevice(ADDRESS);
        shadowOf(printer).setName("PT-210");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        loginDemo();
    }

    @After
    public void closeMain() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        if (main != null) {
            main.destroy();
        }
    }

    private FFMainActivity openMain(boolean printerSaved) throws Exception {
        if (printerSaved) {
            new MFDevicePrefUtils(RuntimeEnvironment.getApplication()).setBlueAddress(ADDRESS);
        }
        main = Robolectric.buildActivity(FFMainActivity.class).setup();
        return main.get();
    }

    private static boolean connected(int i) {
        return ShadowPrinter.sockets.size() > i && ShadowPrinter.sockets.get(i).isConnected()
                && GuZhiApplication.getInstance().getDevice() != null;
    }

    /** What each connection's socket received so far, as GBK text. */
    private List<String> printed() throws IOException {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ShadowPrinter.sockets.size(); i++) {
            if (pages.size() <= i) {
                pages.add(new ByteArrayOutputStream());
            }
            InputStream in = shadowOf(ShadowPrinter.sockets.get(i)).getOutputStreamSink();
            while (in.available() > 0) {
                pages.get(i).write(in.read());
            }
            texts.add(pages.get(i).toString("GBK"));
        }
        return texts;
    }

    private String pageWith(final String text) throws Exception {
        final String[] page = new String[1];
        waitFor("printed " + text, () -> {
            for (String p : printed()) {
                if (p.contains(text) && p.endsWith("\u001DV\u0001")) { // whole, up to the cut
                    page[0] = p;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int blueIcon() {
        ImageView icon = (ImageView) main.get().findViewById(R.id.blue_img);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static List<Order> stored() {
        return new CommentDbHelper<Order>().queryForAll(Order.class);
    }

    @Test
    public void addPrinterListsPairedDevicesAndATestPrintSavesItAndConnectsTheMainScreen() throws Exception {
        openMain(false);
        final MFAddBluetoothActivity add = open(MFAddBluetoothActivity.class, null);
        final ListView list = (ListView) add.findViewById(R.id.lv_paired_devices);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, list.getCount());
        assertEquals("PT-210", ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.getChildAt(0).findViewById(R.id.text_print).performClick();
        assertTrue(pageWith("打印测试").contains("打印机连接成功"));
        waitFor("address saved", () -> ADDRESS.equals(new MFDevicePrefUtils(add).getBlueAddress()));
        waitFor("main screen connects", () -> connected(1));
        assertEquals(R.drawable.mf_witer_on, blueIcon());
    }

    @Test
    public void addPrinterWithBluetoothOffPromptsAndAFailedTestPrintSavesNothing() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<MFAddBluetoothActivity> c = Robolectric.buildActivity(MFAddBluetoothActivity.class).setup();
        assertEquals("蓝牙功能未打开", ((TextView) c.get().findViewById(R.id.tips1)).getText().toString());
        assertEquals(View.GONE, c.get().findViewById(R.id.bluetooth_list_layout).getVisibility());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowPrinter.offline = true;
        c.pause().resume();
        ListView list = (ListView) c.get().findViewById(R.id.lv_paired_devices);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.getChildAt(0).findViewById(R.id.text_print).performClick();
        waitFor("print fails", () -> "打印失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", new MFDevicePrefUtils(c.get()).getBlueAddress());
        c.destroy();
    }

    @Test
    public void addPrinterKeepsTheChosenDeviceWhenPairingsChangeAndLeavingEndsATestConnect() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice other = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(other).setName("PT-OTHER");
        ActivityController<MFAddBluetoothActivity> c = Robolectric.buildActivity(MFAddBluetoothActivity.class).setup();
        ListView list = (ListView) c.get().findViewById(R.id.lv_paired_devices);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Another printer is paired in the system settings and comes first.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(other, printer)));
        c.pause().resume();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View chosen = list.getChildAt(1).findViewById(R.id.text_print);
        assertEquals(View.VISIBLE, chosen.getVisibility());

        ShadowPrinter.connectMillis = 700;
        chosen.performClick();
        c.pause().stop();
        waitFor("the left test connect ends", () -> !ShadowDialog.getLatestDialog().isShowing());
        ShadowPrinter.connectMillis = 0;
        c.restart().resume();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.getChildAt(1).findViewById(R.id.text_print).performClick();
        assertTrue(pageWith("打印测试").contains("打印机连接成功"));
        waitFor("address saved", () -> ADDRESS.equals(new MFDevicePrefUtils(c.get()).getBlueAddress()));
        c.pause().stop().destroy();
    }

    @Test
    public void printButtonQueuesTheOrderRetriesAFailedPrintThenStoresAndReportsIt() throws Exception {
        final List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        ShadowPrinter.connectMillis = 700;
        openMain(true);
        waitFor("printer connected", () -> blueIcon() == R.drawable.mf_witer_on);
        main.get().findViewById(R.id.tab_second).performClick();
        waitFor("order card", () -> find(main.get().getWindow().getDecorView(), "MT20241004") != null);
        View card = find(main.get().getWindow().getDecorView(), "MT20241004");
        while (find(card, "打印订单") == null) {
            card = (View) card.getParent();
        }
        ShadowPrinter.offline = true;
        find(card, "打印订单").performClick();
        waitFor("print fails", () -> "打印失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stored().isEmpty());

        // The printer is back: the connection check (4) is still connecting when the queue check (3) prints.
        ShadowPrinter.offline = false;
        tick(main.get(), 4);
        tick(main.get(), 3);
        String page = pageWith("#4 美团外卖");
        assertTrue(page.startsWith("\u001B@"));
        for (String part : new String[]{"麻婆豆腐", "x1    18.00", "米饭", "配送费    3.00", "合计：24.00元", "望京西园 2 区", "赵女士 13911110004"}) {
            assertTrue(part + " in " + page, page.contains(part));
        }
        waitFor("order stored", () -> stored().size() == 1);
        assertEquals("1004", stored().get(0).getOrderId());
        final long settled = System.currentTimeMillis() + 1500;
        waitFor("later checks", () -> System.currentTimeMillis() > settled);
        int prints = 0;
        for (String p : printed()) {
            prints += p.contains("#4 美团外卖") ? 1 : 0;
        }
        assertEquals(1, prints);
        assertEquals(R.drawable.mf_witer_on, blueIcon());
        assertTrue(thrown.toString(), thrown.isEmpty());

        tick(main.get(), 2);
        waitFor("stored order reported and removed", () -> stored().isEmpty());
        final UserParam p = new UserParam();
        p.setUserId("10001");
        assertFalse(call(l -> new UserApi(main.get()).orderQueryNotPrint(p, l)).contains("\"1004\""));
    }

    @Test
    public void autoAcceptPlatformPrintsTheNotPrintedOrdersOneAtATimeAndAnOrderPrintedByHandMeanwhile() throws Exception {
        UserParam p = new UserParam();
        p.setUserId("10001");
        p.setTarget("unprocessed");
        p.setTimestamp("0");
        p.setPageSize("20");
        Order byHand = ((OrderListData) JsonUtil.getMode(call(l -> new UserApi(RuntimeEnvironment.getApplication()).orderList(p, l)),
                OrderListData.class)).getData().get(0);
        setOrderAuto("mt", 2);
        ShadowPrinter.connectMillis = 300;
        openMain(true);
        Field current = FFMainActivity.class.getDeclaredField("currentOrder");
        current.setAccessible(true);
        waitFor("first order printing", () -> current.get(main.get()) != null);
        HashMap<String, Object> print = new HashMap<>();
        print.put("event", "order_handle");
        print.put("opt", "print");
        print.put("order", byHand);
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(print);
        String first = pageWith("#9 美团外卖");
        String second = pageWith("#4 美团外卖");
        pageWith("#1 美团外卖");
        assertTrue(first.contains("烤鸭套餐") && first.contains("送达时间") && !first.contains("#4"));
        assertFalse(second.contains("#9"));
        waitFor("all stored", () -> stored().size() >= 3);
        assertEquals("1009-booking", stored().get(0).getOrderId());
        final long settled = System.currentTimeMillis() + 1500;
        waitFor("later checks", () -> System.currentTimeMillis() > settled);
        for (String day : new String[]{"#9 ", "#4 ", "#1 "}) {
            int prints = 0;
            for (String page : printed()) {
                prints += page.contains(day + "美团外卖") ? 1 : 0;
            }
            assertEquals(day, 1, prints);
        }
    }

    @Test
    public void testPrintFromTheMeTabPrintsTheTestPage() throws Exception {
        openMain(true);
        main.get().findViewById(R.id.tab_four).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        main.get().findViewById(R.id.text_print).performClick();
        assertTrue(pageWith("打印测试").contains("打印机连接成功"));
    }

    @Test
    public void printerIconFollowsConnectionsAndThreeFailuresSoundTheAlarmUntilReconnected() throws Exception {
        openMain(true);
        waitFor("icon on", () -> blueIcon() == R.drawable.mf_witer_on);
        ShadowPrinter.offline = true;
        for (int i = 1; i <= 3; i++) {
            tick(main.get(), 4);
            waitFor("failure " + i, () -> GuZhiApplication.getInstance().getDevice() == null);
            assertEquals(R.drawable.mf_witer_close, blueIcon());
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(i == 3, played.contains(R.raw.bluetooth_disconnect));
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(Collections.frequency(played, R.raw.bluetooth_disconnect) >= 2);

        ShadowPrinter.offline = false;
        tick(main.get(), 4);
        waitFor("icon on again", () -> blueIcon() == R.drawable.mf_witer_on);
        int alarms = Collections.frequency(played, R.raw.bluetooth_disconnect);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(alarms, Collections.frequency(played, R.raw.bluetooth_disconnect));
    }
}
