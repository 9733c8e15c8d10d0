/*
 * Parses an &-separated query into a map from each decoded key to all its decoded values in
 * arrival order, so "a=1&a=2" gives a → [1, 2], and getFirst reads the first of them.
 */
package com.dalnofen.atms.cloud.db.search;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查询参数：key=value&key=value，同名参数的值按出现顺序收集
 */
public class QueryString extends HashMap<String, List<String>> {

	private static final long serialVersionUID = -2356412853217093720L;

	/**
	 * 解析查询字符串，值按 UTF-8 做 URL 解码；null 或空串得到空的 QueryString
	 */
	public static QueryString decode(String queryString) {
		QueryString params = new QueryString();
		if (queryString == null || queryString.isEmpty()) {
			return params;
		}
		for (String pair : queryString.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int index = pair.indexOf('=');
			// Only the first "=" splits: "a=b=c" gives key a and value "b=c", and a bare "a" gives
			// value "", the same as "a=".
			String key = index < 0 ? pair : pair.substring(0, index);
			String value = index < 0 ? "" : pair.substring(index + 1);
			try {
				// Decoding after splitting means an encoded %26 or %3D inside a value stays part
				// of that value; "+" decodes to a space.
				key = URLDecoder.decode(key, "UTF-8");
				value = URLDecoder.decode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			List<String> values = params.get(key);
			if (values == null) {
				values = new ArrayList<String>();
				params.put(key, values);
			}
			values.add(value);
		}
		return params;
	}

	/**
	 * 参数的第一个值，没有时返回 null
	 */
	public String getFirst(String key) {
		List<String> values = get(key);
		if (values == null || values.isEmpty()) {
			return null;
		}
		return values.get(0);
	}
}
