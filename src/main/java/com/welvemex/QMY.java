/*
 * Static entry points: init stores the context and loads contacts, and must run before anything
 * else; showUI records the caller's account details and saves them, carrying over any balance
 * known from before.
 */
package com.welvemex;

import android.content.Context;

import com.welvemex.activity.MainActivity;
import com.welvemex.data.ClientInfo;
import com.welvemex.util.ContactUtils;

public class QMY {
	/** 初始化联系人，使用时须最先调用该方法 */
	public static void init(Context ctx){
		MainActivity.AppCtx = ctx;
		ContactUtils.init();
		ContactUtils.query();
	}
	public static void showUI(Context ctx,String appId,String accountSid,String authToken,String clientId,String clientKey,String clientPhone, int type){
		ContactUtils.typeKdg=type;
		ContactUtils.clientNumber = clientId;
		ClientInfo ci = new ClientInfo(appId, accountSid, authToken, clientId, clientKey, clientPhone);
		// Keep the balance known from earlier sessions
		ClientInfo sci = ClientInfo.load();
		if(sci != null) {
			ci.setBalance(sci.getBalance());
		} else {
			// With no saved client, the balance falls back to ClientInfo.loadBalance().
			ci.setBalance(ClientInfo.loadBalance());
		}
		ci.save();
	}
}
