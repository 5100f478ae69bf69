/*
 * Routes each app start. A missing isFirst entry in ACache means a first run, so the marker is
 * written and the guide opens; otherwise sign-in opens. The start screen then finishes itself, so
 * going back never returns to it.
 */
package com.alderia.kdyg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alderia.kdyg.activity.GuideActivity;
import com.alderia.kdyg.activity.SignInActivity;
import com.alderia.kdyg.utils.ACache;

/**
 * 启动页：第一次运行打开引导页，以后打开登录页（已登录的用户由登录页直接进入首页）
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		ACache aCache = ACache.get(this);
		Intent intent = new Intent();
		if (aCache.getAsString("isFirst") == null) {
			aCache.put("isFirst", "0");
			intent.setClass(this, GuideActivity.class);
		} else {
			intent.setClass(this, SignInActivity.class);
		}
		startActivity(intent);
		AppManager.getInstance().finishActivity(this);
	}
}
