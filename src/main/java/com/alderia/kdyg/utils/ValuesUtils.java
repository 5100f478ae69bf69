/*
 * Parses trimmed text as an int, giving 0 for null or out-of-range text too.
 */
package com.alderia.kdyg.utils;

/**
 * 数值转换
 */
public class ValuesUtils {

	/** 字符串转 int，不是数字时为 0 */
	public static int s2I(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
