/*
 * Shows a shop's unprocessed orders as a paged pull-to-refresh list, with status panels for the
 * "mt", "ele" and "bd" shops, a "dada" delivery panel and a Bluetooth printer icon. getData sends
 * the order-list request with the fragment itself as the Volley listener: onStart raises
 * dataLoading and onSuccess or onFaile lowers it, and that flag gates both getData and shopAuth.
 * currPage and the last loaded order's createAt together form the paging cursor. getShopStatus
 * fills the panels, stores the statuses in SettingManager and posts an event. The fragment is
 * registered on the common Otto bus from onCreate to onDestroy, so it receives status-change and
 * Bluetooth-state maps.
 */
package com.pririto.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.pririto.R;
import com.pririto.activity.GzWebViewActivity;
import com.pririto.activity.MFAddBluetoothActivity;
import com.pririto.activity.MFAutoSendSettingActivity;
import com.pririto.activity.MFBaiduSettingActivity;
import com.pririto.activity.MFDaDaSettingActivity;
import com.pririto.adapter.MFOrderAdapter;
import com.pririto.api.ApiConfig;
import com.pririto.api.ResultCode;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.event.EventBus;
import com.pririto.http.VolleyListener;
import com.pririto.manager.SettingManager;
import com.pririto.model.DeliverStatus;
import com.pririto.model.FFUser;
import com.pririto.model.Order;
import com.pririto.model.ShopStatus;
import com.pririto.model.result.OrderListData;
import com.pririto.model.result.ShopAuthData;
import com.pririto.model.result.ShopStatusListData;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.FileUtility;
import com.pririto.utils.util.JSONHelper;
import com.pririto.utils.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the VolleyListener for order-list requests only; shop-status and shop-auth requests get
 * their own anonymous listeners.
 */
public class HandleFragment extends GzBaseFragment implements View.OnClickListener, VolleyListener {

    private XRecyclerView recyclerView;
    private TextView mt_orderAuto_text, ele_orderAuto_text, bd_orderAuto_text, dada_desc, bd_isOpen_text;
    private TextView mt_deliverType_text, ele_deliverType_text, bd_deliverType_text, dada_bind_text;
    private TextView mt_isOpen_text, ele_isOpen_text, mt_bind_text, bd_bind_text, ele_bind_text;
    private ImageView blue_img,imageView_empty;
    private LinearLayout mt_status_layout, ele_status_layout, bd_status_layout, dada_status_layout,layout_empty;
    private RelativeLayout blue_img_layout;
    private TextView text_empty;
    private Activity mActivity;
    private ArrayList<Order> datas;
    private MFOrderAdapter adapter;
    private boolean isFirstLoad = true;
    private FFUserPrefUtils userPrefUtils;
    private FFUser user;
    private String destId = "0";
    /**
     * True from a request's onStart until its reply arrives. While it is set, getData and shopAuth
     * do nothing, so at most one list or auth request is pending.
     */
    private boolean dataLoading = false;
    /**
     * The next page to fetch, starting at 1. A successful non-empty page moves it up by one, and
     * onSuccess clears the list only while it is 1.
     */
    private int currPage = 1;
    private int pageSize = 20;
    public static HandleFragment newInstance() {
        return new HandleFragment();
    }

    /**
     * Set just before the authorization web page opens, so that onResume refetches the shop status
     * once the user comes back.
     */
    private boolean isGoToAuth = false;
    /**
     * Counts disconnect events in a row and resets to 0 on any connect. At 3 or more the alert
     * sound starts.
     */
    private int bluetooth_dis_count = 0;
    private MediaPlayer mPlayer=null;
    /**
     * The cursor most recently sent. getData sets it to "0" for page 1, or to the last order's
     * createAt on later pages.
     */
    private String time;
    /**
     * The last Bluetooth state received. The sound's completion listener reads it to decide
     * whether to replay or release.
     */
    private boolean isConnect=false;
    private ArrayList<ShopStatus> shops;
    private DeliverStatus deliver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the SUPERAIDE package value inflates the cut layout. ALL and every other value
        // inflate the full ff_fragment_handle layout.
        return ApiConfig.app_packageName.equals(ApiConfig.ALL)? inflater.inflate(R.layout.ff_fragment_handle, container, false):
                ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE)? inflater.inflate(R.layout.ff_fragment_handle_cut, container, false):
                        inflater.inflate(R.layout.ff_fragment_handle, container, false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists and unregistered in onDestroy, so events can arrive
        // after onDestroyView. Both subscriber methods here take the same HashMap type, so each
        // map posted on this bus reaches both.
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).register(this);
        this.mActivity = getActivity();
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
        // Needs the recycler view to exist, because getData reads datas and the reply touches the
        // list.
        if (isVisibleToUser && recyclerView != null && isFirstLoad) {
            isFirstLoad = false;
            getData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private void initView(View view) {
        initLoadView(view);
        // Stays up until onSuccess or onFaile of the first order-list request dismisses it.
        showDialog("正在加载中", false);

        blue_img_layout = (RelativeLayout) view.findViewById(R.id.blue_img_layout);
        blue_img_layout.setOnClickListener(this);
        blue_img = (ImageView) view.findViewById(R.id.blue_img);
        layout_empty = (LinearLayout) view.findViewById(R.id.layout_empty);
        text_empty = (TextView) view.findViewById(R.id.text_empty);

        imageView_empty = (ImageView) view.findViewById(R.id.imageView_empty);
        imageView_empty.setVisibility(View.VISIBLE);
        imageView_empty.setImageResource(R.drawable.ff_nomess);
        text_empty.setText("没有订单信息,请点击刷新");
        layout_empty.setVisibility(View.GONE);

        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the next success clear the list and makes getData
                // send the "0" cursor. While a page is loading the refresh is dropped, page and all.
                if (!dataLoading) {
                    currPage = 1;
                }
                time = "0";
                getData();
            }

            @Override
            public void onLoadMore() {
                getData();
            }
        });

        ele_orderAuto_text = (TextView) view.findViewById(R.id.ele_orderAuto_text);
        mt_orderAuto_text = (TextView) view.findViewById(R.id.mt_orderAuto_text);
        bd_orderAuto_text = (TextView) view.findViewById(R.id.bd_orderAuto_text);

        ele_deliverType_text = (TextView) view.findViewById(R.id.ele_deliverType_text);
        mt_deliverType_text = (TextView) view.findViewById(R.id.mt_deliverType_text);
        bd_deliverType_text = (TextView) view.findViewById(R.id.bd_deliverType_text);

        ele_isOpen_text = (TextView) view.findViewById(R.id.ele_isOpen_text);
        mt_isOpen_text = (TextView) view.findViewById(R.id.mt_isOpen_text);
        bd_isOpen_text = (TextView) view.findViewById(R.id.bd_isOpen_text);
        dada_desc = (TextView) view.findViewById(R.id.dada_desc);

        mt_bind_text = (TextView) view.findViewById(R.id.mt_bind_text);
        ele_bind_text = (TextView) view.findViewById(R.id.ele_bind_text);
        bd_bind_text = (TextView) view.findViewById(R.id.bd_bind_text);
        dada_bind_text = (TextView) view.findViewById(R.id.dada_bind_text);

        mt_status_layout = (LinearLayout) view.findViewById(R.id.mt_status_layout);
        mt_status_layout.setOnClickListener(this);

        ele_status_layout = (LinearLayout) view.findViewById(R.id.ele_status_layout);
        ele_status_layout.setOnClickListener(this);

        bd_status_layout = (LinearLayout) view.findViewById(R.id.bd_status_layout);
        bd_status_layout.setOnClickListener(this);

        dada_status_layout = (LinearLayout) view.findViewById(R.id.dada_status_layout);
        dada_status_layout.setOnClickListener(this);


    }

    private void initData() {
        datas = new ArrayList<Order>();
        userPrefUtils = new FFUserPrefUtils(getActivity());
        adapter = new MFOrderAdapter(getActivity());
        adapter.setDatas(datas);
        adapter.setBaseFragment(this);
        recyclerView.setAdapter(adapter);
        // The view and its list are new, so its first page is requested here; setUserVisibleHint
        // only requests for a view that exists, and isFirstLoad then keeps it from asking again.
        isFirstLoad = false;
        currPage = 1;
        getData();
        getShopStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases any alert sound still held, so playback does not outlive the fragment.
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).unregister(this);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.blue_img_layout:
                Intent bluetoothIntent = new Intent(getActivity(), MFAddBluetoothActivity.class);
                startActivity(bluetoothIntent);
                break;
            case R.id.mt_status_layout:
                // The bind text's visibility, set by getShopStatus, marks a shop with no status
                // entry. An unbound "mt" or "ele" shop starts shop authorization; a bound one
                // opens the auto-send settings.
                if (mt_bind_text.getVisibility() == View.VISIBLE) {
                    shopAuth("mt");
                } else {
                    Intent settingIntent = new Intent(getActivity(), MFAutoSendSettingActivity.class);
                    startActivity(settingIntent);
                }
                break;
            case R.id.ele_status_layout:
                if (ele_bind_text.getVisibility() == View.VISIBLE) {
                    shopAuth("ele");
                } else {
                    Intent settingIntent = new Intent(getActivity(), MFAutoSendSettingActivity.class);
                    startActivity(settingIntent);
                }
                break;
            case R.id.bd_status_layout:
                // An unbound "bd" shop opens its own settings screen instead of the authorization
                // flow.
                if (bd_bind_text.getVisibility() == View.VISIBLE) {
                    Intent baiduIntent = new Intent(getActivity(), MFBaiduSettingActivity.class);
                    startActivity(baiduIntent);
                } else {
                    Intent settingIntent = new Intent(getActivity(), MFAutoSendSettingActivity.class);
                    startActivity(settingIntent);
                }
                break;
            case R.id.dada_status_layout:
                // The dada panel reacts only while its bind text shows; once getShopStatus shows a
                // description in its place, the click does nothing.
                if (dada_bind_text.getVisibility() == View.VISIBLE) {
                    Intent dadaIntent = new Intent(getActivity(), MFDaDaSettingActivity.class);
                    startActivity(dadaIntent);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onStart(String tag) {
        // Called when the request starts, so a second getData (for example a pull-refresh during
        // load-more) is dropped until this reply arrives.
        dataLoading = true;
    }

    @Override
    public void onSuccess(String response, String tag) {
        dismissDialog();
        dataLoading = false;
        // Both are completed because the tag is not checked, so the handler cannot tell whether a
        // refresh or a load-more started the request.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        if (JSONHelper.isSuccess(response)) {
            OrderListData data = (OrderListData) JsonUtil.getMode(response, OrderListData.class);
            // A page-1 reply replaces the list. For later pages the rows are appended after the
            // existing ones.
            if (currPage == 1) {
                datas.clear();
            }
            // Example: page 1 returns 20 orders, so the list holds 20 and currPage becomes 2. Page
            // 2 returns 5, so the list holds 25 and currPage becomes 3. Page 3 returns none, so
            // currPage stays 3 and the footer shows no more data.
            if (data != null && data.getData() != null && data.getData().size() > 0) {
                currPage++;
                datas.addAll(data.getData());
            } else {
                // An empty first page does not mark the end, so a later pull or tap can still
                // load.
                if (currPage > 1) {
                    recyclerView.noMoreLoading();
                }
            }
            adapter.notifyDataSetChanged();

        } else {
            Toast.makeText(mActivity, "" + JSONHelper.getResultMsg(response), Toast.LENGTH_SHORT).show();
        }
        // Runs after a failed result as well, so an error reply on an empty list still shows the
        // empty view.
        if (!"".equals(datas) && datas.size() > 0) {
            layout_empty.setVisibility(View.GONE);
            recyclerView.setPullRefreshEnabled(true);
        } else {
            layout_empty.setVisibility(View.VISIBLE);
            recyclerView.setPullRefreshEnabled(false);
            // With pull-refresh disabled, tapping the empty view is the only retry. It keeps
            // currPage, so after an empty first page it asks for page 1 again.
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

        // The reload callback keeps currPage and the list, so the retry asks for the same page
        // with the same cursor.
        setNoNetWork(new ReLoadClickListener() {
            @Override
            public void reload() {
                showDialog("正在加载中", false);
                getData();
            }
        });
        ResultCode.toastVolleyError(mActivity, volleyError);

    }

    private void getData() {
        // A call made while a request is pending is ignored, not queued. The caller gets no sign
        // that it was dropped.
        if (!dataLoading) {
            UserParam param = new UserParam();
            time="0";
            // Example: with currPage 3 and a last row whose createAt is 12345, the cursor sent is
            // "12345". On page 1, or with an empty list, it is "0" even if old rows remain.
            if (currPage != 1 && datas.size() > 0) {
                time=datas.get(datas.size()-1).getCreateAt()+"";
            }
            param.setTimestamp(time);
            param.setPageSize(pageSize+"");
            param.setUserId(userPrefUtils.getUser().getId()+"");
            // Asks only for orders the server files under "unprocessed", pageSize (20) at a time.
            param.setTarget("unprocessed");
            new UserApi(mActivity).orderList(param, this);
        }
    }

    private void getShopStatus() {
        UserParam param = new UserParam();
        param.setUserId(userPrefUtils.getUser().getId()+"");
        // Uses its own listener and never touches dataLoading, so it can run at the same time as
        // an order-list or auth request.
        new UserApi(mActivity).shopStatus(param, new VolleyListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String response, String tag) {
                if (JSONHelper.isSuccess(response)) {
                    ShopStatusListData data = (ShopStatusListData) JsonUtil.getMode(response, ShopStatusListData.class);
                    shops = data.getData().getShops();
                    SettingManager.getInstance().setShopStatuses(shops);
                    ArrayList<DeliverStatus> delivers = data.getData().getDelivers();
                    if (delivers != null && delivers.size() > 0) {
                        // Each entry overwrites the same two dada views, so the last entry in the
                        // list decides the result. A deliverType of "1" shows its description; any
                        // other type, null included, shows the bind text.
                        for (DeliverStatus deliverStatus : delivers) {
                            if (deliverStatus.getDeliverType() != null && deliverStatus.getDeliverType().equals("1")) {
                                dada_desc.setText(deliverStatus.getDesc());
                                dada_desc.setVisibility(View.VISIBLE);
                                dada_bind_text.setVisibility(View.GONE);
                            } else {
                                dada_desc.setVisibility(View.GONE);
                                dada_bind_text.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        dada_desc.setVisibility(View.GONE);
                        dada_bind_text.setVisibility(View.VISIBLE);
                    }

                    // A null or empty shop list takes the else branch and resets every panel to
                    // unbound. Otherwise only the keys found in the map are updated, and a missing
                    // key leaves that panel as the previous call set it.
                    if (shops != null && shops.size() > 0) {
                        ShopStatus shopStatus;
                        // Read back from SettingManager right after setShopStatuses stored the new
                        // list, and looked up by the keys "mt", "ele" and "bd".
                        HashMap<String, ShopStatus> statusHashMap = SettingManager.getInstance().getStatusHashMap();
                        if (statusHashMap.containsKey("mt")) {
                            mt_bind_text.setVisibility(View.GONE);
                            mt_orderAuto_text.setVisibility(View.VISIBLE);
                            if (ApiConfig.app_packageName.equals(ApiConfig.ALL)) {
                                mt_deliverType_text.setVisibility(View.VISIBLE);
                            }
                            mt_isOpen_text.setVisibility(View.VISIBLE);
                            shopStatus = statusHashMap.get("mt");
                            SettingManager.getInstance().setMt_orderAuto(shopStatus.getOrderAuto());
                            // The value is stored in SettingManager and then read back. Mode 2
                            // shows the local-auto label, mode 3 the cloud label, and any other
                            // value the local-manual label.
                            if (SettingManager.getInstance().getMt_orderAuto() == 2) {
                                mt_orderAuto_text.setText("本地自动接单");
                            } else if (SettingManager.getInstance().getMt_orderAuto() == 3) {
                                mt_orderAuto_text.setText("云接单-飞鹅");
                            } else {
                                mt_orderAuto_text.setText("本地手动接单");
                            }
                            // Only types 0, 1 and 2 have labels; any other value leaves the text
                            // as it was. The text is visible only in the ALL package.
                            if (shopStatus.getDeliverType()==0) {
                                mt_deliverType_text.setText("平台专送");
                            } else if (shopStatus.getDeliverType()==1) {
                                mt_deliverType_text.setText("达达自动发单");
                            } else if (shopStatus.getDeliverType()==2) {
                                mt_deliverType_text.setText("达达手动发单");
                            }

                            if (shopStatus.isOpen()) {
                                mt_isOpen_text.setText("营业中");
                            } else {
                                mt_isOpen_text.setText("休息中");
                            }
                        }

                        if (statusHashMap.containsKey("ele")) {
                            ele_bind_text.setVisibility(View.GONE);
                            ele_orderAuto_text.setVisibility(View.VISIBLE);
                            if (ApiConfig.app_packageName.equals(ApiConfig.ALL)) {
                                ele_deliverType_text.setVisibility(View.VISIBLE);
                            }
                            ele_isOpen_text.setVisibility(View.VISIBLE);
                            shopStatus = statusHashMap.get("ele");
                            SettingManager.getInstance().setEle_orderAuto(shopStatus.getOrderAuto());
                            if (SettingManager.getInstance().getEle_orderAuto() == 2) {
                                ele_orderAuto_text.setText("本地自动接单");
                            } else if (SettingManager.getInstance().getEle_orderAuto() == 3) {
                                ele_orderAuto_text.setText("云接单-飞鹅");
                            } else {
                                ele_orderAuto_text.setText("本地手动接单");
                            }
                            if (shopStatus.getDeliverType()==0) {
                                ele_deliverType_text.setText("平台专送");
                            } else if (shopStatus.getDeliverType()==1) {
                                ele_deliverType_text.setText("达达自动发单");
                            } else if (shopStatus.getDeliverType()==2) {
                                ele_deliverType_text.setText("达达手动发单");
                            }
                            if (shopStatus.isOpen()) {
                                ele_isOpen_text.setText("营业中");
                            } else {
                                ele_isOpen_text.setText("休息中");
                            }
                        }

                        if (statusHashMap.containsKey("bd")) {
                            bd_bind_text.setVisibility(View.GONE);
                            bd_orderAuto_text.setVisibility(View.VISIBLE);
                            if (ApiConfig.app_packageName.equals(ApiConfig.ALL)) {
                                bd_deliverType_text.setVisibility(View.VISIBLE);
                            }
                            bd_isOpen_text.setVisibility(View.VISIBLE);
                            shopStatus = statusHashMap.get("bd");
                            SettingManager.getInstance().setBd_orderAuto(shopStatus.getOrderAuto());
                            if (SettingManager.getInstance().getBd_orderAuto() == 2) {
                                bd_orderAuto_text.setText("本地自动接单");
                            } else if (SettingManager.getInstance().getBd_orderAuto() == 3) {
                                bd_orderAuto_text.setText("云接单-飞鹅");
                            } else {
                                bd_orderAuto_text.setText("本地手动接单");
                            }
                            if (shopStatus.getDeliverType()==0) {
                                bd_deliverType_text.setText("平台专送");
                            } else if (shopStatus.getDeliverType()==1) {
                                bd_deliverType_text.setText("达达自动发单");
                            } else if (shopStatus.getDeliverType()==2) {
                                bd_deliverType_text.setText("达达手动发单");
                            }
                            if (shopStatus.isOpen()) {
                                bd_isOpen_text.setText("营业中");
                            } else {
                                bd_isOpen_text.setText("休息中");
                            }
                        }
                        //广播自动设置变更事件
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        // This key differs from the "auto_setting_change" that
                        // autoSettingChangeEvent listens for. Because this map is also delivered
                        // to this fragment, the difference keeps it from calling getShopStatus
                        // again in a loop.
                        hashMap.put("event", "auto_setting_change2");
                        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(hashMap);

                    } else {
                        // The shop list is empty, so the mode, delivery and open texts are hidden
                        // and every bind text is shown. The onClick handlers then route each tap
                        // to authorization or setup.
                        ele_orderAuto_text.setVisibility(View.GONE);
                        mt_orderAuto_text.setVisibility(View.GONE);
                        bd_orderAuto_text.setVisibility(View.GONE);

                        ele_deliverType_text.setVisibility(View.GONE);
                        mt_deliverType_text.setVisibility(View.GONE);
                        bd_deliverType_text.setVisibility(View.GONE);

                        ele_isOpen_text.setVisibility(View.GONE);
                        mt_isOpen_text.setVisibility(View.GONE);
                        bd_isOpen_text.setVisibility(View.GONE);

                        mt_bind_text.setVisibility(View.VISIBLE);
                        bd_bind_text.setVisibility(View.VISIBLE);
                        ele_bind_text.setVisibility(View.VISIBLE);
                    }
                    SettingManager.getInstance().setShopStatuses(shops);
                } else {
                    Toast.makeText(mActivity, "" + JSONHelper.getResultMsg(response), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFaile(VolleyError volleyError, String tag) {

            }
        });
    }

    private void shopAuth(final String type) {
        // Not started while an order-list request is pending. It holds dataLoading itself, and the
        // reply clears it whether it succeeds or fails.
        if (!dataLoading) {
            showDialog("正在获取", true);
            UserParam param = new UserParam();
            param.setUserId(userPrefUtils.getUser().getId()+"");
            param.setType(type);
            new UserApi(mActivity).shopAuth(param, new VolleyListener() {
                @Override
                public void onStart(String tag) {
                    dataLoading = true;
                }

                @Override
                public void onSuccess(String response, String tag) {
                    dismissDialog();
                    dataLoading = false;
                    if (JSONHelper.isSuccess(response)) {
                        ShopAuthData data = (ShopAuthData) JsonUtil.getMode(response, ShopAuthData.class);
                        String url = data.getData();
                        // Set before the web page opens, so the onPause/onResume cycle it causes
                        // triggers a status refetch.
                        isGoToAuth = true;
                        Intent i = new Intent(getActivity(), GzWebViewActivity.class);
                        i.putExtra("url", url);
                        i.putExtra("actbarTitle", "门店授权");
                        getActivity().startActivity(i);
                    } else {
                        Toast.makeText(mActivity, "" + JSONHelper.getResultMsg(response), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFaile(VolleyError volleyError, String tag) {
                    dismissDialog();
                    dataLoading = false;
                    ResultCode.toastVolleyError(mActivity, volleyError);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the refetch, so only the first resume after an authorization
        // attempt reloads the status.
        if (isGoToAuth) {
            isGoToAuth = false;
            getShopStatus();
        }
    }


    @Subscribe
    public void autoSettingChangeEvent(HashMap<String, Object> map) {
        String event = (String) map.get("event");
        // Each of these events causes a full status refetch. The map getShopStatus posts itself
        // ("auto_setting_change2") is ignored here.
        if ("shop_status_change".equals(event) || "auto_setting_change".equals(event) || "al_shop2".equals(event)) {
            getShopStatus();
        }
    }

    @Subscribe
    public void blueEvent(HashMap<String, Object> map) {
        String event = (String) map.get("event");
        if ("blueState".equals(event)) {
            FileUtility.wirteToFile("printOrder    print blueEvent");
            // A value that is present is unboxed from Boolean, and it also updates isConnect,
            // which the completion listener reads later.
            boolean state = (Boolean)map.get("state");
            isConnect=state;
            if (state){
                bluetooth_dis_count = 0;
                Log.i("test", "bluetooth_dis_count"+bluetooth_dis_count);
                blue_img.setImageResource(R.drawable.mf_witer_on);
                FileUtility.wirteToFile("printOrder    print blue_online");
            }else {
                blue_img.setImageResource(R.drawable.mf_witer_close);
                FileUtility.wirteToFile("printOrder    print blue_offline");
                bluetooth_dis_count++;
                Log.i("test", "bluetooth_dis_count"+bluetooth_dis_count);
                // Example: three disconnect events in a row raise the count to 1, 2 and 3. Only
                // the third, and any after it, releases the old player and creates and starts a
                // new one.
                if (bluetooth_dis_count>=3){
                    if (mPlayer != null) {
                        mPlayer.release();
                    }
                    mPlayer = MediaPlayer.create(getActivity(), R.raw.bluetooth_disconnect);
                    mPlayer.setLooping(false);
                    mPlayer.start();
                    FileUtility.wirteToFile("printOrder    print mPlayer.start()");
                }
            }
            // The same count decides between these two branches. From 3 up, the current player
            // gets a completion listener. Below 3, including the reset to 0 on a connect, the
            // player is released and no new sound starts.
            if (mPlayer != null){
                if (bluetooth_dis_count >=3){
                    Log.i("test", "bluetooth_dis_count"+bluetooth_dis_count);
                    // 监听语音播放
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Reads isConnect each time a play ends, so the sound keeps looping
                            // until a connect event changes it, and then it is released.
                            if (!isConnect){
                                mPlayer.start();
                                FileUtility.wirteToFile("printOrder    print mPlayer.start()");
                            }else{
                                mPlayer.release();
                            }
                        }

                    });
                }else{
                    Log.i("test", "bluetooth_dis_count"+bluetooth_dis_count);
                    mPlayer.release();
                }
            }
        }

    }

    /**
     * Shows the empty view and disables pull-refresh. Unlike the one onSuccess sets, its tap
     * handler neither hides the view nor shows the dialog. Like every getData call, it does
     * nothing while a request is pending.
     */
    public void listEmptyEvent() {
        layout_empty.setVisibility(View.VISIBLE);
        recyclerView.setPullRefreshEnabled(false);
        layout_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }
}
