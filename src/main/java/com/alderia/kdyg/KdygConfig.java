/*
 * Global switches; the three notification flags start true and KdygApplication may overwrite them
 * from the cache.
 */
package com.alderia.kdyg;

public class KdygConfig {
	public static final boolean IS_DEBUG = true;
	// 版本号
	public static final int VERSION = 0X0001;
	//是否接收推送
	public static boolean IS_MSG = true;
	//推送声音
	public static boolean IS_VOICE = true;
	//桌面消息提醒
	public static boolean IS_SHAPE = true;

}
