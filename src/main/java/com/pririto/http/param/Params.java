package com.pririto.http.param;

import com.pririto.api.ApiConfig;

import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数, 按名称排序
 */
public class Params {
	protected TreeMap<String, String> params = new TreeMap<String, String>();

	public TreeMap<String, String> getParams() {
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
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!"sign".equals(entry.getKey())) {
				sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
			}
		}
		return sb.append("key=").append(ApiConfig.HTTP_KEY).toString();
	}
}
