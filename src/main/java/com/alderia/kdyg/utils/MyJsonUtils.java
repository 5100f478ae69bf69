package com.alderia.kdyg.utils;

import com.alibaba.fastjson.JSON;

/**
 * json 解析
 */
public class MyJsonUtils {

	/**
	 * json 对象转为 cls 的实例，解析失败返回 null
	 */
	public static Object JsonO(String json, Class<?> cls) {
		try {
			// The caller casts the result and must check for null first.
			return JSON.parseObject(json, cls);
		} catch (Exception e) {
			L.e("JsonO " + e);
			return null;
		}
	}
}
