/*
 * Parses JSON into a class or a generic Type with one shared Gson. Callers cast the Object result
 * and must handle null, which any parse failure yields.
 */
package com.pririto.utils.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON转对象, 解析失败返回null
 */
public class JsonUtil {
	private static Gson gson = new Gson();

	public static Object getMode(String json, Class<?> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object getMode(String json, Type type) {
		try {
			return gson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
