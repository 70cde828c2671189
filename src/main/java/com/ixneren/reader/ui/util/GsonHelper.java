/*
 * Converts between JSON text and objects of a given class with Gson.
 */
package com.ixneren.reader.ui.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class GsonHelper {
	public static <T> T json2Bean(String jsonStr, Class<T> objClass) {
		JsonParser parser = new JsonParser();
		T objVal = null;
		// A null or empty string yields a fresh instance from the class's no-argument constructor,
		// or null if that instance cannot be created.
		if (TextUtils.isEmpty(jsonStr)) {
			try {
				objVal = objClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Malformed text, or valid JSON that is not an object such as the array [1], is logged
			// and returns null.
			try {
				// 1.先把jsonStr转换成jsonElement对象
				JsonElement jsonElement = parser.parse(jsonStr);
				// 2.把jsonElement对象转换成JsonObject
				JsonObject asJsonObject = jsonElement.getAsJsonObject();
				// 3.创建Gson对象
				Gson gson = new Gson();
				// 4.调用json对应的方法
				objVal = gson.fromJson(asJsonObject, objClass);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return objVal;
	}


	public static String bean2Json(Object objClass) {
		Gson gson = new Gson();
		String json = gson.toJson(objClass);
		return json;
	}

}
