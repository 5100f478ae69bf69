/*
 * Static helpers for three account-level server calls. updateUser builds its own POST with a
 * progress dialog. On success it copies the returned avatar and user name into the shared
 * Contants.user and re-caches that user under ACACHE_USER. getVersion and loadMinute go through
 * MyHttpUtils.doPostNotProgress and forward the response to the caller's CallBack only when it
 * passes isOk; otherwise they show a network-error toast.
 */
package com.alderia.kdyg.http.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alderia.kdyg.http.HttpUrl;
import com.alderia.kdyg.interfaces.CallBack;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.model.User;
import com.alderia.kdyg.utils.ACache;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.DialogUtils;
import com.alderia.kdyg.utils.L;
import com.alderia.kdyg.utils.T;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHttpTask {

	/**
	 * 修改用户资料
	 * @param context
	 * @param userName 用户名
	 * @param avatar  头像
	 */
	public static void updateUser ( final Context context ,String userName , File avatar ) {
		// The dialog is shown before sending and dismissed first thing in both callbacks, so it
		// stays up for the whole request.
		final ProgressDialog pd = DialogUtils.getPd (context, null, true);
		pd.show() ;
		HttpUtils httpUtils = new HttpUtils() ;
		RequestParams params = new RequestParams("utf-8") ;
		// The token is read from Contants.getRegId at call time, not when the response arrives.
		params.addBodyParameter("token", Contants.getRegId(context)) ;
		params.addBodyParameter("userName", userName) ;
		// The avatar goes in as a File body parameter alongside the two text fields.
		params.addBodyParameter("avatar",avatar);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, HttpUrl.UPDATE_USER_INFO, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				pd.dismiss() ;
				L.i("更新用户资料失败->"+msg);
				T.showShort(context, "更新失败!");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				pd.dismiss() ;
				L.i("更新用户资料->"+response.result);
				try {
					ResponseModel rm = new ResponseModel(new JSONObject(response.result)) ;
					// Only a response that passes isOk changes local state; any other result
					// leaves Contants.user and the cache untouched.
					if (rm.isOk(context, true)) {
						T.showShort(context, "更新头像成功");
						// The payload is parsed as a User, but only its avatar and user name are
						// copied into the existing Contants.user, so the other fields keep their
						// old values.
						User u = JSON.parseObject(rm.getResponse().toString(),User.class);
						Contants.user.avatar = u.avatar ;
						Contants.user.setUserName(u.getUserName());
						// Re-caching keeps the stored user in step with the in-memory copy after
						// the update.
						ACache.get(context).put(Contants.ACACHE_USER, Contants.user);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	
	/**
	 * 获取最新的版本信息
	 * @param mContext
	 * @param callback
	 */
	public static void getVersion ( final Context mContext , final CallBack callback) {
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		Map<String, String> map = new HashMap<String, String>();
		// The type is sent as the string "4" because every map value must be a String.
		map.put("type", 4+"");
		httpUtils.doPostNotProgress(HttpUrl.GET_VERSION, map, new MyHttpUtils.HttpCallback() {
			
			@Override
			public void over(ResponseModel rm) {
				// Any response that rm.isOk() rejects becomes a toast, and the caller's callback
				// never runs for it.
				if (!rm.isOk()) {
					T.showShort(mContext, "网络异常");
				}else {
					callback.callBack(rm);
				}
			}
		}, true);
	}
	
	/**
	 * 获取分钟数信息
	 * @param mContext {@link Context}
	 * @param callback 回调
	 */
	public static void loadMinute(final Context mContext ,final CallBack callback) {
		// Built inline from BASE_URL rather than taken from HttpUrl.
		final String url  = HttpUrl.BASE_URL+"/expressageUser/minutes" ;
		 MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		Map<String, String> map = new HashMap<String, String>();
		// Needs a logged-in user, because the client number is read from Contants.getUser() when
		// the request is built.
		map.put("clientNumber", Contants.getUser().getClientNumber());
		httpUtils.doPostNotProgress(url, map, new MyHttpUtils.HttpCallback() {
			
			@Override
			public void over(ResponseModel rm) {
				if (!rm.isOk()) {
					T.showShort(mContext, "网络异常");
				}else {
					callback.callBack(rm);
				}
			}
			
		} , true) ;
	}
	

	
}
