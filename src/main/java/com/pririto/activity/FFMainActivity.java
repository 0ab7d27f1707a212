/*
 * Runs the main screen for handling orders: four tab fragments, a Bluetooth print queue, voice
 * announcements for order events, unread badges, and periodic server polling and log upload. Timer
 * tasks only post message codes to handler, which then calls getData, orderPrintFinish, initBlue,
 * getDealList, playOrder, updateLog or the print step on the handler's thread. Orders to print
 * come from getData or a print event into notPrintOrders or nowPrientOrders. check_list takes the
 * head and asks connectDevice to print it, onConnected prints currentOrder, and printState stores
 * each success in mDbHelper for orderPrintFinish to report. Bus events and getDealList feed
 * playOrders, which playOrder drains one sound at a time. initData starts the timers, and
 * onDestroy stops them and unregisters from the bus.
 */
package com.pririto.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jauker.widget.BadgeView;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.pririto.GuZhiApplication;
import com.pririto.R;
import com.pririto.api.ApiConfig;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.db.CommentDbHelper;
import com.pririto.event.EventBus;
import com.pririto.fragment.DistributionChannelFragment;
import com.pririto.fragment.FFPersonFragment;
import com.pririto.fragment.HandleFragment;
import com.pririto.fragment.OrderChannelFragment;
import com.pririto.http.VolleyListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pririto.manager.SettingManager;
import com.pririto.model.ALShop;
import com.pririto.model.Deliver;
import com.pririto.model.DeliverWifi;
import com.pririto.model.FixedSizeLinkedHashMap;
import com.pririto.model.Order;
import com.pririto.model.ShopInfo;
import com.pririto.model.TopicChannel;
import com.pririto.model.XiaomiOrder;
import com.pririto.model.XiaomiUser;
import com.pririto.model.result.DealListData;
import com.pririto.model.result.DeliverListData;
import com.pririto.model.result.DeliverWifiListData;
import com.pririto.model.result.OrderListData;
import com.pririto.model.result.ShopStatusListData;
import com.pririto.uc.addresspick.OptionsPickerView;
import com.pririto.uc.addresspick.ProvinceBean;
import com.pririto.uc.addresspick.WheelView;
import com.pririto.utils.util.CommAppPrefUtils;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.FileUtility;
import com.pririto.utils.util.JSONHelper;
import com.pririto.utils.util.JsonUtil;
import com.pririto.utils.util.MFDevicePrefUtils;
import com.pririto.utils.util.PrintUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class FFMainActivity extends GzBaseTooolBarActivity2 implements View.OnClickListener {
    /**
     * Same object as this, set in initView. It is used as the Context for API objects and the pay
     * Intent inside callbacks.
     */
    private Activity mActivity;

    /**
     * 定义Fragment Tag
     */
    private String mCurrentFragmentTag = "";// 当前tag
    private FragmentManager mFragmentManager;
    /**
     * Pending transaction shared by attachFragment and detachFragment, so one tab switch hides and
     * shows in a single commit. commitTransactions sets it back to null.
     */
    private FragmentTransaction mFragmentTransaction;
    private RadioGroup mTab_group;
    private RadioButton mTab_first;
    private RadioButton mTab_second;
    private RadioButton mTab_three;
    private RadioButton mTab_four;
    private RadioButton mTab_edg;
    private RelativeLayout mFragment_container;
    private RadioButton tab_edgdef;
    private TextView handle_unread;
    private TextView order_unread;
    private TextView peisong_unread;
    private EditText editText;


    public boolean isConflict = false;
    private boolean isCurrentAccountRemoved = false;
    private final String mServiceName = "com.pplive.sdk.service";
    /**
     * Orders fetched by getData that still need printing. Its head is removed only after a
     * successful print, so a failed print is tried again.
     */
    private LinkedList<Order> notPrintOrders = new LinkedList<>();
    /**
     * Keys are the status-suffixed order ids already put into notPrintOrders, so a repeated poll
     * does not queue the same order and status twice.
     */
    Map notPrintMap = new FixedSizeLinkedHashMap();
    /**
     * Order ids that getDealList has already auto-accepted and queued sounds for.
     * xiaomiOrderHandleEvent skips the order_created and order_accepted sounds for these ids.
     */
    Map dealNewMap = new FixedSizeLinkedHashMap();
    /**
     * Orders queued by hand through the order_handle print event. check_list serves this queue
     * before notPrintOrders.
     */
    private LinkedList<Order> nowPrientOrders = new LinkedList<>();
    private CommentDbHelper mDbHelper;
    private FFUserPrefUtils userPrefUtils;
    /**
     * Announcements waiting for playOrder, filled by getData, getDealList and
     * xiaomiOrderHandleEvent.
     */
    private LinkedList<XiaomiOrder> playOrders = new LinkedList<>();
    /**
     * Last announced item per orderId-plus-type key, used by playOrder to drop repeats within a
     * minute.
     */
    Map playOrdersMap = new FixedSizeLinkedHashMap();
    /**
     * True while a sound and its repeats are playing. Once a sound has started, only the
     * completion listener in playOrder clears it.
     */
    private boolean orderPlay = false;
    /**
     * Set by check_list when a print starts and cleared by printState, so check_list starts no new
     * queued print while one is running.
     */
    boolean printing = false;
    /**
     * The queue head being printed. onConnected prints it, and printState compares it by reference
     * with the head of nowPrientOrders.
     */
    private Order currentOrder = null;
    /**
     * One player shared by all announcements. Each new sound releases the previous player, and
     * onDestroy releases the last.
     */
    private MediaPlayer mPlayer = null;
    /**
     * Latest unread count per channel title. setOrderUnread and setPeisongUnread sum these into
     * the two tab badges.
     */
    private HashMap<String, Integer> unreadMap = new HashMap<>();
    private SQLiteDatabase db;
    /**
     * Guards autoSettingChangeEvent so the not-printed poll and print-finish timers are scheduled
     * only once while auto accept stays on.
     */
    private boolean taskIsStart=false;
    private Timer notPrintTimer;
    private TimerTask notPrintTimerTask;
    private Timer printFinishTimer;
    private TimerTask printFinishTimerTask;
    private Timer checkListTimer;
    private TimerTask checkListTimerTask;
    private Timer checkBlueTimer;
    private TimerTask checkBlueTimerTask;
    private Timer dealListTimer;
    private TimerTask dealListTimerTask;
    private Timer playOrderTimer;
    private TimerTask playOrderTimerTask;
    private Timer updateLogTimer;
    private TimerTask updateLogTimerTask;

    private CommAppPrefUtils appPrefUtils;
    /**
     * Read by playOrder for the repeat count of each sound type; created in initData.
     */
    MFDevicePrefUtils prefUtils;
    /**
     * Remaining plays of the current announcement. It is loaded from prefUtils for each sound type
     * and counted down by the completion listener.
     */
    int playCount=1;
    /**
     * Handed to SettingManager after each successful getDeliverWifiList. The same list object is
     * cleared and refilled, never replaced.
     */
    private ArrayList<DeliverWifi> deliverWifis = new ArrayList<>();

    /**
     * Message codes for handler. Each timer task posts one of them, check_list posts HANDLE_print,
     * and HANDLE_getNotPrint is also posted with a 1 s delay after orders are accepted.
     */
    static final int HANDLE_getNotPrint =0;
    static final int HANDLE_print =1;
    static final int HANDLE_orderPrintFinish =2;
    static final int HANDLE_check_list =3;
    static final int HANDLE_check_blue =4;
    static final int HANDLE_get_auto_order =5;

    static final int HANDLE_play_order =6;
    static final int HANDLE_update_log =7;

    /**
     * Task types passed through connectDevice. onConnected switches on them to choose what to
     * print on the socket.
     */
    static final int TASK_TYPE_CONNECT =1;
    static final int TASK_TYPE_PRINT =2;
    static final int TASK_TYPE_PRINT_TEST =3;


    @Override
    public int getContentView() {
        // Returns ff_activity_main_cut only when app_packageName equals SUPERAIDE and differs from
        // ALL. Every other case, including ALL, uses ff_activity_main.
        if (!ApiConfig.app_packageName.equals(ApiConfig.ALL)) {
            if (ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE)) {
                return R.layout.ff_activity_main_cut;
            } else {
                return R.layout.ff_activity_main;
            }
        } else {
            return R.layout.ff_activity_main;
        }
    }

    @Override
    public void setTitleBarView() {
    }



    /**
     * Created as a field, so it is bound to the Looper of the thread that builds the activity.
     * Timer tasks run on Timer threads and post here, so the real work runs on this handler's
     * thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HANDLE_getNotPrint:
                    getData();
                    break;
                case HANDLE_print:
                    // Posted by check_list only after it has set printing and currentOrder.
                    connectDevice(TASK_TYPE_PRINT);
                    break;
                case HANDLE_orderPrintFinish:
                    orderPrintFinish();
                    break;
                case HANDLE_check_list:
                    // Starts a print only when a printer is stored and no print is running. It
                    // peeks instead of polling, so the order stays queued until printState removes
                    // it. Example: with one order in each queue, the hand-queued one in
                    // nowPrientOrders prints first and the other waits for a later tick.
                    if (GuZhiApplication.getInstance().getDevice() != null) {
                        if (!printing) {
                            if (!nowPrientOrders.isEmpty()) {
                                printing = true;
                                currentOrder = nowPrientOrders.peek();
                                handler.sendEmptyMessage(HANDLE_print);
                            } else if (!notPrintOrders.isEmpty()) {
                                printing = true;
                                currentOrder = notPrintOrders.peek();
                                handler.sendEmptyMessage(HANDLE_print);
                            }
                        }
                    }
                    break;
                case HANDLE_check_blue:
                    initBlue();
                    break;
                case HANDLE_get_auto_order:
                    getDealList();
                    break;
                case HANDLE_play_order:
                    playOrder();
                    break;
                case HANDLE_update_log:
                    updateLog();
                    break;
            }

            super.handleMessage(msg);
        }
    };
    @Override
    public void initView() {
        mActivity = this;
        handle_unread = (TextView) findViewById(R.id.handle_unread);
        order_unread = (TextView) findViewById(R.id.order_unread);
        peisong_unread = (TextView) findViewById(R.id.peisong_unread);
        // Registers every @Subscribe method of this activity on the shared bus, with main-thread
        // enforcement. onDestroy unregisters it.
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).register(this);
        userPrefUtils = new FFUserPrefUtils(this);
        mFragmentManager = getSupportFragmentManager();
        mFragment_container = (RelativeLayout) findViewById(R.id.fragment_container);
        mTab_first = (RadioButton) findViewById(R.id.tab_first);
        mTab_second = (RadioButton) findViewById(R.id.tab_second);
        mTab_three = (RadioButton) findViewById(R.id.tab_three);
        mTab_four = (RadioButton) findViewById(R.id.tab_four);
        mTab_group = (RadioGroup) findViewById(R.id.tab_group);
        mTab_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each tab maps to a tag string that getFragment also uses to find or create the
                // fragment, so the tags here and there must match.
                switch (i)
                {
                    case R.id.tab_first:
                        switchFragmen("订单处理");
                        break;
                    case R.id.tab_second:
                        switchFragmen("订单");
                        break;
                    case R.id.tab_three:
                        switchFragmen("配送");
                        break;
                    case R.id.tab_four:
                        switchFragmen("我的");
                        break;
                }
            }
        });
    }

    @Override
    public void initData() {
        // prefUtils and mDbHelper are created before the timers that read them start.
        prefUtils=new MFDevicePrefUtils(this);
        mDbHelper=new CommentDbHelper();
        // The first switch hides nothing, because mCurrentFragmentTag starts empty and getFragment
        // returns null for a tag it does not know.
        switchFragmen("订单处理");
        startCheckListTimer();
        initBlue();
        startCheckBlueTimer();
        // getDealList and updateLog run once here, because their timers first fire only after a
        // full period (60 s and one hour).
        getDealList();
        startDealListTimer();
        startPlayOrderTimer();
        updateLog();
        startUpdateLogTimer();
        // The picker is built before initDadaReason fills provinceBeanList. This works because the
        // list is read only when the picker is shown or an item is chosen.
        initOptionPicker();
        initDadaReason();
        getDeliverWifiList();
        getShopStatus();

    }

    /**
     * Fetches the delivery Wi-Fi list for the logged-in user and stores it in SettingManager; the
     * get_wifi_device_list event repeats this. Network failures are ignored.
     */
    private void getDeliverWifiList() {
        UserParam param = new UserParam();
        param.setUserId(""+ userPrefUtils.getUser().getId());
        UserApi api = new UserApi(mActivity);
        api.deliverWifiList(param, new VolleyListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String response, String tag) {
                if (JSONHelper.isSuccess(response)){
                    // The tag check limits the list update to responses from this endpoint.
                    if (tag.equals("v1/deliver/wifi/list.do")){
                        DeliverWifiListData data = (DeliverWifiListData) JsonUtil.getMode(response, DeliverWifiListData.class);
                        deliverWifis.clear();
                        deliverWifis.addAll(data.getData());
                        SettingManager.getInstance().setDeliverWifis(deliverWifis);
                    }
                }else{
                    // On a server-side failure its message is shown, and deliverWifis keeps the
                    // previous list.
                    Toast.makeText(mActivity, ""+JSONHelper.getResultMsg(response), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFaile(VolleyError volleyError, String tag) {

            }
        });
    }


    /**
     * Hides the current fragment and shows or adds the one for tag, in one transaction. Switching
     * to the current tag does nothing. Any exception is printed and swallowed; if it is thrown
     * before the assignment, mCurrentFragmentTag stays unchanged.
     */
    private void switchFragmen(String tag) {
        try {
            if (!TextUtils.equals(mCurrentFragmentTag, tag)) {
                if (mCurrentFragmentTag != null) {
                    detachFragment(getFragment(mCurrentFragmentTag));
                }

                attachFragment(R.id.fragment_container, getFragment(tag), tag);

                mCurrentFragmentTag = tag;
                commitTransactions();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Begins a transaction only if none is pending, so the hide and show calls of one switch
     * collect in the same transaction.
     */
    protected FragmentTransaction ensureTransaction() {
        if (mFragmentTransaction == null) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction
                    .setTransition(FragmentTransaction.TRANSIT_NONE);
        }

        return mFragmentTransaction;
    }

    /**
     * A hidden fragment is shown again, and a new one is added with its tag so getFragment can
     * find it later. A fragment already added and visible needs no change, and a null fragment is
     * ignored.
     */
    protected void attachFragment(int layout, Fragment f, String tag) {
        if (f != null) {
            if (f.isHidden()) {
                ensureTransaction();
                mFragmentTransaction.show(f);
            } else if (!f.isAdded()) {
                ensureTransaction();
                mFragmentTransaction.add(layout, f, tag);
            }
        }
    }

    /**
     * Hides the fragment rather than removing it, so it keeps its state and attachFragment shows
     * it again on the next visit.
     */
    protected void detachFragment(Fragment f) {
        if (f != null && !f.isDetached()) {
            ensureTransaction();
            mFragmentTransaction.hide(f);
        }
    }

    /**
     * Commits only a non-empty pending transaction, allowing state loss so that a commit after the
     * state is saved does not throw. It then clears the field so the next switch begins a fresh
     * transaction.
     */
    protected void commitTransactions() {
        if (mFragmentTransaction != null && !mFragmentTransaction.isEmpty()) {
            mFragmentTransaction.commitAllowingStateLoss();
            mFragmentTransaction = null;
        }
    }

    /**
     * Reuses the fragment already added under tag. Otherwise it creates a new instance for the
     * four known tags and returns null for any other. A created instance is not added here, so a
     * caller that does not attach it gets a fresh, unattached fragment on each call.
     */
    private Fragment getFragment(String tag) {
        Fragment f = mFragmentManager.findFragmentByTag(tag);
        if (f == null) {
            if ("订单处理".equals(tag)) {
                f = HandleFragment.newInstance();
            } else if ("订单".equals(tag)) {
                f = OrderChannelFragment.newInstance();
            } else if ("配送".equals(tag)) {
                f = DistributionChannelFragment.newInstance();
            } else if ("我的".equals(tag)) {
                f = FFPersonFragment.newInstance();
            }
        }
        return f;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * For TASK_TYPE_PRINT it returns the result of printing currentOrder, and for
     * TASK_TYPE_PRINT_TEST the result of the test print. A connect-only task and any other type
     * return true.
     */
    @Override
    public boolean onConnected(BluetoothSocket socket, int taskType) {
        switch (taskType) {
            case TASK_TYPE_CONNECT:

                break;
            case TASK_TYPE_PRINT:
                return PrintUtil.printOrder(socket, currentOrder);
            case TASK_TYPE_PRINT_TEST:
                return PrintUtil.printTest(socket);

        }

        return true;
    }
    @Override
    public void printState(boolean b) {
        // currentOrder is the head of the queue check_list took it from; an order queued by hand
        // while an automatic one prints stays in nowPrientOrders. Only the print task of
        // currentOrder reports here. Every printed order is stored in mDbHelper and reported later by
        // orderPrintFinish. On failure both queues stay unchanged and printing and currentOrder
        // are cleared, so the same head is tried again.
        if (b && currentOrder!=null) {
            mDbHelper.create(currentOrder);
            // peek is compared by reference. The hand-queued head is removed only if it is the
            // very object just printed; otherwise the head of notPrintOrders is removed.
            if (nowPrientOrders.peek() == currentOrder){
                nowPrientOrders.remove();
                currentOrder=null;
            }else{
                notPrintOrders.remove();
                currentOrder=null;
            }
            printing=false;

        }else{
            currentOrder=null;
            printing=false;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels all seven timers so their tasks post no more messages, frees the media player,
        // and unregisters from the bus that initView registered on.
        super.onDestroy();
        stopNotPrintTimer();
        stopPrintFinishTimer();
        stopCheckListTimer();
        stopCheckBlueTimer();
        stopDealListTimer();
        stopPlayOrderTimer();
        stopUpdateLogTimer();
        if (mPlayer!=null){
            mPlayer.release();
        }
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back sends the task to the background instead of finishing, so the activity, its timers
        // and its polling keep running; the key is consumed. Other keys return false without being
        // passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        } else
            result = false;

        return result;
    }

    @Subscribe
    public void setUnreadEvent(HashMap<String, Object> map) {
        String event = (String) map.get("event");
        if ("setOrderTagUnread".equals(event)) {
            String title= (String) map.get("title");
            int unReadCount=(int) map.get("unReadCount");
            if (!unreadMap.containsKey(title)){
                unreadMap.put(title,unReadCount);
            }else{
                unreadMap.remove(title);
                unreadMap.put(title,unReadCount);
            }
            setOrderUnread();
            setPeisongUnread();
        }
    }

    /**
     * Sums the 预约订单 and 申请退款 counts into the order tab badge and passes each count to the order
     * fragment. Example: counts 2 and 3 give a badge of 5, and a title never reported adds 0.
     */
    private void setOrderUnread() {
        int unreadCount=0;
        if (unreadMap.containsKey("预约订单")){
            unreadCount+=unreadMap.get("预约订单");
            Fragment f = getFragment("订单");
            OrderChannelFragment orderChannelFragment= (OrderChannelFragment) f;
            orderChannelFragment.setUnread("预约订单",unreadMap.get("预约订单"));
        }
        if (unreadMap.containsKey("申请退款")){
            unreadCount+=unreadMap.get("申请退款");
            Fragment f = getFragment("订单");
            OrderChannelFragment orderChannelFragment= (OrderChannelFragment) f;
            orderChannelFragment.setUnread("申请退款",unreadMap.get("申请退款"));
        }
        setUnread("order_unread",unreadCount);
    }

    /**
     * Uses the same scheme for the delivery tab: the 待接单 and 订单异常 counts are summed into its badge
     * and passed to the distribution fragment.
     */
    private void setPeisongUnread() {
        int unreadCount=0;
        if (unreadMap.containsKey("待接单")){
            unreadCount+=unreadMap.get("待接单");
            Fragment f = getFragment("配送");
            DistributionChannelFragment distributionChannelFragment= (DistributionChannelFragment) f;
            distributionChannelFragment.setUnread("待接单",unreadMap.get("待接单"));
        }
        if (unreadMap.containsKey("订单异常")){
            unreadCount+=unreadMap.get("订单异常");
            Fragment f = getFragment("配送");
            DistributionChannelFragment distributionChannelFragment= (DistributionChannelFragment) f;
            distributionChannelFragment.setUnread("订单异常",unreadMap.get("订单异常"));
        }
        setUnread("peisong_unread",unreadCount);
    }

    /**
     * Creates the BadgeView for a TextView on first use and keeps it in the view's tag; later
     * calls only change its count. Types other than the two known ones do nothing.
     */
    private void setUnread(String unreadType, int unreadCount) {
        if (unreadType.equals("order_unread")){
            if (order_unread.getTag()!=null){
                BadgeView badgeView= (BadgeView) order_unread.getTag();
                badgeView.setBadgeCount(unreadCount);
            }else{
                BadgeView badgeView = new BadgeView(this);
                badgeView.setTargetView(order_unread);
                badgeView.setBadgeGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                badgeView.setBackground(9, Color.parseColor("#fd6e6e"));
                badgeView.setBadgeCount(unreadCount);
                order_unread.setTag(badgeView);
            }
        }

        if (unreadType.equals("peisong_unread")){
            if (peisong_unread.getTag()!=null){
                BadgeView badgeView= (BadgeView) peisong_unread.getTag();
                badgeView.setBadgeCount(unreadCount);
            }else{
                BadgeView badgeView = new BadgeView(this);
                badgeView.setTargetView(peisong_unread);
                badgeView.setBadgeGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                badgeView.setBackground(9, Color.parseColor("#fd6e6e"));
                badgeView.setBadgeCount(unreadCount);
                peisong_unread.setTag(badgeView);
            }
        }
    }

    /**
     * Sends opt for orderId on behalf of the logged-in user. Only a successful confirm shows a
     * toast, and failures of either kind are silent.
     */
    private void orderHandleAuto(final String orderId,final String opt) {
        com.pririto.api.param.UserParam param = new com.pririto.api.param.UserParam();
        param.setOpt(opt);
        param.setOrderId(orderId);
        param.setUserId("" + userPrefUtils.getUser().getId());

        final UserApi api = new UserApi(FFMainActivity.this);
        api.orderHandle(param, new VolleyListener() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onSuccess(String response, String tag) {

                if (JSONHelper.isSuccess(response)) {
                    if (opt.equals("confirm")) {
                        Toast.makeText(FFMainActivity.this, "自动接单成功", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFaile(VolleyError volleyError, String tag) {
            }
        });
    }

    /**
     * Fetches orders not yet printed and appends new ones to notPrintOrders, where check_list
     * picks them up. It is polled every 20 s while auto accept is on, and is also posted 1 s after
     * an accept.
     */
    private void getData(){
            UserParam param = new UserParam();
            param.setUserId(""+ userPrefUtils.getUser().getId());
            UserApi api = new UserApi(this);
            api.orderQueryNotPrint(param, new VolleyListener() {
                @Override
                public void onStart(String tag) {

                }

                @Override
                public void onSuccess(String response, String tag) {
                    if (JSONHelper.isSuccess(response)) {
                        OrderListData data = (OrderListData) JsonUtil.getMode(response, OrderListData.class);
                        if (data != null && data.getData() != null && data.getData().size() > 0) {
                            for (Order order : data.getData()) {
                                // The status is appended to the id before the duplicate check, so
                                // the same order returned with a new status is queued and printed
                                // again. Example: id 123 with status invalid becomes 123-invalid.
                                // The suffixed id is also what printState stores and
                                // orderPrintFinish reports.
                                order.setOrderId(order.getOrderId()+"-"+order.getStatus());
                                if (!notPrintMap.containsKey(order.getOrderId())) {
                                    notPrintMap.put(order.getOrderId(), order.getOrderId());
                                    notPrintOrders.offer(order);
                                    // An invalid order also queues a cancellation sound under its
                                    // suffixed id.
                                    if (order.getStatus().equals("invalid")) {
                                        XiaomiOrder xiaomiOrder = new XiaomiOrder();
                                        xiaomiOrder.setOrderId(order.getOrderId());
                                        xiaomiOrder.setType("order_canceled");
                                        playOrders.offer(xiaomiOrder);
                                    }

                                }
                            }
                        }

                    }else{
                        Toast.makeText(FFMainActivity.this, ""+JSONHelper.getResultMsg(response), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFaile(VolleyError volleyError, String tag) {
                    com.pririto.api.ResultCode.toastVolleyError(FFMainActivity.this,volleyError);
                }
            });

    }

    /**
     * Reports every order stored by printState as printed, joining their ids with commas, then
     * deletes those rows on success. Example: stored ids A and B give "A,B". An empty table sends
     * nothing, and a failed request keeps the rows for the next run.
     */
    private void orderPrintFinish(){

        List<Order> list = mDbHelper.queryForAll(Order.class);
        String orderIds="";
        if (list.size()>0) {
            Log.d("url:", "list.size()" + list.size());
            Log.d("url:", "list.tostring" + list.toString());
            for (int i = 0; i < list.size(); i++) {

                Order order = list.get(i);
                if (i == list.size() - 1) {
                    orderIds += order.getOrderId();
                } else {
                    orderIds += order.getOrderId() + ",";
                }
            }
            UserParam param = new UserParam();
            param.setOrderIds(orderIds);
            param.setUserId("" + userPrefUtils.getUser().getId());
            UserApi api = new UserApi(this);
            api.orderPrintFinish(param, new VolleyListener() {
                @Override
                public void onStart(String tag) {

                }

                @Override
                public void onSuccess(String response, String tag) {
                    if (JSONHelper.isSuccess(response)) {
                        // Deletes the list read before the request rather than running a new
                        // query, so rows stored while the request was pending stay for the next
                        // run.
                        if (list.size() > 0) {
                            for (Order order : list) {
                                mDbHelper.remove(order);
                            }
                        }
                    } else {
                        Toast.makeText(FFMainActivity.this, "" + JSONHelper.getResultMsg(response), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFaile(VolleyError volleyError, String tag) {
                    com.pririto.api.ResultCode.toastVolleyError(FFMainActivity.this, volleyError);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Polls not-printed orders every 20 s after a 20 s delay. A fresh task is made on each start
     * because a cancelled TimerTask cannot be scheduled again. Calling this twice without a stop
     * would schedule two tasks on one Timer, which the taskIsStart guard prevents.
     */
    private void startNotPrintTimer() {
        if (notPrintTimer==null){
            notPrintTimer=new Timer();
        }
        notPrintTimerTask=new NotPrintTimerTask();
        notPrintTimer.schedule(notPrintTimerTask,20000,20000);

    }

    /**
     * Reports finished prints every 11 s. Like startNotPrintTimer, it runs only while auto accept is on.
     */
    private void startPrintFinishTimer() {
        if (printFinishTimer==null){
            printFinishTimer=new Timer();
        }
        printFinishTimerTask=new PrintFinishTimerTask();
        printFinishTimer.schedule(printFinishTimerTask,11000,11000);

    }

    /**
     * Drives the print queue: every second, check_list may start the next print.
     */
    private void startCheckListTimer() {
        if (checkListTimer==null){
            checkListTimer=new Timer();
        }
        checkListTimerTask=new CheckListTimerTask();
        checkListTimer.schedule(checkListTimerTask,1000,1000);

    }

    /**
     * Repeats the printer lookup and connection every 10 s.
     */
    private void startCheckBlueTimer() {
        if (checkBlueTimer==null){
            checkBlueTimer=new Timer();
        }
        checkBlueTimerTask=new CheckBlueTimerTask();
        checkBlueTimer.schedule(checkBlueTimerTask,10000,10000);

    }
    /**
     * Polls the order list for auto accept and announcements every 60 s, after a 60 s delay.
     */
    private void startDealListTimer() {
        if (dealListTimer==null){
            dealListTimer=new Timer();
        }
        dealListTimerTask=new DealListTimerTask();
        dealListTimer.schedule(dealListTimerTask,60000,60000);

    }
    /**
     * Gives playOrder a chance every second to start the next announcement.
     */
    private void startPlayOrderTimer() {
        if (playOrderTimer==null){
            playOrderTimer=new Timer();
        }
        playOrderTimerTask=new PlayOrderTimerTask();
        playOrderTimer.schedule(playOrderTimerTask,1000,1000);

    }
    /**
     * Uploads the day's log every 3600000 ms, which is one hour.
     */
    private void startUpdateLogTimer() {
        if (updateLogTimer==null){
            updateLogTimer=new Timer();
        }
        updateLogTimerTask=new UpdateLogTimerTask();
        updateLogTimer.schedule(updateLogTimerTask,3600000,3600000);

    }



    /**
     * 停止定时器
     */
    private void stopNotPrintTimer() {
        // Setting the timer to null matters: a cancelled java.util.Timer cannot schedule new
        // tasks, and the matching startNotPrintTimer only creates a new Timer when the field is null.
        if (notPrintTimer != null) {
            notPrintTimer.cancel();
            notPrintTimer = null;

        }
        if (notPrintTimerTask != null) {
            notPrintTimerTask.cancel();
        }
    }
    /**
     * Follows the same pattern as stopNotPrintTimer. autoSettingChangeEvent calls both when no
     * auto accept setting is on.
     */
    private void stopPrintFinishTimer() {
        if (printFinishTimer != null) {
            printFinishTimer.cancel();
            printFinishTimer = null;

        }
        if (printFinishTimerTask != null) {
            printFinishTimerTask.cancel();
        }
    }
    private void stopCheckListTimer() {
        if (checkListTimer != null) {
            checkListTimer.cancel();
            checkListTimer = null;

        }
        if (checkListTimerTask != null) {
            checkListTimerTask.cancel();
        }
    }
    private void stopCheckBlueTimer() {
        if (checkBlueTimer != null) {
            checkBlueTimer.cancel();
            checkBlueTimer = null;

        }
        if (checkBlueTimerTask != null) {
            checkBlueTimerTask.cancel();
        }
    }
    private void stopDealListTimer() {
        if (dealListTimer != null) {
            dealListTimer.cancel();
            dealListTimer = null;

        }
        if (dealListTimerTask != null) {
            dealListTimerTask.cancel();
        }
    }
    private void stopPlayOrderTimer() {
        if (playOrderTimer != null) {
            playOrderTimer.cancel();
            playOrderTimer = null;

        }
        if (playOrderTimerTask != null) {
            playOrderTimerTask.cancel();
        }
    }

    private void stopUpdateLogTimer() {
        if (updateLogTimer != null) {
            updateLogTimer.cancel();
            updateLogTimer = null;

        }
        if (updateLogTimerTask != null) {
            updateLogTimerTask.cancel();
        }
    }

    /**
     * Runs on the Timer's own thread and does no work there. It only posts a code, so getData runs
     * on the handler's thread; the other task classes below follow the same rule.
     */
    class NotPrintTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(HANDLE_getNotPrint);
        }
    }

    class PrintFinishTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(HANDLE_orderPrintFinish);
        }
    }
    class CheckListTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(HANDLE_check_list);
        }
    }
    class CheckBlueTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(HANDLE_check_blue);
        }
    }
    class DealListTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(HANDLE_get_auto_order);
        }
    }
    class PlayOrderTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(HANDLE_play_order);
        }
    }

    class UpdateLogTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(HANDLE_update_log);
        }
    }

    @Subscribe
    public void orderHandleEvent(HashMap<String, Object> map) {
        String event = (String) map.get("event");
        if ("order_handle".equals(event)) {
            String opt = (String) map.get("opt");
            Order order = (Order) map.get("order");
            if (opt.equals("print")) {
                nowPrientOrders.offer(order);
            }
        }
    }
    private TopicChannel curentChannel;
    private Deliver curentDeliver;

    @Subscribe
    public void peisongHandleEvent(HashMap<String, Object> map) {
        String event = (String) map.get("event");
        if ("peisong_handle".equals(event)) {
            String opt = (String) map.get("opt");
            curentDeliver= (Deliver) map.get("deliver");
            curentChannel= (TopicChannel) map.get("channel");
            if (opt.equals("canel")) {
                pvOptions.setPicker(provinceBeanList, null, null);
                pvOptions.show();
            }

        }
    }

    @Subscribe
    public void alShopChange(HashMap<String, Object> map) {
        String event = (String) map.get("event");
        if ("al_shop".equals(event)) {
            ALShop alShop= (ALShop) map.get("al_shop");
            if (alShop.getType().equals("poi_status")){
                HashMap<String,Object> hashMap= new HashMap<>();
                hashMap.put("event","al_shop2");
                EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(hashMap);
            }
        }
    }


    @Subscribe
    public void xiaomiOrderHandleEvent(HashMap<String, Object> map) {
        String event = (String) map.get("event");
        if ("xiaome_order".equals(event)) {
            XiaomiOrder order= (XiaomiOrder) map.get("order");
            if (order.getType().equals("order_refund")||order.getType().equals("order_canceled")){
                if (order.isRetry()) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("event", "order_refresh_unread");
                    EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(hashMap);
                }else{
                    // Both refund and cancel events raise the 申请退款 count by one. Example: 2
                    // becomes 3, and a missing key becomes 1.
                    int unreadCount=0;
                    if (unreadMap.containsKey("申请退款")){
                        unreadCount=unreadMap.get("申请退款");
                        unreadMap.remove("申请退款");
                    }
                    unreadMap.put("申请退款",unreadCount+1);
                    setOrderUnread();
                }
            }

            if (order.getType().equals("order_created")){
                if (order.isRetry()) {
                    if (order.isBook()) {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("event", "order_refresh_unread");
                        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(hashMap);
                    }
                }else{
                    // Only booked orders change the 预约订单 count; a new order that is not booked
                    // changes no badge here.
                    if (order.isBook()){
                        int unreadCount=0;
                        if (unreadMap.containsKey("预约订单")){
                            unreadCount=unreadMap.get("预约订单");
                            unreadMap.remove("预约订单");
                        }
                        unreadMap.put("预约订单",unreadCount+1);
                        setOrderUnread();
                    }
                }
            }

            if (order.getType().equals("deliver_exception")){
                if (order.isRetry()) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("event", "peisong_refresh_unread");
                    EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(hashMap);
                }else{
                    int unreadCount=0;
                    if (unreadMap.containsKey("订单异常")){
                        unreadCount=unreadMap.get("订单异常");
                        unreadMap.remove("订单异常");
                    }
                    unreadMap.put("订单异常",unreadCount+1);
                    setPeisongUnread();
                }

            }
            if (order.getType().equals("order_created")){
                // Auto accept fires when any one platform's setting equals 2, whichever platform
                // this order comes from.
                if (SettingManager.getInstance().getEle_orderAuto()==2||
                        SettingManager.getInstance().getMt_orderAuto()==2||
                        SettingManager.getInstance().getBd_orderAuto()==2) {
                    orderHandleAuto("" + order.getOrderId(), "confirm");
                }
            }




            if (order.getType().equals("order_created")) {
                // Sounds for new and accepted orders are skipped for ids that getDealList already
                // handled, because it queued both sounds itself.
                if (!dealNewMap.containsKey(""+order.getOrderId())) {
                    playOrders.offer(order);
                }

            }else if(order.getType().equals("order_accepted")){
                // Fetches not-printed orders 1 s later, so the accepted order is queued for
                // printing without waiting for the 20 s poll.
                handler.sendEmptyMessageDelayed(HANDLE_getNotPrint,1000);
                if (!dealNewMap.containsKey(""+order.getOrderId())){
                    playOrders.offer(order);
                }


            }else if(order.getType().equals("order_canceled")){
                playOrders.offer(order);
            }else if(order.getType().equals("deliver_exception")){
                // The three delivery sounds are queued only when app_packageName equals ALL.
                // Cancel and refund sounds are always queued.
                if (ApiConfig.app_packageName.equals(ApiConfig.ALL)) {
                playOrders.offer(order);
                }
            }else if(order.getType().equals("order_refund")){
                playOrders.offer(order);
            }else if(order.getType().equals("deliver_money_exception")){//达达错误通知
                if (ApiConfig.app_packageName.equals(ApiConfig.ALL)) {
                    playOrders.offer(order);
                }
            }else if(order.getType().equals("deliver_expire")){//达达取消
                if (ApiConfig.app_packageName.equals(ApiConfig.ALL)) {
                    playOrders.offer(order);
                }
            }

        }
    }

    private void connectDevice(int taskType) {
        // Does nothing while no printer is stored; otherwise it hands the stored device and the
        // task type to the base class.
        BluetoothDevice device=GuZhiApplication.getInstance().getDevice();
        if (device!=null) {
            super.connectDevice(device, taskType);
        }
    }

    /**
     * Only bonded devices are searched. Nothing happens when no printer address is saved or when
     * the saved address is not paired. On a match, the device is stored application-wide and a
     * connect-only task (TASK_TYPE_CONNECT) is started.
     */
    public void initBlue() {
        // Called from initData, every 10 s by checkBlueTimer, and on the init_blue event. Each
        // call that finds the saved address starts a new connect task.
        MFDevicePrefUtils mfDevicePrefUtils = new MFDevicePrefUtils(this);
        String deviceAddress = mfDevicePrefUtils.getBlueAddress();
        if (deviceAddress == null || "".equals(deviceAddress)) return;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equals(deviceAddress)) {
                    GuZhiApplication.getInstance().setDevice(device);
                    isCheckBlue=true;
                    connectDevice(TASK_TYPE_CONNECT);
                    break;
                }
            }
        }
    }


    @Subscribe
    public void autoSettingChangeEvent(HashMap<String, Object> map) {
        // Starts the not-printed poll and the print-finish reports when any platform's auto accept
        // setting is 2. It also runs each once right away, since their timers first fire after 20
        // s and 11 s. When no setting is 2, both timers stop and taskIsStart is cleared so a later
        // change can start them again.
        String event = (String) map.get("event");
        // Both event names lead to the same handling.
        if ("auto_setting_change".equals(event)||"auto_setting_change2".equals(event)) {
            if (SettingManager.getInstance().getMt_orderAuto()==2||
                 SettingManager.getInstance().getEle_orderAuto()==2||
                      SettingManager.getInstance().getBd_orderAuto()==2) {
                if (!taskIsStart) {
                    taskIsStart=true;
                    getData();
                    startNotPrintTimer();
                    orderPrintFinish();
                    startPrintFinishTimer();
                }
            }else{
                stopNotPrintTimer();
                stopPrintFinishTimer();
                taskIsStart=false;
            }

        }
    }

    @Subscribe
    public void textPrintEvent(HashMap<String, Object> map) {
        // Starts a test print, which onConnected routes to PrintUtil.printTest. It bypasses the
        // order queues and the printing flag.
        String event = (String) map.get("event");
        if ("text_print".equals(event)) {
            setTest(true);
            connectDevice(TASK_TYPE_PRINT_TEST);
        }
    }
    @Subscribe
    public void getWifiDeviceListEven(HashMap<String, Object> map) {
        // Reloads the delivery Wi-Fi list when another component asks for it.
        String event = (String) map.get("event");
        if ("get_wifi_device_list".equals(event)) {
            getDeliverWifiList();
        }
    }

    @Subscribe
    public void initBlueEvent(HashMap<String, Object> map) {
        String event = (String) map.get("event");
        if ("init_blue".equals(event)) {
            initBlue();
        }
    }

    private OptionsPickerView pvOptions;
    /**
     * Cancellation reasons shown by pvOptions. The picker index selects the entry whose id is sent
     * as reasonId.
     */
    ArrayList<ProvinceBean> provinceBeanList = new ArrayList<>();
    /**
     * Fills provinceBeanList in display order. Indices 0 to 6 carry ids 1, 2, 3, 4, 5, 34 and
     * 10000, so choosing the sixth entry sends "34". Calling it twice would list every reason
     * twice.
     */
    private void initDadaReason() {
        ProvinceBean provinceBean = new ProvinceBean(1, "没有达达接单", "", "");
        provinceBeanList.add(provinceBean);
        ProvinceBean provinceBean2 = new ProvinceBean(2, "达达没来取货", "", "");
        provinceBeanList.add(provinceBean2);
        ProvinceBean provinceBean3 = new ProvinceBean(3, "达达态度太差", "", "");
        provinceBeanList.add(provinceBean3);
        ProvinceBean provinceBean4 = new ProvinceBean(4, "顾客取消订单", "", "");
        provinceBeanList.add(provinceBean4);
        ProvinceBean provinceBean5 = new ProvinceBean(5, "订单填写错误", "", "");
        provinceBeanList.add(provinceBean5);
        ProvinceBean provinceBean3_4 = new ProvinceBean(34, "骑士让我取消此单", "", "");
        provinceBeanList.add(provinceBean3_4);
        ProvinceBean provinceBean7 = new ProvinceBean(10000, "其他", "", "");
        provinceBeanList.add(provinceBean7);
    }
    private void initOptionPicker() {//条件选择器初始化
        //选项选择器


        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是选择的的数据1,2,3。

               canelDeliver(""+provinceBeanList.get(options1).getId());



            }
        })
                .setTitleText("达达订单取消原因")

                .setDividerType(WheelView.DividerType.FILL)
                .setDividerColor(getResources().getColor(R.color.c4))
                .setTextColorCenter(getResources().getColor(R.color.c1))
                .setContentTextSize(18)
                .setSelectOptions(0,1,2)
                .isDialog(false)
                .setOutSideCancelable(true)
                .build();
    }

    /**
     * Cancels curentDeliver with the given reason id, showing a progress dialog that both outcomes
     * dismiss. On success it notifies the distribution fragment. For the 待接单 and 订单异常 channels it
     * then reloads that channel's total and posts it as setOrderTagUnread, which setUnreadEvent
     * here turns into the delivery badge.
     */
    private void canelDeliver(String id){
        UserParam param = new UserParam();
        param.setId(curentDeliver.getId());
        param.setReasonId(id);
        param.setUserId("" + userPrefUtils.getUser().getId());
        UserApi api = new UserApi(FFMainActivity.this);
        api.deliverCanel(param, new VolleyListener() {
            @Override
            public void onStart(String tag) {
                showDialog("正在提交", true);
            }

            @Override
            public void onSuccess(String response, String tag) {
                dismissDialog();
                if (JSONHelper.isSuccess(response)) {
                    if (curentDeliver!=null&&curentChannel!=null){
                        HashMap<String, Object> hashMap= new HashMap<>();
                        hashMap.put("event","distributionfragmentopt");
                        hashMap.put("deliver",curentDeliver);
                        hashMap.put("channel",curentChannel);
                        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(hashMap);
                        if (curentChannel.getTitle().equals("待接单")||curentChannel.getTitle().equals("订单异常")){
                            UserParam param = new UserParam();
                            // Only data.getTotal() is read from the reply, so one row per page is
                            // requested. The status sent is 1 for 待接单 and -1 for 订单异常.
                            param.setTimestamp("0");
                            param.setPageSize("1");
                            param.setUserId(""+userPrefUtils.getUser().getId());
                            if (curentChannel.getTitle().equals("待接单")) {
                                param.setStatus("1");
                            }

                            if (curentChannel.getTitle().equals("订单异常")) {
                                param.setStatus("-1");
                            }
                            UserApi api = new UserApi(FFMainActivity.this);
                            api.deliverList(param, new VolleyListener() {
                                @Override
                                public void onStart(String tag) {

                                }

                                @Override
                                public void onSuccess(String response, String tag) {
                                    if (JSONHelper.isSuccess(response)){
                                        DeliverListData data = (DeliverListData) JsonUtil.getMode(response, DeliverListData.class);
                                        if ("待接单".equals(curentChannel.getTitle())||"订单异常".equals(curentChannel.getTitle())){
                                            HashMap<String, Object> hashMap= new HashMap<>();
                                            hashMap.put("event","setOrderTagUnread");
                                            hashMap.put("title",curentChannel.getTitle());
                                            hashMap.put("unReadCount",data.getTotal());
                                            EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(hashMap);
                                        }
                                    }else{
                                        Toast.makeText(FFMainActivity.this, ""+JSONHelper.getResultMsg(response), Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public void onFaile(VolleyError volleyError, String tag) {

                                }
                            });

                        }
                        // curentDeliver is cleared right after the count request is sent. The
                        // count callback reads only curentChannel, which stays set.
                        curentDeliver=null;
                    }

                }else{
                    Toast.makeText(FFMainActivity.this, ""+JSONHelper.getResultMsg(response), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFaile(VolleyError volleyError, String tag) {
                dismissDialog();
                com.pririto.api.ResultCode.toastVolleyError(FFMainActivity.this,volleyError);
            }
        });
    }
    @Subscribe
    public void xiaoUser(HashMap<String, Object> map) {
        String event = (String) map.get("event");
        if ("xiaome_user".equals(event)) {
            XiaomiUser user= (XiaomiUser) map.get("user");
            if (user.getType().equals("on_line")){
                if (user!=null&&user.getUserId()!=null&&user.getUserId().equals(new FFUserPrefUtils(FFMainActivity.this).getUser().getId())){
                    if (user!=null&&user.getUuid()!=null&&!user.getUuid().equals(GuZhiApplication.getInstance().getImei())) {
                        Toast.makeText(FFMainActivity.this, "用户在其他设备上登录", Toast.LENGTH_SHORT).show();
                        GuZhiApplication.getInstance().logout();
                    }
                }
            }
        }
    }

    /**
     * Polls the order list every 60 s. Unprocessed orders are auto-accepted when any platform's
     * setting is 2, with a getData 1 s later and both new and accepted sounds; otherwise only the
     * new-order sound is queued. refunding and apply_cancel orders queue refund and cancel sounds,
     * and other statuses are ignored.
     */
    private void getDealList(){
        UserParam param = new UserParam();
        param.setUserId(""+ userPrefUtils.getUser().getId());
        UserApi api = new UserApi(FFMainActivity.this);
        api.dealList(param, new VolleyListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String response, String tag) {
                if (JSONHelper.isSuccess(response)){
                    DealListData data = (DealListData) JsonUtil.getMode(response, DealListData.class);
                    if (data!=null&&data.getData()!=null&&data.getData().getOrders()!=null&&data.getData().getOrders().size()>0){
                        for (Order order:data.getData().getOrders()){
                            if (order.getStatus().equals("unprocessed")){
                                if (SettingManager.getInstance().getMt_orderAuto()==2||
                                        SettingManager.getInstance().getEle_orderAuto()==2||
                                        SettingManager.getInstance().getBd_orderAuto()==2) {
                                    orderHandleAuto("" + order.getOrderId(), "confirm");
                                    handler.sendEmptyMessageDelayed(HANDLE_getNotPrint, 1000);
                                    XiaomiOrder xiaomiOrder = new XiaomiOrder();
                                    xiaomiOrder.setOrderId(order.getOrderId());
                                    xiaomiOrder.setType("order_created");
                                    xiaomiOrder.setShop_type(order.getType());
                                    playOrders.offer(xiaomiOrder);
                                    XiaomiOrder xiaomiOrder2 = new XiaomiOrder();
                                    xiaomiOrder2.setOrderId(order.getOrderId());
                                    xiaomiOrder2.setType("order_accepted");
                                    playOrders.offer(xiaomiOrder2);
                                    // Recording the id stops the pushed order_created and
                                    // order_accepted events from queuing the same sounds again.
                                    if (!dealNewMap.containsKey(order.getOrderId())){
                                        dealNewMap.put(order.getOrderId(), order.getOrderId());
                                    }
                                }else{
                                        XiaomiOrder xiaomiOrder = new XiaomiOrder();
                                        xiaomiOrder.setOrderId(order.getOrderId());
                                        xiaomiOrder.setType("order_created");
                                        xiaomiOrder.setShop_type(order.getType());
                                        // An order still unprocessed at the next poll queues the
                                        // sound again. playOrder plays it only if more than 60000
                                        // ms have passed since that key was last played: 60001 ms
                                        // plays, 60000 ms is skipped.
                                        playOrders.offer(xiaomiOrder);
                                }



                            }else if(order.getStatus().equals("refunding")){
                                XiaomiOrder xiaomiOrder = new XiaomiOrder();
                                xiaomiOrder.setOrderId(order.getOrderId());
                                xiaomiOrder.setType("order_refund");
                                playOrders.offer(xiaomiOrder);
                            }else if(order.getStatus().equals("apply_cancel")){
                                XiaomiOrder xiaomiOrder = new XiaomiOrder();
                                xiaomiOrder.setOrderId(order.getOrderId());
                                xiaomiOrder.setType("order_canceled");
                                playOrders.offer(xiaomiOrder);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFaile(VolleyError volleyError, String tag) {

            }
        });
    }

    /**
     * Called every second by playOrderTimer and takes at most one announcement from playOrders per call.
     * Nothing is taken while orderPlay is set, so announcements never overlap.
     */
    private synchronized void playOrder() {
        if (orderPlay == false) {
            XiaomiOrder playOrder = playOrders.poll();
            if (playOrder != null) {
                // The time is taken when the item leaves the queue, so the one-minute window is
                // measured from when the previous item with that key was taken, not from queuing.
                playOrder.setTime(System.currentTimeMillis());
                // the same order and type is announced at most once per minute
                if (playOrdersMap.containsKey(playOrder.getOrderId()+playOrder.getType())){
                    // The key joins id and type; for example, order 123 with type order_created
                    // gives 123order_created.
                    XiaomiOrder item=(XiaomiOrder)playOrdersMap.get(playOrder.getOrderId()+playOrder.getType());
                    if ((playOrder.getTime()-item.getTime())<=1*60*1000){
                        // A repeat inside the window is dropped for good, and the next tick takes
                        // the following item.
                        return;
                    }else{
                        playOrdersMap.remove(playOrder.getOrderId()+playOrder.getType());
                        playOrdersMap.put(playOrder.getOrderId()+playOrder.getType(),playOrder);
                    }
                }else{
                    playOrdersMap.put(playOrder.getOrderId()+playOrder.getType(),playOrder);
                }


                if (playOrder.getType().equals("order_created")) {
                    // Any previous player is released before a new one replaces it, which stops
                    // the sound it was still playing.
                    if (mPlayer!=null){
                        mPlayer.release();
                    }
                    // For new orders, the sound depends on the shop type: ele, mt or bd.
                    if (playOrder.getShop_type().equals("ele")) {
                        mPlayer = MediaPlayer.create(FFMainActivity.this, R.raw.ele_new);
                    }
                    if (playOrder.getShop_type().equals("mt")) {
                        mPlayer = MediaPlayer.create(FFMainActivity.this, R.raw.mt_new);
                    }
                    if (playOrder.getShop_type().equals("bd")) {
                        mPlayer = MediaPlayer.create(FFMainActivity.this, R.raw.bd_new);
                    }
                    // Each sound type reads its own repeat count from prefUtils.
                    playCount=prefUtils.getNewCount();
                    mPlayer.setLooping(false);
                    mPlayer.start();

                    orderPlay = true;

                }else if (playOrder.getType().equals("order_accepted")){
                    if (mPlayer!=null){
                        mPlayer.release();
                    }
                    mPlayer = MediaPlayer.create(FFMainActivity.this, R.raw.auto_accept);
                    playCount=prefUtils.getAutoCount();
                    mPlayer.setLooping(false);
                    mPlayer.start();

                                orderPlay=true;
                }else if (playOrder.getType().equals("order_canceled")){
                    if (mPlayer!=null){
                        mPlayer.release();
                    }
                    mPlayer = MediaPlayer.create(FFMainActivity.this, R.raw.cancel_order);
                    playCount=prefUtils.getCanelCount();
                    mPlayer.setLooping(false);
                    mPlayer.start();

                    orderPlay=true;
                }else if (playOrder.getType().equals("deliver_exception")){
                    if (mPlayer!=null){
                        mPlayer.release();
                    }
                    mPlayer = MediaPlayer.create(FFMainActivity.this, R.raw.exception_peisong);
                    playCount=prefUtils.getExceptionCount();
                    mPlayer.setLooping(false);
                    mPlayer.start();
                    orderPlay=true;
                }else if (playOrder.getType().equals("order_refund")){
                    if (mPlayer!=null){
                        mPlayer.release();
                    }
                    mPlayer = MediaPlayer.create(FFMainActivity.this, R.raw.order_refund);
                    playCount=prefUtils.getOrderRefundCount();
                    mPlayer.setLooping(false);
                    mPlayer.start();
                    orderPlay=true;
                }else if ( playOrder.getType().equals("deliver_money_exception")){//达达错误通知
                    if (mPlayer!=null){
                        mPlayer.release();
                    }
                    mPlayer = MediaPlayer.create(FFMainActivity.this, R.raw.dada_qianfei);
                    playCount=prefUtils.getDadaErrorCount();
                    mPlayer.setLooping(false);
                    mPlayer.start();
                    orderPlay=true;
                }else if( playOrder.getType().equals("deliver_expire")){//达达取消
                    if (mPlayer!=null){
                        mPlayer.release();
                    }
                    mPlayer = MediaPlayer.create(FFMainActivity.this, R.raw.dada_cancle);
                    playCount=prefUtils.getDadaCancleCount();
                    mPlayer.setLooping(false);
                    mPlayer.start();
                    orderPlay=true;
                }



                if (mPlayer!=null){
                    // The listener replays the sound until playCount reaches 1. Example: with
                    // playCount 3 the sound plays, replays with count 2, replays with count 1,
                    // then stops and clears orderPlay, for three plays in all; a count of 0 or 1
                    // plays once.
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (playCount<=1) {
                                mPlayer.stop();
                                orderPlay = false;
                            }else{
                                mPlayer.start();
                                playCount--;
                            }
                        }
                    });
                }
            } else {
                orderPlay = false;
            }
        }
    }
    /**
     * Uploads the first entry of today's log directory and notes start, success and failure
     * through FileUtility. listFiles gives no fixed order, and an empty directory uploads nothing.
     * Any exception, including the one from a missing directory, is printed and ignored.
     */
    private void updateLog() {
        try {
            String todayPathDir = GuZhiApplication.getInstance().getTodayPath();
            File todayDir = new File(todayPathDir);
            File[] files = todayDir.listFiles();
            if (files.length>0){
                File file = files[0];
                FileUtility.wirteToFile("updateLog    onStart");
                UserApi api = new UserApi(mActivity);
                api.logUpload(file, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        FileUtility.wirteToFile("updateLog    onSuccess");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        FileUtility.wirteToFile("updateLog    onFailure");
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Subscribe
    public void paySuccess(HashMap<String, Object> map) {
        // After a payment, reloads the shop status so the stored ShopInfo and the expiry check are
        // brought up to date.
        String event = (String) map.get("event");
        if ("pay_success".equals(event)) {
           getShopStatus();
        }
    }

    /**
     * Loads the user's shop info, saves it in SettingManager and posts updateShopInfo for
     * subscribers. Only in the SUPERAIDE build, an expireDay of 3 or less opens MFPayActivity; for
     * example, 3 opens it and 4 does not. Runs at start and after pay_success.
     */
    private void getShopStatus() {
        UserParam param = new UserParam();
        param.setUserId("" + userPrefUtils.getUser().getId());
        final UserApi api = new UserApi(mActivity);
        api.userMe(param, new VolleyListener() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onSuccess(String response, String tag) {
                if (JSONHelper.isSuccess(response)) {
                    if (tag.equals("v1/user/me.do")) {
                        ShopStatusListData data = (ShopStatusListData) JsonUtil.getMode(response, ShopStatusListData.class);
                       ShopInfo  info = data.getData().getInfo();
                        SettingManager.getInstance().setInfo(info);
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("event", "updateShopInfo");//更新shopinfo
                        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(hashMap);

                        if (!ApiConfig.app_packageName.equals(ApiConfig.ALL)) {
                            if (ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE)) {
                               if (info.getExpireDay()<=3){
                                   Intent intent = new Intent(mActivity,MFPayActivity.class);
                                   startActivity(intent);
                               }
                                }}
                    }
                }
            }

            @Override
            public void onFaile(VolleyError volleyError, String tag) {

            }
        });

    }

}
