/*
 * Fetches one month's call bill from the REST service, caches the raw JSON per month in SP, and
 * turns it into BillInfo lists. query posts the request; on an OK reply it saves the array and
 * hands the parsed entries to the listener. loadBills reads a cached month back. Each save prunes
 * the cache to five months centred on the saved one.
 */
package com.welvemex.http;

import android.annotation.SuppressLint;

import com.welvemex.data.BillInfo;
import com.welvemex.data.ClientInfo;
import com.welvemex.http.util.AutoHttpResponseHandler;
import com.welvemex.http.util.BaseHttpListener;
import com.welvemex.http.util.RestHttpUtils;
import com.welvemex.util.SP;
import com.welvemex.util.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐单
 */
@SuppressLint("UseSparseArrays")
public class Bill {

	/**
	 * Keys are month strings in YYYY-MM form; values are the JSON text of that month's bill array.
	 */
	private static SP	SP	= new SP("Bill");

	/**
	 * 获取帐单
	 * 
	 * @param date
	 *            账单所属日期，如 2014-11
	 */
	public static void query(final String date, final BillListener listener) {
		AutoHttpResponseHandler handler = new AutoHttpResponseHandler(listener) {
			@Override
			public void onSuccess(JSONObject response) {
				JSONObject result = response.optJSONObject("result");
				if (result != null) {
					if (RestHttpUtils.isResponseOK(result)) {
						JSONArray bills = result.optJSONArray("cdr");
						// A missing array is stored and reported as empty, overwriting any earlier
						// cache for that month.
						if (bills == null) bills = new JSONArray();
						saveBills(date, bills);
						listener.onQuerySuccess(date, parseBills(bills));
					} else listener.onFailed(UIUtils.getString("qmy_http_ex_error_server"));
					super.onSuccess(response);
				}
			}
		};
		try {
			ClientInfo ci = ClientInfo.load();
			JSONObject params = new JSONObject().put(
					"cdr",
					new JSONObject().put("appId", ci.getAppId()).put("clientNumber", ci.getId()).put("monthTime", date));
			// The three %s placeholders are not filled here; the URL goes to RestHttpUtils.post
			// with the body.
			RestHttpUtils.post(System.getProperty("welvemex.rest.url", "https://api.qingmayun.com") + "/20141029/accounts/%s/call/cdrMonth?sig=%s&timestamp=%s", params,
					handler);
		} catch (JSONException e) {}
	}

	/**
	 * 缓存帐单
	 */
	private static void saveBills(String date, JSONArray bills) {
		SP.save(date, bills.toString());
		List<String> keepKeys = new ArrayList<String>();
		keepKeys.add(date);
		// The calendar steps -2, +1, +2, +1 from month M, so the kept keys are M-2, M-1, M+1 and
		// M+2 beside M. For month 12 the last two roll into 01 and 02 of the next year. Every
		// other key is removed.
		Calendar calendar = getCalendarByDate(date);
		calendar.add(Calendar.MONTH, -2);
		keepKeys.add(getDateByCalendar(calendar));
		calendar.add(Calendar.MONTH, 1);
		keepKeys.add(getDateByCalendar(calendar));
		calendar.add(Calendar.MONTH, 2);
		keepKeys.add(getDateByCalendar(calendar));
		calendar.add(Calendar.MONTH, 1);
		keepKeys.add(getDateByCalendar(calendar));
		SP.removeWithout(keepKeys);
	}

	/**
	 * 清除帐单缓存
	 */
	public static void clear() {
		SP.clear();
	}

	/**
	 * 由日期得到日历
	 */
	private static Calendar getCalendarByDate(String date) {
		String[] splits = date.split("-");
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, so "MM" becomes MM-1; the day is fixed to 1.
		calendar.set(Integer.valueOf(splits[0]), Integer.valueOf(splits[1]) - 1, 1);
		return calendar;
	}

	/**
	 * 由日历得到日期
	 */
	private static String getDateByCalendar(Calendar calendar) {
		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		// Pads single-digit months so keys match YYYY-MM, e.g. month 3 becomes "03".
		if (month.length() == 1) month = "0" + month;
		return calendar.get(Calendar.YEAR) + "-" + month;
	}

	/**
	 * 加载帐单缓存
	 * 
	 * @param date
	 *            被加载的帐单所属日期，如 2014-11
	 */
	public static List<BillInfo> loadBills(String date) {
		List<BillInfo> bills;
		try {
			// Any failure while reading or parsing the cached text yields an empty list instead of
			// an exception.
			JSONArray array = new JSONArray(SP.load(date, null));
			bills = parseBills(array);
		} catch (Exception e) {
			bills = new ArrayList<BillInfo>();
		}
		return bills;
	}

	/**
	 * 解析帐单列表
	 */
	private static List<BillInfo> parseBills(JSONArray array) {
		List<BillInfo> bills = new ArrayList<BillInfo>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++)
				bills.add(new BillInfo(array.optJSONObject(i)));
			return bills;
		} else return bills;
	}

	public static class BillListener extends BaseHttpListener {
		public void onQuerySuccess(String date, List<BillInfo> bills) {}
	}

}
