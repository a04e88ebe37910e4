/*
 * Static helpers over one shared Gson that turn JSON strings into objects or lists.
 */
package com.quataren.exp.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class GsonUtils {

	private static final Gson GSON = new Gson();

	public static <T> T toObject(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	/** A JSON array as a list (an ArrayList) of clazz. */
	public static <T> List<T> toList(String json, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		// Each element is converted with clazz on its own, which avoids the erased List<T> type.
		// Input that is not a JSON array makes getAsJsonArray throw.
		for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
			list.add(GSON.fromJson(element, clazz));
		}
		return list;
	}
}
