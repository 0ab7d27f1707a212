/*
 * Shows one order channel's orders as a paged XRecyclerView list fetched through
 * UserApi.orderList, with this fragment acting as the VolleyListener. getData builds each request:
 * page 1 sends timestamp "0", and later pages send the createAt of the last loaded order as a
 * cursor. The dataLoading flag, set in onStart and cleared in onSuccess or onFaile, drops any
 * request made while one is running. onSuccess replaces the list on page 1, appends later pages,
 * advances currPage and switches between the list and the empty view. The fragment also subscribes
 * to the "EVENTBUS_COMMON" bus to repost unread counts and to reload its booking channel.
 */
package com.pririto.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.pririto.R;
import com.pririto.adapter.MFOrderAdapter;
import com.pririto.api.ResultCode;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.event.EventBus;
import com.pririto.http.VolleyListener;
import com.pririto.model.FFUser;
import com.pririto.model.Order;
import com.pririto.model.TopicChannel;
import com.pririto.model.result.OrderListData;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.JSONHelper;
import com.pririto.utils.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderFragment extends GzBaseFragment implements View.OnClickListener, VolleyListener {
    /**
     * This is the argument key under which newInstance stores the channel and onCreate reads it
     * back.
     */
    private static final String ARG_CHANNEL = "channel";
    private Activity mActivity;
    private TopicChannel channel;
    private XRecyclerView recyclerView;
    private FFUser user;

    private LinearLayout layout_empty;
    private TextView text_empty;
    private ImageView imageView_empty;
    /**
     * initData clears this right after the view is built, so the visibility branch can only fetch
     * while it is still true.
     */
    private boolean isFirstLoad = true;
    private String destId = "0";
    private FFUserPrefUtils userPrefUtils;
    private MFOrderAdapter adapter;
    private ArrayList<Order> datas;
    /**
     * True from onStart until onSuccess or onFaile. While it is set, getData sends nothing and
     * refresh paths keep currPage.
     */
    private boolean dataLoading = false;
    /**
     * This is the next page to request. At 1 the list is replaced and the cursor is "0"; it rises
     * only after a non-empty page.
     */
    private int currPage = 1;
    private int pageSize = 20;
    private String time;

    /**
     * The channel is the only argument stored. onCreate needs it and assumes the arguments exist.
     */
    public static OrderFragment newInstance(int topic_type, TopicChannel channel) {
        OrderFragment f = new OrderFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_CHANNEL, channel);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bb, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = (TopicChannel) getArguments().getSerializable(ARG_CHANNEL);
        // This registers the @Subscribe methods below. The unregister in onDestroy must use the
        // same bus name.
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).register(this);
        mActivity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (recyclerView != null) {
                if (isFirstLoad) {
                    isFirstLoad = false;
                    getData();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView(View view) {
        // The dialog opened here is closed in onSuccess or onFaile of the first request.
        showDialog("正在加载中", false);

        initLoadView(view);

        layout_empty = (LinearLayout) view.findViewById(R.id.layout_empty);
        text_empty = (TextView) view.findViewById(R.id.text_empty);
        imageView_empty = (ImageView) view.findViewById(R.id.imageView_empty);
        imageView_empty.setVisibility(View.VISIBLE);
        imageView_empty.setImageResource(R.drawable.ff_nomess);
        text_empty.setText("没有订单信息，请点击刷新");
        layout_empty.setVisibility(View.GONE);

        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1. getData then sends timestamp "0" because currPage
                // is 1. While a page is loading the refresh is dropped, page and all.
                if (!dataLoading) {
                    currPage = 1;
                }
                time = "0";
                getData();
            }

            @Override
            public void onLoadMore() {
                // No page reset is done here: currPage was already advanced by the last non-empty
                // page, so getData sends the last order's createAt as the cursor.
                getData();
            }
        });
    }

    private void initData() {

        datas = new ArrayList<Order>();
        userPrefUtils = new FFUserPrefUtils(getActivity());
        adapter = new MFOrderAdapter(getActivity());
        adapter.setDatas(datas);
        adapter.setBaseFragment(OrderFragment.this);
        recyclerView.setAdapter(adapter);

        // The view and its list are new, so its first page is requested here.
        isFirstLoad = false;
        currPage = 1;
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).unregister(this);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onStart(String tag) {
        // Marks a request as in flight so that further getData calls are ignored until a result
        // arrives.
        dataLoading = true;
    }

    @Override
    public void onSuccess(String response, String tag) {

        // Both the refresh and load-more indicators are stopped, whichever one started the
        // request.
        dismissDialog();
        dataLoading = false;
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        if (JSONHelper.isSuccess(response)) {
            OrderListData data = (OrderListData) JsonUtil.getMode(response, OrderListData.class);
            //提醒数量
            if (data != null && ("预约订单".equals(channel.getTitle()) || "申请退款".equals(channel.getTitle()))) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("event", "setOrderTagUnread");
                hashMap.put("title", channel.getTitle());
                hashMap.put("unReadCount", data.getTotal());
                EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(hashMap);
            }

            // Page 1 replaces the list, so it is cleared before the new orders are appended.
            if (currPage == 1) {
                datas.clear();
            }

            if (data != null && data.getData() != null && data.getData().size() > 0) {
                // For example, a first page of 20 orders moves currPage to 2, and the next call
                // sends the 20th order's createAt. If a later page comes back empty while currPage
                // is above 1, noMoreLoading ends paging instead of advancing.
                currPage++;
                for (Order order : data.getData()) {
                    // 有效的预约订单 状态改为预约中
                    if (order.isBook() && order.getStatus().equals("valid")) {
                        order.setStatus("booking");
                    }
                    datas.add(order);
                }

            } else if (currPage > 1) {
                recyclerView.noMoreLoading();
            }

            adapter.notifyDataSetChanged();

        } else {
            // On a failed result the server message is shown and the list is left as it was.
            Toast.makeText(mActivity, "" + JSONHelper.getResultMsg(response), Toast.LENGTH_SHORT).show();
        }

        //判断布局显示
        if (!"".equals(datas) && datas.size() > 0) {
            layout_empty.setVisibility(View.GONE);
            recyclerView.setPullRefreshEnabled(true);
        } else {
            //没有数据
            layout_empty.setVisibility(View.VISIBLE);
            recyclerView.setPullRefreshEnabled(false);
            layout_empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layout_empty.setVisibility(View.GONE);
                    showDialog("正在加载中", false);
                    getData();
                }
            });
        }
    }

    @Override
    public void onFaile(VolleyError volleyError, String tag) {
        dismissDialog();
        dataLoading = false;
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        // The reload callback repeats getData with the same page and cursor, showing the loading
        // dialog first.
        setNoNetWork(new GzBaseFragment.ReLoadClickListener() {
            @Override
            public void reload() {
                showDialog("正在加载中", false);
                getData();
            }
        });
        ResultCode.toastVolleyError(mActivity, volleyError);
    }

    /**
     * 订单列表
     */
    private void getData() {
        // While a request is running the call does nothing, and no request is queued for later.
        if (!dataLoading) {
            UserParam param = new UserParam();
            time = "0";
            if (currPage != 1 && datas.size() > 0) {
                time = "" + datas.get(datas.size() - 1).getCreateAt();
            }
            param.setTimestamp(time);
            param.setPageSize(pageSize + "");
            // The user id comes from the stored preferences, and the channel id is sent as the
            // target.
            param.setUserId(userPrefUtils.getUser().getId() + "");
            param.setTarget(channel.getChannelId());
            UserApi userApi = new UserApi(mActivity);
            userApi.orderList(param, this);
        }
    }

    /**
     * 刷新未读信息
     */
    @Subscribe
    public void refreshUnread(HashMap<String, Object> map) {
        // Every HashMap posted on the bus reaches both subscribers. The "event" entry decides
        // which one acts.
        String event = (String) map.get("event");
        if ("order_refresh_unread".equals(event)) {
            getUnreadCount();
        }
    }

    /**
     * 预约订单列表刷新
     */
    @Subscribe
    public void orderDeliverTime(HashMap<String, Object> map) {
        String event = (String) map.get("event");
        if ("order_deliverTime".equals(event)) {
            // Only the booking channel reacts; it scrolls to the top and reloads from page 1 when
            // no request is running.
            if (channel.getChannelId().equals("booking")) {
                recyclerView.smoothScrollToPosition(0);
                if (!dataLoading) {
                    currPage = 1;
                }
                getData();
            }
        }
    }

    /**
     * 订单列表 不刷新数据
     */
    private void getUnreadCount() {
        // This uses its own listener, so the list, currPage and dataLoading are left untouched. It
        // only reposts the unread count for the booking and refunding channels.
        if (channel.getChannelId().equals("booking") || channel.getChannelId().equals("refunding")) {
            UserParam param = new UserParam();
            time = "0";
            param.setTimestamp(time);
            param.setPageSize(pageSize + "");
            param.setUserId(userPrefUtils.getUser().getId() + "");
            param.setTarget(channel.getChannelId());
            UserApi userApi = new UserApi(mActivity);
            userApi.orderList(param, new VolleyListener() {
                @Override
                public void onStart(String tag) {

                }

                @Override
                public void onSuccess(String response, String tag) {
                    // This uses the same title check and event map as onSuccess, but runs only
                    // when the result parses and reports success.
                    OrderListData data = (OrderListData) JsonUtil.getMode(response, OrderListData.class);
                    //提醒数量
                    if (JSONHelper.isSuccess(response) && data != null && ("预约订单".equals(channel.getTitle()) || "申请退款".equals(channel.getTitle()))) {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("event", "setOrderTagUnread");
                        hashMap.put("title", channel.getTitle());
                        hashMap.put("unReadCount", data.getTotal());
                        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(hashMap);
                    }

                }

                @Override
                public void onFaile(VolleyError volleyError, String tag) {

                }
            });
        }
    }

    /**
     * 列表为空的时候的操作
     */
    public void listEmptyEvent() {
        //没有数据
        layout_empty.setVisibility(View.VISIBLE);
        // The tap reloads without showing the loading dialog or resetting currPage.
        recyclerView.setPullRefreshEnabled(false);
        layout_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    /**
     * 刷新列表
     */
    public void refresh() {
        // Scrolls to the top and reloads from the first page. The request, and the return to the
        // first page, are skipped if one is already running.
        recyclerView.smoothScrollToPosition(0);
        if (!dataLoading) {
            currPage = 1;
        }
        getData();
    }

    /**
     * Exposes the channel read from the arguments in onCreate.
     */
    public TopicChannel getChannel() {
        return channel;
    }
}
