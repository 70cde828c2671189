/*
 * Stores objects as Gson JSON and raw strings as UTF-8 files under the cache directory, and reads
 * them back. Failures are printed and swallowed, and reads return null.
 */
package com.ixneren.reader.ui.util;

import android.text.TextUtils;

import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.utils.FileUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class LocalCacheUtil {
	
	public static void save(Object obj) {
		// The file name is the class's simple name plus .json, for example Account.json. obj must
		// be non-null, because its class is read before the overload's null check.
		save(obj, obj.getClass().getSimpleName()+".json");
	}
	
	public static Object load(Class<?> cls) {
		return load(cls, cls.getSimpleName()+".json");
	}
	
	public static void save(Object obj, String path) {
		if(obj != null && path != null)
			try {
				FileUtils.writeFromBuffer(GlobalConstants.CACHE_PATH + "/" + path, new Gson().toJson(obj).getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	}
	
	public static void save(String key, String value) {
		// An empty key or value skips the write, so saving an empty string leaves any earlier file
		// in place.
		if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
			try {
				FileUtils.writeFromBuffer(GlobalConstants.CACHE_PATH + "/" + key, value.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	}
	
	
	public static Object load(Class<?> cls, String path) {
		Object o = null;
		// Returns null when either argument is null or when the file cannot be read or parsed.
		if(cls != null && path != null)
			try {
				String strJson = FileUtils.readFiletoString(GlobalConstants.CACHE_PATH + "/" + path, "utf-8");
				o = new Gson().fromJson(strJson, cls);
			} catch (ErrorMsgException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return o;
	}
	
	public static String get(String key) {
		String s = null;
		// An empty key or a failed read gives null.
		if(!TextUtils.isEmpty(key))
			try {
				s = FileUtils.readFiletoString(GlobalConstants.CACHE_PATH + "/" + key, "utf-8");
			} catch (ErrorMsgException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return s;
	}
}
