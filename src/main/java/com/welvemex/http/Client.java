/*
 * Wraps the account network calls: client query, card and Alipay recharges, a remaining-minutes
 * lookup and a business-card image upload. The three REST calls share one pattern. Each loads
 * ClientInfo, builds a JSON body and posts to a path under the base URL from the welvemex.rest.url
 * system property. An AutoHttpResponseHandler subclass then routes the reply to a ClientListener.
 * remainderMinute instead opens its own HttpURLConnection on a new thread and stores the result in
 * ContactUtils. loadPhoneFromScanPic sends a multipart upload through xUtils and only logs the
 * reply.
 */
package com.welvemex.http;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welvemex.activity.MainActivity;
import com.welvemex.data.AlipayOrderInfo;
import com.welvemex.data.ClientInfo;
import com.welvemex.http.util.AutoHttpResponseHandler;
import com.welvemex.http.util.BaseHttpListener;
import com.welvemex.http.util.RestHttpUtils;
import com.welvemex.util.ContactUtils;
import com.welvemex.util.UIUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Client {

	/**
	 * Built from the application package name when the class loads, so MainActivity.AppCtx must
	 * already be set by then.
	 */
	public static final String	ACTION_CLIENT_UPDATE	= MainActivity.AppCtx.getPackageName() + ".ClientUpdate";

	/**
	 * 获取帐号信息
	 */
	public static void query(final ClientListener listener) {
		// listener may be null (the recharge fragments pass null); only the failure branch checks
		// it.
		AutoHttpResponseHandler handler = new AutoHttpResponseHandler(listener) {
			@Override
			public void onSuccess(JSONObject response) {
				JSONObject result = response.optJSONObject("result");
				if (result != null) {
					if (RestHttpUtils.isResponseOK(result)) {
						JSONArray jaClient = result.optJSONArray("client");
						if (jaClient != null && jaClient.length() > 0) {
							// Only the first client entry is saved. The broadcast fires after any
							// OK reply, even an empty array, so receivers should reload ClientInfo
							// themselves.
							ClientInfo.updateSave(jaClient.optJSONObject(0));
						}
						MainActivity.AppCtx.sendBroadcast(new Intent(ACTION_CLIENT_UPDATE));
					} else if (listener != null) listener.onFailed(UIUtils.getString("qmy_account_query_failed"));
					super.onSuccess(response);
				}
			}
		};
		try {
			ClientInfo ci = ClientInfo.load();
			JSONObject params = new JSONObject().put(
					"client",
					new JSONObject().put("appId", ci.getAppId()).put("clientNumber", ci.getId()));
			RestHttpUtils.post(System.getProperty("welvemex.rest.url", "https://api.qingmayun.com") + "/20141029/accounts/%s/clientList?sig=%s&timestamp=%s", params,
					handler);
		} catch (JSONException e) {}
	}

	/**
	 * 充值卡充值
	 */
	public static void cardRecharge(String cardPwd, final ClientListener listener) {
		AutoHttpResponseHandler handler = new AutoHttpResponseHandler(listener) {
			@Override
			public void onSuccess(JSONObject response) {
				JSONObject result = response.optJSONObject("result");
				// A missing result and a non-OK status both map to one generic failure message;
				// super.onSuccess runs in either case.
				if (result != null && RestHttpUtils.isResponseOK(result)) listener.onCardRechargeSuccess();
				else listener.onFailed(UIUtils.getString("qmy_recharge_failed"));
				super.onSuccess(response);
			}
		};
		try {
			ClientInfo ci = ClientInfo.load();
			JSONObject params = new JSONObject().put(
					"client",
					new JSONObject().put("cardPwd", cardPwd).put("clientNumber", ci.getId()));
			RestHttpUtils.post(System.getProperty("welvemex.rest.url", "https://api.qingmayun.com") + "/20141029/accounts/%s/cardRecharge?sig=%s&timestamp=%s", params,
					handler);
		} catch (JSONException e) {}
	}

	/**
	 * 支付宝充值
	 */
	public static void alipayRecharge(final String money, final ClientListener listener) {
		AutoHttpResponseHandler handler = new AutoHttpResponseHandler(listener) {
			@Override
			public void onSuccess(JSONObject response) {
				JSONObject result = response.optJSONObject("result");
				if (result != null && RestHttpUtils.isResponseOK(result)) {
					// The order is built from the result object and then stamped with the amount
					// as entered, captured from the enclosing call.
					AlipayOrderInfo order = new AlipayOrderInfo(result);
					order.setMoney(money);
					listener.onAlipayRechargeSuccess(order);
				} else listener.onFailed(UIUtils.getString("qmy_recharge_order_failed"));
				super.onSuccess(response);
			}
		};
		try {
			ClientInfo ci = ClientInfo.load();
			JSONObject params = new JSONObject().put(
					"client",
					new JSONObject().put("clientNumber", ci.getId()).put("appId", ci.getAppId()).put("charge", money));
			RestHttpUtils.post(System.getProperty("welvemex.rest.url", "https://api.qingmayun.com") + "/20141029/accounts/%s/alipayCharge?sig=%s&timestamp=%s", params,
					handler);
		} catch (JSONException e) {}
	}
	/**
	 * Looks up the remaining minutes for ContactUtils.clientNumber on a new thread. The callback
	 * is invoked directly on that thread, not the main looper, so any UI work must be posted by
	 * the callback.
	 */
	public static void remainderMinute(final Handler.Callback callback){
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL url = null;
				String minutesUrl = com.alderia.kdyg.http.HttpUrl.BASE_URL + "/expressageUser/minutes";
				// sbf only assembles a URL-with-query string for the log line; the request itself
				// sends the number in the POST body.
				StringBuffer sbf = new StringBuffer();
				sbf.append(minutesUrl);
				try {
					url = new URL(minutesUrl);
					try {
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setDoOutput(true);
						conn.setDoInput(true);
						conn.setRequestMethod("POST");
						conn.setUseCaches(false);
						conn.connect();
						//POST请求
						OutputStream out = conn.getOutputStream();
                        DataOutputStream dos = new DataOutputStream(out);
						// The body is a single form field, URL-encoded as UTF-8.
						dos.writeBytes("clientNumber=" + URLEncoder.encode(ContactUtils.clientNumber,"UTF-8"));
						sbf.append("?clientNumber="+URLEncoder.encode(ContactUtils.clientNumber,"UTF-8"));
                        dos.close();
						//读取响应
						InputStream in = conn.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(in));
						StringBuffer sb = new StringBuffer();
						String line;
						while((line=reader.readLine())!=null){
							sb.append(line);
						}
						reader.close();
						conn.disconnect();
						JSONObject jo = null;
						try {
							jo = new JSONObject(sb.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// An unparsable reply ends the call without touching ContactUtils or
						// invoking the callback.
						if(jo == null)return;
						Log.i("kdyg--dd", "kdyg--http request"+ sbf.toString());
						Log.i("kdyg--dd", "kdyg--dd" + jo.toString());

						JSONObject response = jo.optJSONObject("response");
						String minutes = "";
						if(response!=null){
							// optString returns an empty string when minutes is absent, and
							// minutes starts as "" when response is missing. So minutes is never
							// null below, and the callback may receive "".
							minutes = response.optString("minutes");
						}
						if (minutes!=null){
							ContactUtils.minute = minutes;
							if(callback!=null){
								Message msg = new Message();
								msg.obj = minutes;
								callback.handleMessage(msg);
							}
							System.out.println(sb.toString());
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Uploads the image file as a multipart POST with the client number and fixed form fields; a
	 * successful reply is only logged and a failure is ignored.
	 */
	public static void loadPhoneFromScanPic(final Handler.Callback callback,final File file){
		com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
		RequestParams params = new RequestParams("utf-8");
		params.addBodyParameter("PIN", ContactUtils.clientNumber);
		params.addBodyParameter("user","YOUR_BCR_USER");
		params.addBodyParameter("pass","YOUR_BCR_PASSWORD");
		params.addBodyParameter("lang","524287");
		params.addBodyParameter("size","20");
		params.addBodyParameter("upfile",file);

		http.send(HttpRequest.HttpMethod.POST,
				"http://bcr2.pelrofen.net/BCRService/BCR_VCF2",
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("ScanPic", responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * Default no-op hooks, so callers override only the outcomes they need; onStart, onFailed and
	 * onFinish come from BaseHttpListener.
	 */
	public static class ClientListener extends BaseHttpListener {
		public void onCardRechargeSuccess() {}

		public void onAlipayRechargeSuccess(AlipayOrderInfo order) {}
	}
}
