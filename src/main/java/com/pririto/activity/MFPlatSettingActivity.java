/*
 * Lets a merchant view and edit the platform order-dispatch settings: twelve numeric text fields
 * plus an on/off state. initData asks UserApi for the current config, and onSuccess routes each
 * response by its tag: the info response fills the fields, and the save response posts a
 * shop_status_change event and closes the screen. saveSetting requires every field in each of
 * three groups to be non-empty before it sends all twelve values with the state and user id. The
 * ischange flag marks an unsaved state toggle, and while it is set, back only shows a prompt. The
 * dataLoading flag keeps a second request from starting while one is outstanding.
 */
package com.pririto.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.squareup.otto.ThreadEnforcer;
import com.pririto.R;
import com.pririto.api.ResultCode;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.event.EventBus;
import com.pririto.http.VolleyListener;
import com.pririto.model.DeliverConfigInfo;
import com.pririto.model.FFUser;
import com.pririto.model.result.DeliverConfigInfoData;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.JSONHelper;
import com.pririto.utils.util.JsonUtil;

import java.util.HashMap;

public class MFPlatSettingActivity extends GzBaseTooolBarActivity implements
		View.OnClickListener, VolleyListener {

	/**
	 * Set to this in initView and used as the Context for toasts, preferences and API calls, so
	 * initData depends on initView having run first.
	 */
	private Activity mActivity;
	/** 常规推单时间长度(常规定时抢单)（单位为秒） */
	private EditText normal_sec;
	/**
	 * 重复推单时间间隔(重复多次抢单)（单位为秒）
	 */
	private EditText interval_sec;
	/** 重复推单金额 */
	private EditText gt_money;
	/** 推单到接单时间长度（单位为秒） */
	private EditText delay_sec;
	/** 小费增加得 每分钟递增费用 */
	private EditText fixed_minute;
	/** 小费每次增加数额（单位元） */
	private EditText part_money;
	/** 设定分钟（超过分钟开始加小费） */
	private EditText gt_minute;
	/** 最大可加金额（最高加到多少钱不在加） */
	private EditText max_money;
	/** 1公里每经过分钟手续费增加 */
	private EditText one_km_minute;
	/**
	 * Has no description of its own; it belongs to the third group that saveSetting requires in
	 * full, together with one_km_minute, third_km_minute and other_km_minute.
	 */
	private EditText two_km_minute;
	private EditText third_km_minute;
	/** 三公里以上每经过分钟手续费增加 */
	private EditText other_km_minute;

	private RelativeLayout save_setting;

	/**
	 * Becomes true when either state control is tapped, and a change the load makes is reset at
	 * once. Editing the text fields alone never sets it.
	 */
	private boolean ischange = false;
	/**
	 * Makes getSetting and saveSetting return early while true. It is set in onStart and cleared
	 * in onSuccess and onFaile once any response arrives.
	 */
	private boolean dataLoading = false;

	private FFUser user;
	private FFUserPrefUtils userPrefUtils;
	private ImageView state_open_img;
	private ImageView state_close_img;
	private TextView state_open;
	private TextView state_close;
	/** 0 关闭 1 开启 */
	private int state = 1;

	@Override
	public int getContentView() {
		return R.layout.mf_activity_plat_setting;
	}

	@Override
	public void setTitleBarView() {
		// main_back shares this activity's onClick with the state controls and the save button, so
		// its click goes through the same switch.
		setCustomActionBar();
		title.setText("平台接单设置");
		main_back.setVisibility(View.VISIBLE);
		main_back.setOnClickListener(this);
	}

	@Override
	public void initView() {
		mActivity = this;

		save_setting = (RelativeLayout) findViewById(R.id.save_setting);
		save_setting.setOnClickListener(this);

		normal_sec = (EditText) findViewById(R.id.normal_sec);
		interval_sec = (EditText) findViewById(R.id.interval_sec);
		gt_money = (EditText) findViewById(R.id.gt_money);
		delay_sec = (EditText) findViewById(R.id.delay_sec);
		fixed_minute = (EditText) findViewById(R.id.fixed_minute);
		part_money = (EditText) findViewById(R.id.part_money);
		gt_minute = (EditText) findViewById(R.id.gt_minute);
		max_money = (EditText) findViewById(R.id.max_money);
		one_km_minute = (EditText) findViewById(R.id.one_km_minute);
		two_km_minute = (EditText) findViewById(R.id.two_km_minute);
		third_km_minute = (EditText) findViewById(R.id.third_km_minute);
		other_km_minute = (EditText) findViewById(R.id.other_km_minute);

		// The image and the text of each state option both get this listener, so a tap on either
		// selects that option.
		state_open_img = (ImageView) findViewById(R.id.state_open_img);
		state_open_img.setOnClickListener(this);
		state_open = (TextView) findViewById(R.id.state_open);
		state_open.setOnClickListener(this);
		state_close_img = (ImageView) findViewById(R.id.state_close_img);
		state_close_img.setOnClickListener(this);
		state_close = (TextView) findViewById(R.id.state_close);
		state_close.setOnClickListener(this);

	}

	@Override
	public void initData() {
		// Must exist before getSetting, which reads the logged-in user's id through it.
		userPrefUtils = new FFUserPrefUtils(mActivity);

		getSetting();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.main_back:

			// A pending state change keeps the screen open and only prompts the user to save.
			if (ischange) {
				Toast.makeText(this, "状态已更改,请保存", Toast.LENGTH_SHORT).show();
				break;
			}
			this.finish();
			// falls through to the open-state case

		case R.id.state_open_img:
		// Selecting 开启 sets state to 1 and swaps the two check images, so exactly one option shows
		// as checked.
		case R.id.state_open:
			ischange = true;
			state = 1;
			state_open_img.setImageResource(R.drawable.mf_check);
			state_close_img.setImageResource(R.drawable.mf_uncheck);
			break;
		case R.id.state_close_img:
		// Selecting 关闭 sets state to 0 and checks the close image instead.
		case R.id.state_close:
			ischange = true;
			state = 0;
			state_open_img.setImageResource(R.drawable.mf_uncheck);
			state_close_img.setImageResource(R.drawable.mf_check);
			break;

		case R.id.save_setting:

			saveSetting();

			break;

		default:
			break;
		}

	}

	@Override
	public void onStart(String tag) {
		dataLoading = true;
	}

	@Override
	public void onSuccess(String result, String tag) {
		// The dialog and the guard are cleared before the result is checked, so a rejected result
		// still lets the user load or save again.
		dismissDialog();
		dataLoading = false;
		if (JSONHelper.isSuccess(result)) {

			if (tag.equals("v1/deliver/conf/info.do")) {

				DeliverConfigInfoData datas = (DeliverConfigInfoData) JsonUtil
						.getMode(result, DeliverConfigInfoData.class);
				DeliverConfigInfo info = datas.getData();

				if (info != null) {
					// The saved state checks 关闭 or 开启 as a tap on that control does.
					onClick(info.getState() == 0 ? state_close : state_open);
					// Reset after the simulated tap, because onClick sets ischange and a state
					// that was just loaded is not an unsaved change.
					ischange = false;
					// Only positive values are written. A zero leaves the field showing whatever
					// it already had; if that is empty, saveSetting later rejects its group. For
					// example, normal_sec 0 leaves the field blank and blocks the first group.
					if (info.getNormal_sec() > 0) {
						normal_sec.setText("" + info.getNormal_sec());
					}
					if (info.getInterval_sec() > 0) {
						interval_sec.setText("" + info.getInterval_sec());
					}
					if (info.getGt_money() > 0) {
						gt_money.setText("" + info.getGt_money());
					}
					if (info.getDelay_sec() > 0) {
						delay_sec.setText("" + info.getDelay_sec());
					}
					if (info.getFixed_minute() > 0) {
						fixed_minute.setText("" + info.getFixed_minute());
					}
					if (info.getPart_money() > 0) {
						part_money.setText("" + info.getPart_money());
					}
					if (info.getGt_minute() > 0) {
						gt_minute.setText("" + info.getGt_minute());
					}
					if (info.getMax_money() > 0) {
						max_money.setText("" + info.getMax_money());
					}
					if (info.getOne_km_minute() > 0) {
						one_km_minute.setText("" + info.getOne_km_minute());
					}
					if (info.getTwo_km_minute() > 0) {
						two_km_minute.setText("" + info.getTwo_km_minute());
					}
					if (info.getThird_km_minute() > 0) {
						third_km_minute.setText("" + info.getThird_km_minute());
					}
					if (info.getOther_km_minute() > 0) {
						other_km_minute.setText("" + info.getOther_km_minute());
					}
				}
			} else if (tag.equals("v1/deliver/conf/save.do")) {
				// 发送状态改变的通知
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				// Listeners on the EVENTBUS_COMMON bus receive a map whose event key is
				// shop_status_change. Otto's ThreadEnforcer.MAIN expects this post to happen on
				// the main thread.
				hashMap.put("event", "shop_status_change");
				EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN)
						.post(hashMap);

				Toast.makeText(mActivity, "保存成功", Toast.LENGTH_SHORT).show();
				finish();
			}

		} else {
			// A rejected result from either request shows the server's message, and the screen
			// stays open.
			Toast.makeText(mActivity, "" + JSONHelper.getResultMsg(result),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFaile(VolleyError error, String tag) {
		// The same cleanup runs on a network failure, so a new request can start afterwards.
		dismissDialog();
		dataLoading = false;

		ResultCode.toastVolleyError(mActivity, error);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Like the title-bar back, the back key closes the screen only when no state change is
		// pending.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ischange) {
				Toast.makeText(this, "状态已更改,请保存", Toast.LENGTH_SHORT).show();
			} else {
				this.finish();
			}
		}
		return false;
	}

	private void getSetting() {

		// Skips the request while an earlier one is still awaiting its response.
		if (dataLoading) {
			return;
		}

		// This dialog is dismissed in onSuccess or onFaile.
		showDialog("正在获取", true);

		UserParam param = new UserParam();
		// The id comes from the stored user, which is why userPrefUtils must be set up first.
		param.setUserId("" + userPrefUtils.getUser().getId());

		UserApi merchantApi = new UserApi(mActivity);
		merchantApi.deliverConfInfo(param, this);

	}

	private void saveSetting() {

		if (dataLoading) {
			return;
		}

		// First group, the basic push settings: all four must be non-empty after trimming. The
		// empty if-branch means the check passed and execution continues.
		if (!"".equals(normal_sec.getText().toString().trim())
				&& !"".equals(interval_sec.getText().toString().trim())
				&& !"".equals(gt_money.getText().toString().trim())
				&& !"".equals(delay_sec.getText().toString().trim())) {
		} else {
			Toast.makeText(this, "基本条件设置有部分参数未填写，请填写完整",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Second group, the tip settings: any one blank field clears xiaofei. For example, an
		// empty max_money with the other three filled still rejects the save.
		boolean xiaofei = true;
		if ("".equals(fixed_minute.getText().toString().trim())) {
			xiaofei = false;
		}
		if ("".equals(part_money.getText().toString().trim())) {
			xiaofei = false;
		}
		if ("".equals(gt_minute.getText().toString().trim())) {
			xiaofei = false;
		}
		if ("".equals(max_money.getText().toString().trim())) {
			xiaofei = false;
		}
		if (xiaofei == false) {
			Toast.makeText(this, "小费增加设置有部分参数未填写，请填写完整",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Third group, the reservation settings. Only emptiness is checked here; the values are
		// sent as trimmed strings and are not parsed.
		if (!"".equals(one_km_minute.getText().toString().trim())
				&& !"".equals(two_km_minute.getText().toString().trim())
				&& !"".equals(third_km_minute.getText().toString().trim())
				&& !"".equals(other_km_minute.getText().toString().trim())) {
		} else {
			Toast.makeText(this, "预定单发单设置有部分参数未填写，请填写完整",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Shown only once all three groups have passed; onSuccess or onFaile dismisses it.
		showDialog("保存", true);

		UserParam param = new UserParam();
		param.setNormal_sec(normal_sec.getText().toString().trim());
		param.setInterval_sec(interval_sec.getText().toString().trim());
		param.setGt_money(gt_money.getText().toString().trim());
		param.setDelay_sec(delay_sec.getText().toString().trim());
		param.setFixed_minute(fixed_minute.getText().toString().trim());
		param.setPart_money(part_money.getText().toString().trim());
		param.setGt_minute(gt_minute.getText().toString().trim());
		param.setMax_money(max_money.getText().toString().trim());
		param.setOne_km_minute(one_km_minute.getText().toString().trim());
		param.setTwo_km_minute(two_km_minute.getText().toString().trim());
		param.setThird_km_minute(third_km_minute.getText().toString().trim());
		param.setOther_km_minute(other_km_minute.getText().toString().trim());
		// Sent as "0" or "1", taken from the last tap or from the loaded config.
		param.setState("" + state);
		param.setUserId("" + userPrefUtils.getUser().getId());

		UserApi merchantApi = new UserApi(mActivity);
		merchantApi.deliverConfSave(param, this);
	}
}
