/*
 * Instance-based HTTP and media helper bound to one Context. doPost and doPostNotProgress send a
 * POST through xUtils and log the call with a readable query-style URL. They wrap the body in a
 * ResponseModel and pass a model to the HttpCallback for each completed request, using local codes
 * when the server gives no usable model. Responses that fail isOk go through checkRm first, which
 * on code 100005 drops the cached user, finishes the current Activity and opens SignInActivity.
 * playVoice and showImage are small wrappers around MediaPlayer and BitmapUtils.
 */
package com.alderia.kdyg.http.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alderia.kdyg.AppManager;
import com.alderia.kdyg.R;
import com.alderia.kdyg.activity.SignInActivity;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.utils.ACache;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.DialogUtils;
import com.alderia.kdyg.utils.L;
import com.alderia.kdyg.utils.T;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHttpUtils  {
	
	/**
	 * The no-argument constructor is private, so every instance must be created with a Context.
	 */
	private MyHttpUtils(){}
	
	/**
	 * Used for toasts, dialogs and the cache, and cast to Activity in checkRm.
	 */
	private Context mContext;
	
	public MyHttpUtils(Context con) {
		this.mContext = con;
	}
	
	
	/**
	 * 播放声音
	 * @param url
	 * @param mp
	 * @param v
	 */
	public void playVoice (String url ,MediaPlayer mp ,final View v){
		// The view is disabled first so playback cannot be started twice. Every exit path
		// re-enables it, either at once on a failure or from the completion and error listeners.
		v.setClickable(false) ;
		L.i("Dcg MediaPlayer url", "dcg->"+url);
		if (mp == null) {
			L.i("Dcg MediaPlayer is null", "dcg->");
			v.setClickable(true) ;
			return ;
		}
		// reset returns the player to its idle state, so a new data source can be set even if it
		// was playing or prepared before.
		mp.reset() ;
		try {
			mp.setDataSource(url);
			// Preparation is asynchronous, and playback begins only in onPrepared.
			mp.prepareAsync() ;
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				// 注册音频预处理完成的监听器
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start(); // 开始播放
				}
			});
			 // 注册音频播放完成的监听器
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer player) {
						v.setClickable(true) ;
					}
				 
			 }) ;
			 // 注册音频播放异常的监听器
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer player, int what, int extra) {
						v.setClickable(true) ;
						// Returning false reports the error as unhandled, so MediaPlayer also
						// calls the completion listener.
						return false;
					}
			}) ;
		
		} catch (IllegalArgumentException e) {
			// A failure while setting the source or preparing re-enables the view here, because no
			// listener will fire.
			v.setClickable(true) ;
			e.printStackTrace();
		} catch (SecurityException e) {
			v.setClickable(true) ;
			e.printStackTrace();
		} catch (IllegalStateException e) {
			v.setClickable(true) ;
			e.printStackTrace();
		} catch (IOException e) {
			v.setClickable(true) ;
			e.printStackTrace();
		}
		 
	}
	
	/**
	 * 加载图片
	 * @param url 地址
	 * @param iv  {@link ImageView}
	 * @param failImgId 失败图片
	 */
	public void showImage(String url, ImageView iv,Integer failImgId) {

		// A new BitmapUtils is created on every call.
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		
		// A null failImgId falls back to the transparent colour resource, so a failed load leaves
		// the view blank.
		if (failImgId == null) 
			failImgId = R.color.transparent;
		
		bitmapUtils.configDefaultLoadFailedImage(failImgId) ;
		
		L.i("Kdyg---->加载图片地址", "Kdyg---->" + url);
		
		bitmapUtils.display(iv, url);
	}
	
	/**
	 * 带进度对话框
	 * @param url
	 * @param paramMap
	 * @param callback
	 * @param isShowProcess
	 * @param isToast 
	 */
	public void doPost(final String url,Map<String,String> paramMap ,final HttpCallback callback,boolean isShowProcess, final boolean isToast){
		// The dialog is created even when isShowProcess is false. It is then never shown, and the
		// isShowing checks keep the later dismiss calls harmless.
		final ProgressDialog pd = DialogUtils.getPd(mContext, null, true);
		if(isShowProcess&&pd != null){
			pd.show();
		}
		
		// A null url ends the call with a toast and no callback, so the caller's HttpCallback is
		// never invoked in that case.
		if (url == null) {
			if (pd != null && pd.isShowing()){
				pd.dismiss();
			}
			T.showShort(mContext, "路径错误");
			return ;
		}

		HttpUtils httpUtils = new HttpUtils() ;
		
		RequestParams params = new RequestParams("utf-8");
		
		// urlBuilder is only for logging: the request goes to the plain url with the values in the
		// body. For a map {a=1, b=2} the log shows url?a=1&b=2, in the map's iteration order. An
		// empty map gives url? with nothing after it.
		final StringBuffer urlBuilder = new StringBuffer(url) ;
		
		if (paramMap != null) {
			urlBuilder.append('?') ;
			for (java.util.Map.Entry<String,String> param : paramMap.entrySet()) {
				String key = param.getKey() ;
				String value = param.getValue() ;
				params.addBodyParameter(key, value);
				
				// An '&' is added only when the last character is not the '?', so the first pair
				// follows the '?' directly.
				if (urlBuilder.charAt(urlBuilder.length()-1)!='?') 
					urlBuilder.append('&') ;
				
				urlBuilder.append(key).append('=').append(value) ;
			}
		}
		
		
		
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			// Field of the anonymous callback, overwritten on each onSuccess; the catch and
			// failure paths use their own local rm.
			private ResponseModel rm = null ;
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				L.i("Kdyg---->http 完整请求路径",  "Kdyg---->"+urlBuilder);
				L.i("Kdyg---->http success",  "Kdyg---->"+response.result);
				L.writeLog("Kdyg---->http 完整请求路径:"+urlBuilder+"\n"+"http success:"+response.result);
				if (pd != null && pd.isShowing()){
					pd.dismiss();
				}
				try {
					// new JSONObject throws JSONException when the body is not valid JSON, which
					// lands in the catch block below.
					rm = new ResponseModel(new  JSONObject(response.result)) ;
					if (rm == null) {
						ResponseModel rm = new ResponseModel() ;
						rm.setCode("-1110") ;
						callback.over(rm);
					}
					// isToast is passed on to isOk. An OK result goes straight to the callback.
					if (rm.isOk(mContext, isToast) ) {
						if(callback!=null){
							callback.over(rm);
						}
					}else {
						// A failed result is checked for a forced logout before the callback runs.
						// On code 100005 the sign-in screen is therefore already started when the
						// caller sees the model.
						checkRm(rm) ;
						if(callback!=null){
							callback.over(rm);
						}
					}
				} catch (JSONException e) {
					// A body that cannot be parsed becomes a model with code -1100, so the caller
					// still gets an over call.
					ResponseModel rm = new ResponseModel() ;
					rm.setCode("-1100") ;
					if(callback!=null){
						callback.over(rm);
					}
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace() ;
				L.i("Kdyg---->http 完整请求路径", "Kdyg---->"+urlBuilder);
				L.i("Kdyg---->http fail", "Kdyg---->"+msg);
				L.writeLog("Kdyg---->http 完整请求路径:"+urlBuilder+"\n"+"Kdyg---->http fail:"+msg);
				// The dialog is closed before the callback, so it is gone even if the callback
				// opens another screen.
				if (pd != null && pd.isShowing()){
					pd.dismiss();
				}
				if(callback!=null){
					ResponseModel rm = new ResponseModel();
					// Transport failures are reported to the callback as code -1111.
					rm.setCode("-1111") ;
					callback.over(rm);
				}
			}
		});
	}
	
	/**
	 * 不带进度对话框
	 * @param url
	 * @param paramMap
	 * @param callback
	 * @param isToast 
	 */
	public void doPostNotProgress(final String url,Map<String,String> paramMap ,final HttpCallback callback , final boolean isToast){

		
		// Unlike doPost, there is no dialog to close, so a null url only shows a toast and
		// returns.
		if (url == null) {
			T.showShort(mContext, "路径错误");
			return ;
		}

		HttpUtils httpUtils = new HttpUtils() ;
		
		RequestParams params = new RequestParams("utf-8");
		
		// Same logging URL as in doPost; the parameters travel in the request body.
		final StringBuffer urlBuilder = new StringBuffer(url) ;
		
		if (paramMap != null) {
			urlBuilder.append('?') ;
			for (java.util.Map.Entry<String,String> param : paramMap.entrySet()) {
				String key = param.getKey() ;
				String value = param.getValue() ;
				params.addBodyParameter(key, value);
				
				if (urlBuilder.charAt(urlBuilder.length()-1)!='?') 
					urlBuilder.append('&') ;
				
				urlBuilder.append(key).append('=').append(value) ;
			}
		}
		
		
		
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			private ResponseModel rm = null ;
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				L.i("Kdyg---->http 完整请求路径",  "Kdyg---->"+urlBuilder);
				L.i("Kdyg---->http success",  "Kdyg---->"+response.result);
				L.writeLog("Kdyg---->http 完整请求路径:"+urlBuilder+"\n"+"http success:"+response.result);
				try {
					rm = new ResponseModel(new  JSONObject(response.result)) ;
					if (rm == null) {
						ResponseModel rm = new ResponseModel() ;
						rm.setCode("-1110") ;
						callback.over(rm);
					}
					if (rm.isOk(mContext, isToast) ) {
						if(callback!=null){
							callback.over(rm);
						}
					}else {
						checkRm(rm) ;
						if(callback!=null){
							callback.over(rm);
						}
					}
				} catch (JSONException e) {
					ResponseModel rm = new ResponseModel() ;
					rm.setCode("-1100") ;
					if(callback!=null){
						callback.over(rm);
					}
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace() ;
				L.i("Kdyg---->http 完整请求路径", "Kdyg---->"+urlBuilder);
				L.i("Kdyg---->http fail", "Kdyg---->"+msg);
				L.writeLog("Kdyg---->http 完整请求路径:"+urlBuilder+"\n"+"Kdyg---->http fail:"+msg);
				// On a transport failure this variant shows its own network-error toast when
				// isToast is true; doPost does not.
				if (isToast) 
					T.showShort(mContext, "网络异常");
				if(callback!=null){
					ResponseModel rm = new ResponseModel();
					rm.setCode("-1111") ;
					callback.over(rm);
				}
			}
		});
	}
	
	/**http请求回调函数*/
	public interface HttpCallback{
		/**
		 * Called once per completed request, with either the server's model or a locally built one
		 * that carries only a code.
		 */
		void over(ResponseModel rm);
	}
	
	/**检测用户是否被踢下线，是则清除登录信息并跳转到登录界面*/
	protected void checkRm(ResponseModel rm) {
		// Only code 100005 triggers the logout; any other code leaves all state alone.
		if (rm!= null&&rm.getCode().equals("100005")) {
			ACache.get(mContext).remove(Contants.ACACHE_USER);
			Intent i = new Intent() ;
			i.setClass(mContext, SignInActivity.class);
			// 结束界面
			AppManager.getInstance().finishActivity((Activity)mContext);
			Contants.user = null ;
			// The sign-in screen is started from the same context right after it is finished.
			// Contants.user is already cleared at that point.
			mContext.startActivity(i);
		}
		
	}
	
	
}
