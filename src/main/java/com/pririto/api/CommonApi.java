/*
 * Requests for screens that appear before a user signs in: the welcome image, the landing-page
 * config and a token. Each sends its endpoint path as both the first argument and the method name
 * to GuZhiApi.post.
 */
package com.pririto.api;

import android.content.Context;

import com.pririto.api.param.UserParam;
import com.pririto.http.VolleyListener;
import com.pririto.http.param.Params;
import com.pririto.utils.util.CryptUtil;

import java.util.TreeMap;

/**
 * 公共页面的接口类
 */
public class CommonApi extends GuZhiApi {

	public CommonApi(Context mContext) {
		super(mContext);
	}

	/**
	 * 欢迎页面
	 */
	public void welcomeImage(final VolleyListener listener) {
		post(ApiConfig.APIURL.URL_WELCOMEIMAGE, ApiConfig.APIURL.URL_WELCOMEIMAGE, new Params() {
			@Override
			public TreeMap<String, String> getParams() {
				params = simpleParams();
				// The MD5 is taken before sign is put in, so whatever convertParam() builds is
				// formed while the map still holds no sign entry.
				params.put("sign", CryptUtil.md5(convertParam()));
				return params;
			}
		}, listener);
	}


	/**
	 * 班盟页面的接口
	 *
	 * @param listener
	 */
	public void getCommon(final VolleyListener listener) {
		post(ApiConfig.APIURL.URL_COMMON, ApiConfig.APIURL.URL_COMMON, new Params() {
			@Override
			public TreeMap<String, String> getParams() {
				params = simpleParams();
				params.put("sign", CryptUtil.md5(convertParam()));
				return params;
			}
		}, listener);
	}

	/**
	 * 获取Token
	 * @param userParam
	 * @param listener
	 */
	public void getToken(UserParam userParam,VolleyListener listener){
		// Unlike the two calls above, the caller's UserParam is sent as it is, with no sign added
		// here.
		post(ApiConfig.APIURL.URL_GETTOKEN,ApiConfig.APIURL.URL_GETTOKEN,userParam,listener);
	}

}
