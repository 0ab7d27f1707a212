/*
 * Holds process-wide state for the app. onCreate publishes the single instance through
 * getInstance, creates the main-thread Handler and the Volley request queue, and registers with
 * EventBus. User id and token are read from FFUserPrefUtils on every call rather than cached, so
 * they follow whatever login, logout or getNewToken last stored. The Bluetooth device is kept only
 * in memory, between setDevice and getDevice.
 */
package com.pririto;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pririto.activity.FFLoginActivity;
import com.pririto.api.CommonApi;
import com.pririto.api.ResultCode;
import com.pririto.api.param.UserParam;
import com.pririto.event.EventBus;
import com.pririto.http.VolleyHttp;
import com.pririto.http.VolleyListener;
import com.pririto.model.FFUser;
import com.pririto.model.result.UserData;
import com.pririto.utils.util.ActivityManager;
import com.pririto.utils.util.DateUtils;
import com.pririto.utils.util.DeviceUtil;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.JSONHelper;
import com.pririto.utils.util.JsonUtil;

import java.util.Date;

/**
 * 应用程序: 请求队列, 当前用户, 蓝牙打印机, 日志目录
 */
public class GuZhiApplication extends Application {

	/**
	 * Stays null until onCreate runs, so getInstance returns null before that point.
	 */
	private static GuZhiApplication instance;
	public RequestQueue mRequestQueue;
	private Handler uiHandler;
	private BluetoothDevice device;
	private DeviceUtil deviceUtil = new DeviceUtil();

	public static GuZhiApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This is assigned first, so getInstance already works while the queue and bus are being
		// set up below.
		instance = this;
		uiHandler = new Handler(Looper.getMainLooper());
		mRequestQueue = Volley.newRequestQueue(this);
		EventBus.registerApp(this);
	}

	public Handler getUIHandler() {
		return uiHandler;
	}

	public String getUserId_2() {
		return new FFUserPrefUtils(this).getUser().getId();
	}

	public String getToken() {
		return new FFUserPrefUtils(this).getUser().getToken();
	}

	public String getImei() {
		return deviceUtil.getIMEI(this);
	}

	public String getDeviceId_2() {
		return deviceUtil.getVirtualIMEI(this);
	}

	public String getVersion() {
		return new VolleyHttp(this).getVersion(this);
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	/** 今天的日志目录 */
	public String getTodayPath() {
		// Joins Constant.DIR, "/log/" and the date text from DateUtils.getStringDate5, which gives
		// one directory per calendar day.
		return Constant.DIR + "/log/" + DateUtils.getStringDate5(new Date());
	}

	public void login() {
		// Records only the current time as the login time; it does not save the user or the token.
		new FFUserPrefUtils(this).saveLoginTime(System.currentTimeMillis());
	}

	/** 清除用户, 关闭页面, 打开登录页面 */
	public void logout() {
		new FFUserPrefUtils(this).clearUser();
		ActivityManager.getInstance().finishAll();
		Intent intent = new Intent(this, FFLoginActivity.class);
		// NEW_TASK is required because an Application context is not an activity. CLEAR_TASK drops
		// any remaining back stack, so Back cannot return to the logged-out screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/** token错误时重新获取token */
	public void getNewToken() {
		final FFUserPrefUtils userPrefUtils = new FFUserPrefUtils(this);
		UserParam param = new UserParam();
		// Rebuilds the stored user id, name and password as login parameters, so a fresh token is
		// fetched without asking the user.
		param.setUserId(userPrefUtils.getUser().getId());
		param.setPhone(userPrefUtils.getName());
		param.setPwd(userPrefUtils.getPSW());
		new CommonApi(this).getToken(param, new VolleyListener() {
			@Override
			public void onStart(String tag) {
			}

			@Override
			public void onSuccess(String response, String tag) {
				// Only a SUCCESS result code replaces the saved token. Error results and network
				// failures leave the old token in place.
				if (JSONHelper.getResultCode(response) == ResultCode.SUCCESS) {
					FFUser user = ((UserData) JsonUtil.getMode(response, UserData.class)).getData();
					userPrefUtils.savetoken(user.getToken());
				}
			}

			@Override
			public void onFaile(VolleyError volleyError, String tag) {
			}
		});
	}
}
