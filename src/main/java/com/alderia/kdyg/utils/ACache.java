/*
 * Stores strings and Serializable objects in files under the app cache directory, one file per
 * key, using Java object serialization. get builds a new instance on each call; all instances for
 * a context use the same directory, so state lives only in the files. Reads return null when a
 * file is missing, unreadable or of another type, and write failures are only logged.
 */
package com.alderia.kdyg.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 本地缓存：每个键一个文件，放在应用缓存目录的 ACache 下；字符串或可序列化对象
 */
public class ACache {

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		// Creates the directory up front, so put can open its file without checking.
		dir.mkdirs();
	}

	public static ACache get(Context ctx) {
		return new ACache(new File(ctx.getCacheDir(), "ACache"));
	}

	private File file(String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		// The cast selects the Serializable overload; without it this call would resolve to itself
		// and recurse forever.
		put(key, (Serializable) value);
	}

	public void put(String key, Serializable value) {
		try {
			// FileOutputStream truncates the file, so put replaces any earlier value for the key.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
			out.writeObject(value);
			out.close();
		} catch (IOException e) {
			L.e("ACache put " + key + ": " + e);
		}
	}

	/** 没有或读不出时为 null */
	public Object getAsObject(String key) {
		File f = file(key);
		if (!f.exists())
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
			try {
				return in.readObject();
			} finally {
				// Closed in finally, so the file is released even when readObject throws.
				in.close();
			}
		} catch (Exception e) {
			L.e("ACache get " + key + ": " + e);
			return null;
		}
	}

	public String getAsString(String key) {
		Object o = getAsObject(key);
		// A stored value that is not a String yields null here, the same as a missing key.
		return o instanceof String ? (String) o : null;
	}

	public boolean remove(String key) {
		// Returns false when no file existed or the file could not be deleted.
		return file(key).delete();
	}
}
