/*
 * Converts between org.json objects and plain Java maps. jsonObjectToMap walks a JSONObject
 * recursively into a HashMap of Java values, lists and nested maps. The overridden put does the
 * opposite for a Map value, turning it into a nested JSON object before storing it, so a map built
 * by jsonObjectToMap can be put back.
 */
package com.solbevia.ugmate.tools;

import com.solbevia.ugmate.common.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectUtil extends JSONObject {
	private static final String TAG = "JSONObjectUtil";

	public static Map<String, Object> jsonObjectToMap(JSONObject json) {
		LogHelper.d(TAG, json.toString());
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<?> iter = json.keys(); iter.hasNext();) {
			String key = (String) iter.next();
			// If get throws, value stays null, and NULL.equals(null) is true, so the key is still
			// stored, with null.
			Object value = null;
			try {
				value = json.get(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// JSONObject.NULL becomes Java null, so callers see explicit JSON nulls as null map
			// entries.
			if (JSONObject.NULL.equals(value)) {
				map.put(key, null);
			} else if (value instanceof JSONObject) {
				map.put(key, jsonObjectToMap((JSONObject) value));
			} else if (value instanceof JSONArray) {
				JSONArray array = (JSONArray) value;
				List<Object> valueList = new ArrayList<Object>();
				for (int k = 0; k < array.length(); k++) {
					Object v = null;
					try {
						v = array.get(k);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only objects inside arrays are turned into maps; an array nested in an array
					// stays a JSONArray and NULL elements stay JSONObject.NULL.
					if (v instanceof JSONObject) {
						valueList.add(jsonObjectToMap((JSONObject) v));
					} else {
						valueList.add(v);
					}
				}
				map.put(key, valueList);
			} else {
				map.put(key, value);
			}
		}
		return map;
	}

	@Override
	public JSONObject put(String name, Object value) throws JSONException {
		if (value instanceof Map) {
			// Building the nested object as JSONObjectUtil sends each inner Map through this same
			// put, so maps nested at any depth are converted too.
			JSONObject json = new JSONObjectUtil();
			Map<?, ?> mapObject = (Map<?, ?>) value;
			Iterator<?> keys = mapObject.keySet().iterator();
			while (keys.hasNext()) {
				Object key = keys.next();
				Object val = mapObject.get(key);
				// A null value becomes JSONObject.NULL, so the key is kept; for example put("a",
				// map of b to null) stores {"a":{"b":null}}.
				if (val == null) {
					val = JSONObject.NULL;
				}
				// Keys are cast to String, so a Map with non-String keys throws ClassCastException
				// here.
				json.put((String) key, val);
			}
			return super.put(name, json);
		} else {
			return super.put(name, value);
		}
	}
}
