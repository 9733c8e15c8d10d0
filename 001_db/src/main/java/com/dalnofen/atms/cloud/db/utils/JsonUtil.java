/*
 * Shares one Gson instance, built once when the class loads, to turn objects into JSON and back;
 * dates use the yyyyMMddHHmmss pattern.
 */
package com.dalnofen.atms.cloud.db.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract class JsonUtil {
	private static GsonBuilder builder = new GsonBuilder();
	public static Gson gson = builder.setDateFormat("yyyyMMddHHmmss").create();

	// 对象转换成json字符串
	public static String toJson(Object object) throws Exception {
		return gson.toJson(object);
	}

	// json字符串转换成对象
	public static Object toBean(String json, Class clazz) {
		return gson.fromJson(json, clazz);
	}
}
