/*
 * Groups small helpers: phone validation, MD5 hex, date parsing and relative display, dialing, and
 * opening a RongIM private chat after recording the target in Contants.
 */
package com.alderia.kdyg.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import io.rong.imkit.RongIM;

/**
 * 常用方法
 */
public class MyMethods {

	/** 11 位手机号码 */
	public static boolean isPhone(String phone) {
		// matches needs the whole string: "13812345678" passes (1, a digit 3-9, then nine more),
		// while 12 digits or a leading "12" fail.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** 32 位小写 MD5 */
	public static String getMD5(String s) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				// & 0xff lifts negative bytes, so -1 becomes 255 and prints "ff"; %02x pads 10 to
				// "0a", which keeps the result at 32 characters.
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 日期字符串转为毫秒，format 为空时按 yyyy-MM-dd HH:mm:ss（月、日可不补零）；解析失败为 0
	 */
	public static long convert2long(String date, String format) {
		if (TextUtils.isEmpty(date))
			return 0;
		if (TextUtils.isEmpty(format))
			format = "yyyy-MM-dd HH:mm:ss";
		try {
			// A new SimpleDateFormat is built on each call, so no instance of this non-thread-safe
			// class is shared.
			return new SimpleDateFormat(format, Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 显示的时间：刚刚、x分钟前、今天 HH:mm、昨天 HH:mm、今年 MM-dd、更早 yyyy-MM-dd；0 为空
	 */
	public static String getShowTime(long time) {
		if (time <= 0)
			return "";
		long now = System.currentTimeMillis();
		long diff = now - time;
		// A time in the future has a negative diff and skips both relative labels, falling through
		// to the calendar checks.
		if (diff >= 0 && diff < 60 * 1000)
			return "刚刚";
		// diff is in milliseconds: 125000 / 60000 = 2 gives "2分钟前".
		if (diff >= 0 && diff < 60 * 60 * 1000)
			return diff / 60000 + "分钟前";
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		int year = c.get(Calendar.YEAR), day = c.get(Calendar.DAY_OF_YEAR);
		c.setTimeInMillis(time);
		Date d = new Date(time);
		if (c.get(Calendar.YEAR) == year && c.get(Calendar.DAY_OF_YEAR) == day)
			return new SimpleDateFormat("HH:mm", Locale.CHINA).format(d);
		if (c.get(Calendar.YEAR) == year && c.get(Calendar.DAY_OF_YEAR) == day - 1)
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(d);
		if (c.get(Calendar.YEAR) == year)
			return new SimpleDateFormat("MM-dd", Locale.CHINA).format(d);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(d);
	}

	/** 拨号界面 */
	public static void startPhone(String phone, Context c) {
		// ACTION_DIAL only fills in the dialer, so the user still places the call and no call
		// permission is needed.
		c.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	/**
	 * 与 targetId 单聊：记下当前目标用户（会话界面的标题和下单用到），打开融云会话
	 */
	public static void startRongImChatPerson(String targetId, Context c) {
		// getTarUserInfo must return a non-null user here, because getName is called on the
		// result.
		Contants.curTargetUser = Contants.getTarUserInfo(targetId, c);
		RongIM.getInstance().startPrivateChat(c, targetId, Contants.curTargetUser.getName());
	}
}
