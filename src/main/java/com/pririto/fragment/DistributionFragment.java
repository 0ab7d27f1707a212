/*
 * Shows one status channel of delivery orders in an XRecyclerView with pull-to-refresh and
 * load-more. getData requests a page from UserApi.deliverList with this fragment as the listener.
 * onStart raises dataLoading, which blocks overlapping requests. onSuccess or onFaile clears it,
 * ends the refresh and load-more states, and then either merges the page or shows the empty or
 * no-network view. The fragment registers on the common event bus in onCreate and leaves it in
 * onDestroy. It receives removal and unread-refresh events and posts unread counts for the waiting
 * and exception channels.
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
import com.pririto.adapter.MFDistributionAdapter;
import com.pririto.api.ResultCode;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.event.EventBus;
import com.pririto.http.VolleyListener;
import com.pririto.model.Deliver;
import com.pririto.model.TopicChannel;
import com.pririto.model.result.DeliverListData;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.JSONHelper;
import com.pririto.utils.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

/** Couriers' orders of one status channel (v1/deliver/list.do), paged by createAt like OrderFragment. */
public class DistributionFragment extends GzBaseFragment implements VolleyListener {
    private static final String ARG_CHANNEL = "channel";
    private Activity mActivity;
    private TopicChannel channel;
    private XRecyclerView recyclerView;
    private LinearLayout layout_empty;
    private FFUserPrefUtils userPrefUtils;
    private MFDistributionAdapter adapter;
    private ArrayList<Deliver> datas;
    /**
     * True from a list request's onStart until its onSuccess or onFaile. getData sends nothing
     * while it is true.
     */
    private boolean dataLoading = false;
    /**
     * The page about to be requested. Page 1 replaces the list, and the value grows by one for
     * each non-empty page received.
     */
    private int currPage = 1;
    private int pageSize = 20;

    public static DistributionFragment newInstance(TopicChannel channel) {
        DistributionFragment f = new DistributionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CHANNEL, channel);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = (TopicChannel) getArguments().getSerializable(ARG_CHANNEL);
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).register(this);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_distribution, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showDialog("正在加载中", false);
        initLoadView(view);

        layout_empty = (LinearLayout) view.findViewById(R.id.layout_empty);
        ImageView imageView_empty = (ImageView) view.findViewById(R.id.imageView_empty);
        imageView_empty.setImageResource(R.drawable.ff_nomess);
        ((TextView) view.findViewById(R.id.text_empty)).setText("没有订单信息，请点击刷新");
        layout_empty.setVisibility(View.GONE);

        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull during a running request leaves currPage alone and getData sends nothing.
                // The pull indicator then ends when that running request completes.
                if (!dataLoading) {
                    currPage = 1;
                }
                getData();
            }

            @Override
            public void onLoadMore() {
                getData();
            }
        });

        datas = new ArrayList<Deliver>();
        userPrefUtils = new FFUserPrefUtils(mActivity);
        adapter = new MFDistributionAdapter(mActivity);
        adapter.setDatas(datas);
        adapter.setChannel(channel);
        adapter.setBaseFragment(this);
        recyclerView.setAdapter(adapter);
        // The first load runs here, under the dialog shown above.
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).unregister(this);
    }

    @Override
    public void onStart(String tag) {
        dataLoading = true;
    }

    @Override
    public void onSuccess(String response, String tag) {
        dismissDialog();
        dataLoading = false;
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        if (JSONHelper.isSuccess(response)) {
            DeliverListData data = (DeliverListData) JsonUtil.getMode(response, DeliverListData.class);
            postUnread(data);
            // Old rows are dropped only after a successful page-1 response, so a failed refresh
            // keeps the previous list on screen.
            if (currPage == 1) {
                datas.clear();
            }
            if (data != null && data.getData() != null && data.getData().size() > 0) {
                // Example: after a first page of 20 rows, currPage becomes 2, and the next getData
                // sends the 20th row's createAt as the timestamp.
                currPage++;
                datas.addAll(data.getData());
            } else if (currPage > 1) {
                recyclerView.noMoreLoading();
            }
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(mActivity, "" + JSONHelper.getResultMsg(response), Toast.LENGTH_SHORT).show();
        }

        // This also runs after an error response, so an error with no rows loaded still shows the
        // empty view.
        if (datas.size() > 0) {
            layout_empty.setVisibility(View.GONE);
            recyclerView.setPullRefreshEnabled(true);
        } else {
            listEmptyEvent();
        }
    }

    @Override
    public void onFaile(VolleyError volleyError, String tag) {
        dismissDialog();
        dataLoading = false;
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        // The retry shows the dialog again and requests the current currPage.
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
     * 配送订单列表：第一页传 0，之后传最后一条的 createAt
     */
    private void getData() {
        if (!dataLoading) {
            String time = "0";
            // Paging is by timestamp, not page number. currPage only decides between "0" and the
            // last row's createAt, and an empty list past page 1 also sends "0".
            if (currPage != 1 && datas.size() > 0) {
                time = "" + datas.get(datas.size() - 1).getCreateAt();
            }
            new UserApi(mActivity).deliverList(listParam(time, pageSize), this);
        }
    }

    private UserParam listParam(String time, int size) {
        UserParam param = new UserParam();
        param.setTimestamp(time);
        param.setPageSize(size + "");
        param.setStatus(channel.getChannelId());
        param.setUserId(userPrefUtils.getUser().getId() + "");
        return param;
    }

    /**
     * 待接单、订单异常的数量提醒
     */
    private void postUnread(DeliverListData data) {
        // Only these two channels report counts, and they are matched by title.
        if ("待接单".equals(channel.getTitle()) || "订单异常".equals(channel.getTitle())) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("event", "setOrderTagUnread");
            hashMap.put("title", channel.getTitle());
            // The count is the response's total, not the number of rows loaded, so a one-row
            // request still gives the full count.
            hashMap.put("unReadCount", data.getTotal());
            EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(hashMap);
        }
    }

    /**
     * 取消成功的配送单从本频道列表移除
     */
    @Subscribe
    public void distributionOpt(HashMap<String, Object> map) {
        // Both the event name and the channel id must match, so a removal posted for one channel
        // leaves other channels' lists untouched.
        if ("distributionfragmentopt".equals(map.get("event"))
                && channel.getChannelId().equals(((TopicChannel) map.get("channel")).getChannelId())) {
            // List.remove takes out the first element equal to the given deliver. If none matches,
            // the list is unchanged but the adapter is still notified.
            datas.remove((Deliver) map.get("deliver"));
            adapter.notifyDataSetChanged();
            if (datas.size() == 0) {
                listEmptyEvent();
            }
        }
    }

    /**
     * 重新获取未读数量，不刷新列表
     */
    @Subscribe
    public void refreshUnread(HashMap<String, Object> map) {
        if ("peisong_refresh_unread".equals(map.get("event"))
                && ("待接单".equals(channel.getTitle()) || "订单异常".equals(channel.getTitle()))) {
            // Asks for one row from the start only to read the total. The answer goes to a
            // separate listener, so dataLoading, the list and currPage are untouched.
            new UserApi(mActivity).deliverList(listParam("0", 1), new VolleyListener() {
                @Override
                public void onStart(String tag) {
                }

                @Override
                public void onSuccess(String response, String tag) {
                    if (JSONHelper.isSuccess(response)) {
                        postUnread((DeliverListData) JsonUtil.getMode(response, DeliverListData.class));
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
        layout_empty.setVisibility(View.VISIBLE);
        // Pull-refresh is off while the list is empty, and tapping the empty view reloads instead.
        // A later non-empty result turns pull-refresh back on.
        recyclerView.setPullRefreshEnabled(false);
        layout_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_empty.setVisibility(View.GONE);
                showDialog("正在加载中", false);
                // Resets to page 1 so the reload replaces the list instead of appending.
                currPage = 1;
                getData();
            }
        });
    }
}
