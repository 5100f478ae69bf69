/*
 * Helpers for hiding the soft keyboard, reading the screen width and starting phone calls, either
 * through the system dialer or through the app's own InCallActivity.
 */
package com.welvemex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.welvemex.activity.InCallActivity;
import com.welvemex.activity.MainActivity;

import java.io.Serializable;

public class Utils {

	/**
	 * 隐藏键盘
	 * 
	 * @param act
	 *            所操作的Activity
	 */
	public static void hiddenKeypad(Activity act) {
		// Any failure here is swallowed, including the case where no view has focus and
		// getCurrentFocus() returns null, so the call then does nothing.
		try {
			InputMethodManager imm = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	/**
	 * 取得屏幕宽度 px单位
	 */
	public static int getScreenWidth() {
		return MainActivity.AppCtx.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 系统拨号
	 * 
	 * @param context
	 * @param telNumber
	 */
	public static void callSystem(Context context, String telNumber) {
		// ACTION_CALL dials at once without showing the dialer, which needs the CALL_PHONE
		// permission.
		Intent i = new Intent(Intent.ACTION_CALL);
		i.setData(Uri.parse("tel:" + telNumber));
		context.startActivity(i);
	}

	/**
	 * 自执拨号
	 * 
	 * @param context
	 * @param data
	 */
	public static void call(Context context, Object data) {
		// When both flags match, the call is blocked and only the toast is shown.
		if (!ContactUtils.isWork && ContactUtils.typeKdg == 2) {// 客到即的弹出此提示
			Toast.makeText(context, "请先上班", Toast.LENGTH_SHORT).show();
		} else {
			// 取当前网络信息（结果未使用）
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			connectivityManager.getActiveNetworkInfo();
			Intent intent = new Intent(context, InCallActivity.class);
			// A String is passed as text. Anything else is cast to Serializable, so other
			// non-serializable data throws ClassCastException.
			if (data instanceof String) {
				intent.putExtra(InCallActivity.EXTRA_DATA, String.valueOf(data));
			} else {
				intent.putExtra(InCallActivity.EXTRA_DATA, (Serializable) data);
			}

			context.startActivity(intent);
		}
	}
}
