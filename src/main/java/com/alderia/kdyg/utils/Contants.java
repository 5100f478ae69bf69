/*
 * Process-wide static state: the logged-in user, the current coordinates and accuracy, the push
 * registration id, and a name-to-Handler map used as an event bus. It also holds a cache of chat
 * UserInfo objects. getRegId falls back through several sources in turn. getTarUserInfo and
 * updateUserInfo fill chat names and avatars, locally for the logged-in user or through an
 * asynchronous courier-details request for anyone else, then signal the "MyMain" handler. clear()
 * resets the user, the bus and the chat caches.
 */
package com.alderia.kdyg.utils;

import com.alderia.kdyg.http.HttpUrl;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.tencent.map.geolocation.TencentLocation;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.model.KdgModel;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.model.User;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class Contants {

	/**
	 * 请求的服务成功
	 */
	public static final String HTTP_SUCCESS_CODE = "200";
	/**
	 * 请求的服务失败
	 */  
	public static final String HTTP_FAIL_CODE = "100";
	
	public static final String HTTP_FAIL_NOTICE  = "系统繁忙";
	public static final String HTTP_FAIL_NOTICE_2  = "网络异常";

	public static final String TYPE = "1";//终端类型

	public static final String CACHE_DIR = "dcg";//缓存文件目录
	public static final String ACACHE_IS_VOICE = "isVoice";//设置的 音频对话 缓存键
	public static final String ACACHE_IS_SHAPE = "isShape";//设置的 震动对话 缓存键
	public static final String ACACHE_IS_MSG = "isMsg";//设置的 短信对话 缓存键
	public static final String ACACHE_USER = "user";//User  
	public static final String ACACHE_CONFIG = "congfig";//Config  
	
	public static User user = null;
	
	/**
	 * Both coordinates start outside the valid latitude (±90) and longitude (±180) ranges.
	 */
	public static double lat = 91;//当前坐标
	public static double lng = 181;
	public static double accur = 1200;//当前坐标精度
	

	
	/**
	 * Handlers are registered under a name. Senders look up keys such as "MyMain" or "mainTwo" and
	 * skip the message when nothing is registered.
	 */
	public static Map<String, Handler>  eventBus = new HashMap<String, Handler>();
	
	public static boolean isSuccess ;
	
	public static TencentLocation tc;
	
	public static String regId;

	//融云对话 当前目标用户
	public static UserInfo curTargetUser = null;
	
	
	 /**
	  * Never returns null. Without a logged-in user it returns a fresh empty User that is not
	  * stored, so fields set on it do not persist.
	  */
	 public static User getUser() {
		 if(user!=null){
			 return user;
		 }else{
			 return new User();
		 }
	}
	
	 
	/**
	 * Lookup order: the id set by DemoHandler, then MiPushClient.getRegId, then the "regId" ACache
	 * entry, then Installation.id as the last resort.
	 */
	public static String getRegId(Context c) {
		String reg = regId;
		if(reg==null){
			reg=MiPushClient.getRegId(c);
		}if(reg==null){
			reg= ACache.get(c).getAsString("regId");
		}if(reg==null){
			reg=Installation.id(c);
		}
		return reg;
	}


	/**
	 * 融云对话目标用户信息缓存
	 */
	public static Map<String, UserInfo> mapTargeUser = new HashMap<String, UserInfo>();
	public static UserInfo getUser(String userId,Context c){
		// A new UserInfo is built on every call and is not put in mapTargeUser. Other users are
		// filled later by updateUserInfo.
		UserInfo rcus = new UserInfo(userId	, "", Uri.parse(""));
		if(userId.equals(getUser().getUserId())){
			rcus.setName(user.getUserName());
			rcus.setPortraitUri(Uri.parse(user.getAvatar()));
		}else{
			updateUserInfo(rcus, c);
			
		}
		return rcus;
		
	}
	
	 /**
			 * 联系人调用
			 * @param rt
			 * @param c
			 */
	public static void updateUserInfo(final UserInfo rt,Context c){
			// A null UserInfo or user id returns without sending any request.
			if(rt==null||rt.getUserId()==null){
				return ;
			}
			MyHttpUtils h = new MyHttpUtils(c);
			Map<String,String> m = new HashMap<String, String>();
			m.put("baseId", "getCourierDetails");
			m.put("paramenter1", rt.getUserId());
			final User  u = getUser();
			// The logged-in user is filled at once. Anyone else triggers a request with baseId
			// "getCourierDetails" and the user id as paramenter1.
			if(rt.getUserId().equals(u.getUserId())){
				rt.setName(u.getUserName());
	 			rt.setPortraitUri(Uri.parse(u.getAvatar()));
			}else{
			// The callback runs after this method returns, so rt gets its name and avatar later.
			// Whoever holds rt, such as a mapTargeUser entry, sees the change, and "MyMain" gets
			// empty message 12 to refresh.
			h.doPostNotProgress(HttpUrl.BASE_URL_2, m, new MyHttpUtils.HttpCallback() {
				@Override
				public void over(ResponseModel r) {
	 			if(r.isOk()){	
		  			// The response payload is turned back into text and parsed by fastjson into a
		  			// KdgModel.
		  			KdgModel k = JSON.parseObject(r.getResponse().toString(), KdgModel.class);
	 			if(k!=null){
	 			 		rt.setName(k.getCourierName());
	 			 		rt.setPortraitUri(Uri.parse(k.getAvatar()));
	 			 		Handler han = eventBus.get("MyMain");
	 			 		if(han!=null){
	 			 			han.sendEmptyMessage(12);
	 			 		}
	 					}
	 				}
	 			}
			},false);
			}
		}
	
	
	public static UserInfo getTarUserInfo(String userId,Context c){
		// The UserInfo is cached before it is filled. Repeat calls for the same id return the same
		// object and start no second request, even if the first one fails.
		UserInfo rt = mapTargeUser.get(userId);
		if(rt==null){
			rt = new UserInfo(userId, "", Uri.parse(""));
			updateUserInfo(rt, c);
			mapTargeUser.put(userId, rt);
		}
		return rt;
	}
	
	/**
	 * Sends empty message 0 to the handler registered as "mainTwo", if there is one.
	 */
	public static void noticSysmsg(){
		Handler han = eventBus.get("mainTwo");
		if(han!=null){
			han.sendEmptyMessage(0);
		}
	}
	
	
	
	/**
	 * 清空用户、事件及融云用户信息
	 */
	public static void clear(){
		// regId, the coordinates, tc and isSuccess are left unchanged.
		user = null;
		eventBus.clear();
		curTargetUser = null;
		mapTargeUser.clear();
	}
	
}
