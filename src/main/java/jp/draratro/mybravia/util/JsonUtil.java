/*
 * One null-tolerant helper: a null object, a missing key or a non-array value gives null instead
 * of throwing.
 */
package jp.draratro.mybravia.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSONのユーティリティ。
 */
public class JsonUtil {

	/**
	 * キーの配列を返す。ない場合、配列でない場合はnull。
	 */
	public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
		return jsonObject == null ? null : jsonObject.optJSONArray(key);
	}
}
