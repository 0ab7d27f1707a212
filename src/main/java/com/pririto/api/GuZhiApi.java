/*
 * Thin base that owns one VolleyHttp per instance and forwards each request to it. post, postOnce,
 * postCharge and get prefix the method name with ApiConfig.BASE_URL, while postByUrl expects a
 * full URL. In all of them the first string is the key that cancel() later hands back to
 * VolleyHttp.
 */
package com.pririto.api;

import android.content.Context;

import com.pririto.GuZhiApplication;
import com.pririto.http.VolleyHttp;
import com.pririto.http.VolleyListener;
import com.pririto.http.param.Params;

public class GuZhiApi {
	private VolleyHttp volleyHttp;
	private Context mContext = GuZhiApplication.getInstance();

	public GuZhiApi(Context mContext) {
		volleyHttp = new VolleyHttp(mContext);
	}

	public void post(String url, String methodName, Params params, VolleyListener listener) {
		volleyHttp.post(url, ApiConfig.BASE_URL + methodName, params, listener);
	}

	public void postByUrl(String url, String methodUrl, Params params, VolleyListener listener) {
		volleyHttp.post(url, methodUrl, params, listener);
	}

	/**
	 * Sends exactly as post does.
	 */
	public void postOnce(String url, String methodName, Params params, VolleyListener listener) {
		volleyHttp.post(url, ApiConfig.BASE_URL + methodName, params, listener);
	}
    public void postCharge(String url, String methodName, Params params, VolleyListener listener) {
        volleyHttp.postCharge(url, ApiConfig.BASE_URL + methodName, params, listener);
    }

	public void get(String url, String methodName, VolleyListener listener) {
		volleyHttp.get(url, ApiConfig.BASE_URL + methodName, listener);
	}

	public void cancel(String url) {
		volleyHttp.cancel(url);
	}


}
