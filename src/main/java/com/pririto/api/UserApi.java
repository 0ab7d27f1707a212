/*
 * Account and shop-order requests for the merchant app. Almost every method hands a caller-built
 * UserParam to GuZhiApi.post, using the endpoint path from ApiConfig.APIURL as both the first
 * argument and the method name, and adds nothing to the parameters itself. logUpload is the one
 * exception. It builds a multipart form with the user id and a log file, signs it with
 * ApiConfig.HTTP_KEY and sends it through its own AsyncHttpClient, reporting success or failure
 * only to the handler passed in.
 */
package com.pririto.api;

import android.content.Context;

import com.pririto.GuZhiApplication;
import com.pririto.api.param.UserParam;
import com.pririto.http.VolleyListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.pririto.utils.util.CryptUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class UserApi extends GuZhiApi {
	/**
	 * Created once per UserApi and used only by logUpload; the other calls go through the
	 * inherited VolleyHttp.
	 */
	private AsyncHttpClient asyncHttpClient;
	private Context mContext;

	public UserApi(Context mContext) {
		super(mContext);
		this.mContext = mContext;
		asyncHttpClient = new AsyncHttpClient();
	}

	// 注册-提交手机和密码
	public void registerPhone(UserParam userParam, VolleyListener listener) {
		post(ApiConfig.APIURL.URL_REGISTER_PHONE, ApiConfig.APIURL.URL_REGISTER_PHONE, userParam, listener);
	}

	// 忘记密码
	public void forgetPsw(UserParam userParam, VolleyListener listener) {
		post(ApiConfig.APIURL.URL_FORGET_PSW, ApiConfig.APIURL.URL_FORGET_PSW, userParam, listener);
	}

	// 注册获取验证码
	public void registerGetcode(UserParam userParam, VolleyListener listener) {
		post(ApiConfig.APIURL.URL_REGISTER_CODE, ApiConfig.APIURL.URL_REGISTER_CODE, userParam, listener);
	}

	//登录
	public void login(UserParam userParam, VolleyListener listener) {
		post(ApiConfig.APIURL.URL_LOGIN, ApiConfig.APIURL.URL_LOGIN, userParam, listener);
	}

	public void logUpload(File logFile, ResponseHandlerInterface responseHandler){
		RequestParams params = new  RequestParams();
		// The user id comes from the application singleton, not from a parameter, so it is
		// whatever getUserId_2() returns when this runs.
		params.put("userId", GuZhiApplication.getInstance().getUserId_2());
		try {
			// Throws FileNotFoundException when the file cannot be opened; the catch below turns
			// that into a handler failure.
			params.put("logFile", logFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Reports status 0 with no headers or body and then returns, so no request is sent for
			// a missing file.
			responseHandler.sendFailureMessage(0, null, null, e);
			return;
		}
		// The signature is computed while the form holds userId and logFile, and only then added
		// under sign.
		params.put("sign",CryptUtil.sign(params,ApiConfig.HTTP_KEY));
		// Unlike the Volley calls, this joins BASE_URL itself and passes no tag, so
		// GuZhiApi.cancel cannot stop it.
		asyncHttpClient.post(ApiConfig.BASE_URL+ApiConfig.APIURL.URL_UPLOADLOG,params,responseHandler);

	}

	//获取订单列表
	public void orderList(UserParam param, VolleyListener listener) {
		// Each method from here to the end forwards param unchanged to a single endpoint.
		post(ApiConfig.APIURL.url_order_list, ApiConfig.APIURL.url_order_list, param, listener);
	}

	//处理订单
	public void orderHandle(UserParam param, VolleyListener listener) {
		post(ApiConfig.APIURL.url_order_handle, ApiConfig.APIURL.url_order_handle, param, listener);
	}

	//查询店铺营业状态
	public void shopStatus(UserParam param, VolleyListener listener) {
		post(ApiConfig.APIURL.url_shop_status, ApiConfig.APIURL.url_shop_status, param, listener);
	}

	//查询待打印订单
	public void orderQueryNotPrint(UserParam param, VolleyListener listener) {
		post(ApiConfig.APIURL.url_order_queryNotPrint, ApiConfig.APIURL.url_order_queryNotPrint, param, listener);
	}

	//派单列表
	public void deliverList(UserParam param, VolleyListener listener) {
		post(ApiConfig.APIURL.url_deliver_list, ApiConfig.APIURL.url_deliver_list, param, listener);
	}
	//根据token查询用户信息
	public  void  userMe(UserParam param,VolleyListener listener){
		post(ApiConfig.APIURL.url_user_me, ApiConfig.APIURL.url_user_me, param, listener);
	}
//	店铺认证
	public  void shopAuth(UserParam param,VolleyListener listener){
		post(ApiConfig.APIURL.url_shop_auth, ApiConfig.APIURL.url_shop_auth, param, listener);
	}

	/**
	 * 获取店铺配送的最早最晚时间
	 * @param param
	 * @param listener
     */
	public void shopOrderConf(UserParam param,VolleyListener listener){
		post(ApiConfig.APIURL.url_shop_order_conf, ApiConfig.APIURL.url_shop_order_conf, param, listener);
	}

	/**
	 * 配送员信息
	 * @param param
	 * @param listener
     */
	public void deliverConfInfo(UserParam param,VolleyListener listener){
		post(ApiConfig.APIURL.url_deliver_conf_info, ApiConfig.APIURL.url_deliver_conf_info, param, listener);
	}
	/**
	 * 保存/v1/deliver/conf/save.do
	 * @param param
	 * @param listener
     */
	public void deliverConfSave(UserParam param,VolleyListener listener){
		post(ApiConfig.APIURL.url_deliver_conf_save, ApiConfig.APIURL.url_deliver_conf_save, param, listener);
	}
	//订单打印完成
	public void orderPrintFinish(UserParam param,VolleyListener listener){
		post(ApiConfig.APIURL.url_order_print_finish, ApiConfig.APIURL.url_order_print_finish, param, listener);
	}
	//百度绑定
	public void bdBound(UserParam param,VolleyListener listener){
		post(ApiConfig.APIURL.url_shop_bdbound, ApiConfig.APIURL.url_shop_bdbound, param, listener);
	}
	//绑定配送员
	public void deliverBound(UserParam param,VolleyListener listener){
		post(ApiConfig.APIURL.url_deliver_bound, ApiConfig.APIURL.url_deliver_bound, param, listener);
	}

	//撤消配送员小费
	public void deliverCanel(UserParam param,VolleyListener listener){
		post(ApiConfig.APIURL.url_deliver_canel, ApiConfig.APIURL.url_deliver_canel, param, listener);
	}
	//补发配送员小费
	public void addTips(UserParam param,VolleyListener listener){
		post(ApiConfig.APIURL.url_deliver_tips, ApiConfig.APIURL.url_deliver_tips, param, listener);
	}
	//交易订单查询
	public void dealList(UserParam param,VolleyListener listener){
		post(ApiConfig.APIURL.url_order_query_deal, ApiConfig.APIURL.url_order_query_deal, param, listener);
	}
	//绑定Wifi配送员
	public void deliverWifiBound(UserParam param,VolleyListener listener){
		post(ApiConfig.APIURL.url_deliver_wifi_bound, ApiConfig.APIURL.url_deliver_wifi_bound, param, listener);
	}
	//配送员列表
	public void deliverWifiList(UserParam param,VolleyListener listener){
		post(ApiConfig.APIURL.url_deliver_wifi_list, ApiConfig.APIURL.url_deliver_wifi_list, param, listener);
	}
	//重新获取平均配送时间
	public void orderDeliverTime(UserParam param,VolleyListener listener){
		post(ApiConfig.APIURL.url_order_deliverTime, ApiConfig.APIURL.url_order_deliverTime, param, listener);
	}
	//获取用户（配送员）绑定编码
	public void userBoundCode(UserParam param,VolleyListener listener){
		// Last of the pass-through calls; like the rest, its endpoint path is also the key that
		// cancel() accepts.
		post(ApiConfig.APIURL.url_user_boundCode, ApiConfig.APIURL.url_user_boundCode, param, listener);
	}
}
