package com.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtil {

	/**
	 * The JSON text as an object of cls; null when the text does not parse.
	 */
	public static <T> T stringToClass(String strJson, Class<T> cls) {
		try {
			return new Gson().fromJson(strJson, cls);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
