/*
 * Holds the app-wide network settings read by the API classes: the base URL that each relative
 * endpoint path is joined to, the key used to sign requests, package names, and a nested set of
 * endpoint paths. The fields are static and not final, so any code can change them at runtime, and
 * every later request then sees the new value.
 */
package com.pririto.api;

import com.pririto.GuZhiApplication;

/**
 * 接口的配置类
 */
public class ApiConfig {

	public static boolean isPost = true;

	// 接口的请求地址
	public static String       BASE_URL = "https://api.example:8088/merchant_app/";
	// http请求的key的值
	public static String       HTTP_KEY = "YOUR_HTTP_KEY";
	// App的名称即包名
	public static       String ALL      = "com.pririto";
	public static String SUPERAIDE = "com.pririto.superaide";
	/**
	 * Read from the application instance when this class first loads, so nothing may touch
	 * ApiConfig before GuZhiApplication.getInstance() returns a usable instance.
	 */
	public static String app_packageName = GuZhiApplication.getInstance().getPackageName();// 应用程序包名
	public static String plfFrom         = "simplify_sm";

	/**
	 * Paths are relative and start without a slash because BASE_URL already ends with one;
	 * GuZhiApi joins them, so URL_LOGIN becomes BASE_URL followed by v1/user/login.do. The API
	 * classes also pass each path as the request's first argument, the string that cancel() later
	 * takes.
	 */
	public class APIURL {
		// 获取欢迎页面图片的URL的接口
		public static final String URL_WELCOMEIMAGE = "v1/getStartupPage.do";
		//餐盟页面的接口
		public static final String URL_COMMON = "v1/leadPage/conf.do";
		//获取token的
		public static final String URL_GETTOKEN = "v1/user/token.do";
		//注册手机号码
		public static final String URL_REGISTER_PHONE = "v1/user/register.do";
		//登陆
		public static final String URL_LOGIN = "v1/user/login.do";
		//忘记密码
		public static final String URL_FORGET_PSW = "v1/user/forgetPwd.do";
		//注册获取验证码
		public static final String URL_REGISTER_CODE = "v1/sms/code.do";
		//日志上传
		public static final String URL_UPLOADLOG = "v1/user/applog.do";
		//充话费
		public static final String URL_CHARGE="v1/recharge.do";
		//查询充话费订单
		public static final String URL_QUERYORDER="v1/recharge/query.do";
		//获取店铺订单列表
		public static final String url_order_list = "v1/order/list.do";
		//处理订单
		public static final String url_order_handle = "v1/order/handle.do";
		//查询店铺营业状态
		public static final String url_shop_status = "v1/shop/status.do";
		//查询待打印订单列表
		public static final String url_order_queryNotPrint = "v1/order/queryNotPrint.do";
		//派单列表
		public static final String url_deliver_list = "v1/deliver/list.do";
		//根据token获得用户详情
		public static final String url_user_me = "v1/user/me.do";
		//店铺认证提交
		public static final String url_shop_auth = "v1/shop/auth.do";
		//获取店铺配送最早最晚时间
		public static final String url_shop_order_conf = "v1/shop/order/conf.do";
		//查看配送员信息
		public static final String url_deliver_conf_info = "v1/deliver/conf/info.do";
		//保存/v1/deliver/conf/save.do
		public static final String url_deliver_conf_save = "v1/deliver/conf/save.do";
		//订单打印完成
		public static final String url_order_print_finish = "v1/order/print/finish.do";
		//百度绑定
		public static final String url_shop_bdbound = "v1/shop/bdBound.do";
		//绑定配送员
		public static final String url_deliver_bound = "v1/deliver/bound.do";
		//撤消小费
		public static final String url_deliver_canel = "v1/deliver/cancel.do";
		//补发小费
		public static final String url_deliver_tips = "v1/deliver/tips.do";
		//交易订单查询
		public static final String url_order_query_deal = "v1/order/query/deal.do";
		//绑定Wifi配送员接口
		public static final String url_deliver_wifi_bound = "v1/deliver/wifi/bound.do";
		//(Wi－Fi)配送员列表接口
		public static final String url_deliver_wifi_list = "v1/deliver/wifi/list.do";
        //重新获取平均配送时间
		public static final String url_order_deliverTime = "v1/order/deliverTime.do";
		//用户（配送员）绑定编码
		public static final String url_user_boundCode = "v1/user/boundCode.do";
	}
}
