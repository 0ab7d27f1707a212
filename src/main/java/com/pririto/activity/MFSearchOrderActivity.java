/*
 * Searches a user's orders by a phone-number fragment or an order number and shows them in a list
 * with paging and pull-to-refresh. Tapping search stores the query and resets to page 1. getData
 * builds the request from the page size, the user id, the query and a timestamp cursor, which is
 * the last loaded order's createAt on later pages. onSuccess clears the list on page 1, appends
 * non-empty pages and advances currPage, then shows or hides an empty view that can retry.
 * Clearing the search box empties the list.
 */
package com.pririto.activity;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pririto.R;
import com.pririto.adapter.MFOrderAdapter;
import com.pririto.api.ResultCode;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.http.VolleyListener;
import com.pririto.model.Order;
import com.pririto.model.result.OrderListData;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.JSONHelper;
import com.pririto.utils.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class MFSearchOrderActivity extends GzBaseTooolBarActivity implements
		View.OnClickListener, VolleyListener {

	private Activity mActivity;
	private XRecyclerView recyclerView;
	private MFOrderAdapter adapter;
	private List<Order> datas;
	private FFUserPrefUtils userPrefUtils;

	private LinearLayout layout_empty;
	private TextView text_empty;
	private ImageView imageView_empty;

	/**
	 * Advances only when a page returns rows. getData never sends it; it only decides whether the
	 * timestamp cursor is used.
	 */
	private int currPage = 1;
	private int pageSize = 20;
	/** 第一次获取 发传 time为0 ;否则传最后一条数据的时间 */
	private String time;
	/** 手机号码 */
	private String username;
	/** true 正在加载据 */
	private boolean dataLoading = false;

	@Override
	public int getContentView() {
		return R.layout.activity_search_order;
	}

	@Override
	public void setTitleBarView() {
		setCustomActionBar();
		toolbar1.setVisibility(View.GONE);
		toolbar2.setVisibility(View.VISIBLE);

		// search, imgv_delete and search_src_text come from the base toolbar, which
		// setCustomActionBar sets up.
		search.setOnClickListener(this);
		imgv_delete.setOnClickListener(this);
	}

	@Override
	public void initView() {
		initLoadView();
		mActivity = this;
		recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
		layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
		text_empty = (TextView) findViewById(R.id.text_empty);
		imageView_empty = (ImageView) findViewById(R.id.imageView_empty);
		imageView_empty.setVisibility(View.VISIBLE);
		imageView_empty.setImageResource(R.drawable.ff_nomess);
		text_empty.setText("没有订单信息,请点击刷新");

		// Typing never starts a search. An emptied box hides the delete icon, the empty view and
		// ll_load and clears the list, and this relies on initData having created datas and
		// adapter.
		search_src_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().equals("")) {
					imgv_delete.setVisibility(View.GONE);
					layout_empty.setVisibility(View.GONE);
					ll_load.setVisibility(View.GONE);
					datas.clear();
					adapter.notifyDataSetChanged();
				} else {
					imgv_delete.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void initData() {
		userPrefUtils = new FFUserPrefUtils(this);

		adapter = new MFOrderAdapter(this);
		adapter.setType(1);
		datas = new ArrayList<Order>();
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		adapter.setDatas(datas);
		recyclerView.setAdapter(adapter);
		recyclerView.setLoadingMoreEnabled(true);
		recyclerView.setPullRefreshEnabled(true);
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

			@Override
			public void onRefresh() {
				// A pull refresh restarts from page 1, so getData sends "0" as the cursor.
				currPage = 1;
				time = "0";
				getData();
			}

			@Override
			public void onLoadMore() {

				// Keeps currPage, so getData uses the last row's createAt as the cursor.
				getData();
			}
		});
	}

	private void getData() {
		if (dataLoading) {
			return;
		}
		UserParam param = new UserParam();
		// Reset on every call, so page 1 or an empty list always sends "0". For example, with
		// currPage 2 and a last createAt of 12345, it sends "12345".
		time = "0";
		if (currPage != 1 && datas.size() > 0) {
			time = "" + datas.get(datas.size() - 1).getCreateAt();
		}
		param.setTimestamp(time);
		param.setPageSize("" + pageSize);
		param.setUserId("" + userPrefUtils.getUser().getId());
		// username is null until the first search tap, so a refresh or retry before then sends no
		// phone.
		param.setPhone(username);
		UserApi merchantApi = new UserApi(mActivity);
		merchantApi.orderList(param, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.search:
			username = search_src_text.getText().toString().trim();
			// A blank query shows a hint and sends nothing.
			if ("".equals(username)) {
				Toast.makeText(this, "输入手机号后4位或者当日订单号",
						Toast.LENGTH_SHORT).show();
				return;
			}
			currPage = 1;
			time = "0";
			getData();
			break;
		case R.id.imgv_delete:
			search_src_text.setText("");
			break;
		default:
			break;
		}

	}

	@Override
	public void onStart(String tag) {
		// The dialog cannot be cancelled, and ll_load is hidden again each time a request starts.
		showDialog("正在加载中", false);
		dataLoading = true;
		ll_load.setVisibility(View.GONE);
	}

	@Override
	public void onSuccess(String result, String tag) {
		dismissDialog();
		dataLoading = false;
		// Both calls run whichever gesture started the request, so any active refresh or load-more
		// indicator stops.
		recyclerView.refreshComplete();
		recyclerView.loadMoreComplete();

		if (JSONHelper.isSuccess(result)) {

			// This local holds the parsed response and hides the field; this.datas is the list the
			// adapter shows.
			OrderListData datas = (OrderListData) JsonUtil.getMode(result,
					OrderListData.class);
			// Page 1 replaces the list, even when the new page comes back empty.
			if (currPage == 1) {
				this.datas.clear();
			}
			if (datas != null && datas.getData() != null
					&& datas.getData().size() > 0) {
				// For example, after a first page of rows, currPage goes from 1 to 2 and the next
				// load sends that page's last createAt.
				currPage++;
				this.datas.addAll(datas.getData());
			} else {
				// An empty page after page 1 tells the list there is nothing more to load; an
				// empty first page leads to the empty view below.
				if (currPage > 1) {
					recyclerView.noMoreLoading();
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(mActivity, "" + JSONHelper.getResultMsg(result),
					Toast.LENGTH_SHORT).show();
		}
		// With no rows, pull-to-refresh is turned off and a tap on the empty view hides it and
		// calls getData with the current currPage and username.
		if ("".equals(this.datas) || this.datas.size() <= 0) {
			layout_empty.setVisibility(View.VISIBLE);
			recyclerView.setPullRefreshEnabled(false);

			layout_empty.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					layout_empty.setVisibility(View.GONE);
					getData();
				}
			});

		} else {
			layout_empty.setVisibility(View.GONE);
			recyclerView.setPullRefreshEnabled(true);
		}
	}

	@Override
	public void onFaile(VolleyError error, String tag) {
		dismissDialog();
		dataLoading = false;
		recyclerView.refreshComplete();
		recyclerView.loadMoreComplete();

		// The reload callback repeats getData with the page state unchanged.
		setNoNetWork(new ReLoadClickListener() {

			@Override
			public void reload() {
				getData();
			}
		});

		ResultCode.toastVolleyError(mActivity, error);
	}
}
