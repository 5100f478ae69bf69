/*
 * Tracks open activities in a static list so screens can be closed singly, all together, or all
 * together before the process exits. Activities add themselves when created and remove themselves
 * when destroyed.
 */
package com.alderia.kdyg;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class AppManager {
	private static AppManager mIntance;
	private static List<Activity> activities = new LinkedList<Activity>();

	public static AppManager getInstance() {
		// Every returned object works on the same static list, so callers see one shared set of
		// activities.
		return mIntance == null ? new AppManager() : mIntance;
	}

	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {
		if (null == activities)
			activities = new LinkedList<Activity>();
		activities.add(activity);
	}

	/**
	 * 单个从容器中移除
	 * 
	 * @param activity
	 */
	public void finishActivity(Activity activity) {
		if (null == activities)
			activities = new LinkedList<Activity>();
		activity.finish();
		// Removing an activity that is already gone from the list does nothing, so the later
		// removal from onDestroy is harmless.
		activities.remove(activity);
	}
	/**
	 * 界面销毁时从容器中移除
	 */
	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}
	/**
	 * 遍历所有Activity并finish 
	 */
	public void finishActivities() { 
		if (null == activities)
			activities = new LinkedList<Activity>();
		try { 
			for (Activity activity : activities) { 
				if (null != activity) { 
					activity.finish(); 
				} 
			} 
		} catch (Exception e) { 
			e.printStackTrace(); 
		}finally{
			activities.clear();
		} 
		
	}
	/**
	 * 推出应用
	 */
	public void finishActivitiesAndExit() { 
		if (null == activities)
			activities = new LinkedList<Activity>();
		try { 
			for (Activity activity : activities) { 
				if (null != activity) { 
					activity.finish(); 
				} 
			} 
		} catch (Exception e) { 
			e.printStackTrace(); 
		}finally{
			activities.clear();
			// Runs in finally, so the list is cleared and the process ends even if a finish call
			// throws.
			System.exit(0); 
		} 
		
	}
}
