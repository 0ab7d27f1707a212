/*
 * Collects request parameters in a TreeMap so they stay sorted by name. getParams adds a "sign"
 * entry that CryptUtil computes over the map with ApiConfig.HTTP_KEY, and returns the live map.
 * simpleParams returns a copy without sign.
 */
package com.pririto.http.param;

import com.pririto.api.ApiConfig;
import com.pririto.utils.util.CryptUtil;

import java.util.TreeMap;

/**
 * 请求参数, 按名称排序, 带签名
 */
public class Params {
	protected TreeMap<String, String> params = new TreeMap<String, String>();

	public TreeMap<String, String> getParams() {
		params.put("sign", CryptUtil.sign(params, ApiConfig.HTTP_KEY));
		return params;
	}

	/** 不带签名的参数副本 */
	public TreeMap<String, String> simpleParams() {
		TreeMap<String, String> simple = new TreeMap<String, String>(params);
		simple.remove("sign");
		return simple;
	}

	/** 待签名的字符串: k1=v1&k2=v2&...&key=KEY, 即CryptUtil.sign所签的内容 */
	public String convertParam() {
		return CryptUtil.signText(params, ApiConfig.HTTP_KEY);
	}
}
