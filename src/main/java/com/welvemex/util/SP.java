/*
 * Wraps one named private SharedPreferences file, opened through MainActivity.AppCtx, with typed
 * save and load overloads. All writes go through a single Editor created in the constructor and
 * are committed synchronously, so each call finishes its write before returning. Loads read
 * straight from the preferences and return the caller's default when the key is absent.
 */
package com.welvemex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.welvemex.activity.MainActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * SharedPreferences封装类
 */
public final class SP {
	
	private String mSPName;
	private SharedPreferences mSP;
	private Editor mEditor;
	
	/**
	 * 实例化缓存对象
	 */
	public SP(String spName) {
		this.mSPName = spName;
		mSP = MainActivity.AppCtx.getSharedPreferences(mSPName, Context.MODE_PRIVATE);
		mEditor = mSP.edit();
	}
	
	/**
	 * 保存缓存数据
	 */
	public void save(String key, boolean value) {
		mEditor.putBoolean(key, value).commit();
	}

	/**
	 * 保存缓存数据
	 */
	public void save(String key, float value) {
		mEditor.putFloat(key, value).commit();
	}

	/**
	 * 保存缓存数据
	 */
	public void save(String key, int value) {
		mEditor.putInt(key, value).commit();
	}

	/**
	 * 保存缓存数据
	 */
	public void save(String key, long value) {
		mEditor.putLong(key, value).commit();
	}

	/**
	 * 保存缓存数据
	 */
	public void save(String key, String value) {
		mEditor.putString(key, value).commit();
	}

	/**
	 * 加载缓存数据
	 */
	public boolean load(String key, boolean defValue) {
		return mSP.getBoolean(key, defValue);
	}

	/**
	 * 加载缓存数据
	 */
	public float load(String key, float defValue) {
		return mSP.getFloat(key, defValue);
	}

	/**
	 * 加载缓存数据
	 */
	public int load(String key, int defValue) {
		return mSP.getInt(key, defValue);
	}

	/**
	 * 加载缓存数据
	 */
	public long load(String key, long defValue) {
		return mSP.getLong(key, defValue);
	}

	/**
	 * 加载缓存数据
	 */
	public String load(String key, String defValue) {
		return mSP.getString(key, defValue);
	}

	/**
	 * 删除所有缓存数据
	 */
	public void clear(){
		mEditor.clear().commit();
	}
	
	/**
	 * 删除指定的缓存数据
	 */
	public void remove(String key) {
		mEditor.remove(key).commit();
	}
	
	/**
	 * 判断该关键字是否存在数据
	 */
	public boolean contains(String key){
		// True for a key holding a value of any type, so callers can use bare keys as set members.
		return mSP.contains(key);
	}
	
	/**
	 * 返回当前缓存的名字
	 */
	public String getName() {
		return mSPName;
	}
	
	/**
	 * 清除所有指定的缓存外的数据
	 */
	public void removeWithout(List<String> keys){
		// Removes each key not in keys, committing once per removed key through remove.
		Set<String> keySet = mSP.getAll().keySet();
		Iterator<String> iterator = keySet.iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			if(!keys.contains(key)){
				remove(key);
			}
		}
	}
}
