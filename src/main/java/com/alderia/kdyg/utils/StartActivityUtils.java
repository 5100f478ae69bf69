/*
 * Opens app screens through one helper, start, which sets the target class on an intent that
 * already holds its extras and picks the launch call by request code. A negative code starts a
 * plain activity. Zero or more starts one for a result, and each method uses its own code so the
 * caller's onActivityResult can tell the results apart. MyMainActivity sets isFast and isOrder the
 * same way when it opens those screens.
 */
package com.alderia.kdyg.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alderia.kdyg.activity.ChangeMyPswActivity;
import com.alderia.kdyg.activity.CommentKdgActivity;
import com.alderia.kdyg.activity.CommentQutionseActivity;
import com.alderia.kdyg.activity.FreeTicketActivity;
import com.alderia.kdyg.activity.KdgInfoActivity;
import com.alderia.kdyg.activity.OrderDetailActivity;
import com.alderia.kdyg.activity.PickAddressActivity;
import com.alderia.kdyg.activity.PickComplyActivity;
import com.alderia.kdyg.activity.ScanActivity;
import com.alderia.kdyg.activity.SendPeopleInfoActivity;
import com.alderia.kdyg.activity.SendPeopleListActivity;
import com.alderia.kdyg.activity.SerchPostActivity;
import com.alderia.kdyg.activity.SignInActivity;
import com.alderia.kdyg.activity.SureOrderActivity;
import com.alderia.kdyg.model.AddressModle;
import com.alderia.kdyg.model.KdgModel;
import com.alderia.kdyg.model.Order;

/**
 * 打开各界面；带请求码的，结果回到调用界面的 onActivityResult
 */
public class StartActivityUtils {

	/**
	 * Precondition: with a requestCode of 0 or more, c must be an Activity or the cast throws
	 * ClassCastException; -1 works from any Context.
	 */
	private static void start(Context c, Class<?> cls, Intent i, int requestCode) {
		// setClass works on the passed intent, so the extras the caller already put are kept.
		i.setClass(c, cls);
		if (requestCode >= 0) {
			((Activity) c).startActivityForResult(i, requestCode);
		} else {
			c.startActivity(i);
		}
	}

	public static void startSignIn(Context c) {
		start(c, SignInActivity.class, new Intent(), -1);
	}

	public static void startChangeMyPsw(Context c) {
		start(c, ChangeMyPswActivity.class, new Intent(), -1);
	}

	/** 常见问题 */
	public static void startCommentQutionse(Context c) {
		start(c, CommentQutionseActivity.class, new Intent(), -1);
	}

	/** 常用快递员，isOrder 时点击进入快递员详情 */
	public static void startCommentKdg(Context c, boolean isOrder) {
		start(c, CommentKdgActivity.class, new Intent().putExtra("isOrder", isOrder), -1);
	}

	/**
	 * Sends the courier plus a latitude and longitude as doubles, separate from the courier's own
	 * string coordinates.
	 */
	public static void startKdgInfo(Context c, KdgModel km, double lat, double lng) {
		start(c, KdgInfoActivity.class,
				new Intent().putExtra("km", km).putExtra("latitude", lat).putExtra("longitude", lng), -1);
	}

	public static void startKdgInfoJustForView(Context c, KdgModel km) {
		// Opens the same screen as startKdgInfo, with isJustView true and no position extras.
		start(c, KdgInfoActivity.class, new Intent().putExtra("km", km).putExtra("isJustView", true), -1);
	}

	/** 定向下单 */
	public static void startSrueOrder(Context c, KdgModel km, double lat, double lng) {
		start(c, SureOrderActivity.class,
				new Intent().putExtra("km", km).putExtra("latitude", lat).putExtra("longitude", lng), -1);
	}

	/** 修改快快下单的订单，结果 108 */
	public static void startSrueOrderForFastAndUpdate(Context c, Order o) {
		start(c, SureOrderActivity.class,
				new Intent().putExtra("isFast", true).putExtra("isUpdate", true).putExtra("order", o), 108);
	}

	/** 选优惠卷，结果 103 */
	public static void startFreeTicket(Context c) {
		start(c, FreeTicketActivity.class, new Intent(), 103);
	}

	/** 常用寄件（102）/收件（101）地址 */
	public static void startSendPeopleList(Context c, boolean isSend) {
		// isSend true gives 102 and false gives 101, so one result handler can tell the sender
		// list from the recipient list.
		start(c, SendPeopleListActivity.class, new Intent().putExtra("isSend", isSend), isSend ? 102 : 101);
	}

	/** 新增地址，结果 1022 */
	public static void startSendPeopleInfoForAdd(Context c, boolean isSend) {
		start(c, SendPeopleInfoActivity.class, new Intent().putExtra("isSend", isSend).putExtra("isAdd", true),
				1022);
	}

	/** 修改地址，结果 1021 */
	public static void startSendPeopleInfoForUpdate(Context c, boolean isSend, AddressModle am) {
		// Adding and updating open the same screen: isAdd with code 1022 on one side, and an
		// address extra with code 1021 on the other, tell them apart.
		start(c, SendPeopleInfoActivity.class, new Intent().putExtra("isSend", isSend).putExtra("address", am),
				1021);
	}

	/** 选省（type 0，结果 105）、市（1，106）、区（2，107） */
	public static void startPickAddress(Context c, int type, AddressModle am) {
		// The request code is 105 plus type, so type 1 (city) gives 106; the current AddressModle
		// goes along as "address".
		start(c, PickAddressActivity.class, new Intent().putExtra("type", type).putExtra("address", am), 105 + type);
	}

	/** 选快递公司，结果 109 */
	public static void startPickComply(Context c) {
		start(c, PickComplyActivity.class, new Intent(), 109);
	}

	/** 扫描快递单号，结果 11 */
	public static void startScanPic21(Context c) {
		start(c, ScanActivity.class, new Intent(), 11);
	}

	/**
	 * Opens tracking search with an existing order, not an empty search.
	 */
	public static void startSerchPostUseOrder(Context c, Order o) {
		start(c, SerchPostActivity.class, new Intent().putExtra("order", o), -1);
	}

	public static void startOrderDetail(Context c, Order o) {
		start(c, OrderDetailActivity.class, new Intent().putExtra("order", o), -1);
	}

	/** 收件人查看订单 */
	public static void startOrderDetailForGet(Context c, Order o) {
		// Opens the same screen as startOrderDetail, with isGet true added.
		start(c, OrderDetailActivity.class, new Intent().putExtra("order", o).putExtra("isGet", true), -1);
	}
}
