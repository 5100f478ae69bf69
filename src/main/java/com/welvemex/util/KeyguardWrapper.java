/*
 * Lets an activity's window show above the lock screen by setting FLAG_SHOW_WHEN_LOCKED;
 * getKeyguardManager builds a wrapper and applies the flag in one call, while lock and unlock do
 * nothing.
 */
package com.welvemex.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class KeyguardWrapper {
	
	public static KeyguardWrapper getKeyguardManager(Activity activity) {
		KeyguardWrapper kw =  new KeyguardWrapper();
		kw.initActivity(activity);
		return kw;
	}
	
	public void initActivity(Activity activity) {
        Window win = activity.getWindow();
        // 锁屏时也显示窗口
        win.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}
	
	public void lock() {}
	
	public void unlock() {}
}
