/*
 * Computes lowercase hex MD5 digests and request signatures. Both sign overloads build the sorted
 * text through signText and hash it. The RequestParams form first splits the params' string form
 * on & and = into a TreeMap.
 */
package com.pririto.utils.util;

import com.loopj.android.http.RequestParams;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * md5 与请求签名: sign = md5(k1=v1&k2=v2&...&key=KEY), 参数按名称排序, 不含sign
 */
public class CryptUtil {

	public static String md5(String text) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff keeps negative bytes positive, so each byte gives two hex
				// digits, 32 in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String sign(TreeMap<String, String> params, String key) {
		return md5(signText(params, key));
	}

	/** 待签名的字符串 */
	public static String signText(TreeMap<String, String> params, String key) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!"sign".equals(entry.getKey())) {
				// TreeMap iterates names in sorted order, so {b=2, a=1, sign=x} with key K gives
				// a=1&b=2&key=K.
				sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
			}
		}
		return sb.append("key=").append(key).toString();
	}

	/** 文件参数不参与签名 */
	public static String sign(RequestParams params, String key) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		for (String pair : params.toString().split("&")) {
			int i = pair.indexOf('=');
			if (i > 0 && !pair.endsWith("=FILE")) {
				map.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		return sign(map, key);
	}
}
