package org.alrivo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtil {

	/**
	 * The fields of a JSON object; empty for text that is no JSON object.
	 */
	public static Map<String, Object> getMapList(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, object.get(key));
			}
		} catch (JSONException | NullPointerException e) {
			map.clear();
		}
		return map;
	}

	/**
	 * The fields of a JSON object as text; null for text that is no JSON object.
	 */
	public static HashMap<String, String> getMapLists(String json) {
		Map<String, Object> fields = getMapList(json);
		if (fields.isEmpty()) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : fields.entrySet()) {
			map.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return map;
	}
}
