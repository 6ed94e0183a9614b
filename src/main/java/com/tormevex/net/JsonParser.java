/*
 * Converts org.json trees into plain Java collections. parseObject turns an object into a HashMap
 * and parseArray turns an array into an ArrayList, each calling the other for nested values.
 * Nested objects are passed as JSON text and re-parsed at every level. The string "null", JSON
 * null and unrecognised value types are all stored as "".
 */
package com.tormevex.net;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Keeps only object and string elements; numbers, booleans, nested arrays and nulls are
	 * dropped. Example: ["a.jpg", 3, {"k":"v"}] gives [{picURL=a.jpg}, {k=v}].
	 */
	public static ArrayList parseArray(JSONArray array) throws JSONException {
		ArrayList arr = new ArrayList();
		int size = array.length();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				Object obj = array.get(i);
				if (obj instanceof JSONObject) {
					JSONObject tempJSONObject = array.getJSONObject(i);
					// The element is turned back into text and re-parsed by parseObject.
					HashMap hm = parseObject(tempJSONObject.toString());
					arr.add(hm);
				}else if(obj instanceof String){
					// A bare string is wrapped in a one-entry map under "picURL".
					HashMap<String, String> pictureMap = new HashMap<String, String>();
					pictureMap.put("picURL", obj.toString());
					arr.add(pictureMap);
					pictureMap = null;
				}
			}
		}
		return arr;
	}

	@SuppressWarnings("unchecked")
	public static HashMap parseObject(String jSONString) {
		HashMap hashMap = new HashMap();
		try {
			// Null input returns an empty map, and malformed text is caught below and also returns
			// the empty map.
			if (jSONString == null) {
				return hashMap;
			}

			JSONObject thisJSON = new JSONObject(jSONString);

			// Logs the full object at info level, once more for each nested object since nesting
			// recurses.
			Log.i("SQ", thisJSON.toString());
			String property = "";
			String tempInteger = "";

			Iterator fieldnames = thisJSON.keys();
			while (fieldnames.hasNext()) {
				property = (String) fieldnames.next();
				Object value = thisJSON.get(property);
				if (value instanceof String) {
					tempInteger = value.toString();
					if("null".equals(tempInteger)){
						tempInteger="";
					}
					hashMap.put(property, tempInteger);
				} else if (value instanceof JSONObject) {
					HashMap tempHashMap = parseObject(value.toString());
					if (tempHashMap != null) {
						hashMap.put(property, tempHashMap);
					}
				} else if (value instanceof Integer) {
					tempInteger = value.toString();
					hashMap.put(property, Integer.parseInt(tempInteger));
				} else if (value instanceof Long) {
					tempInteger = value.toString();
					hashMap.put(property, Long.parseLong(tempInteger));
				} else if (value instanceof Float) {
					tempInteger = value.toString();
					hashMap.put(property, Float.parseFloat(tempInteger));
				} else if (value instanceof Double) {
					tempInteger = value.toString();
					hashMap.put(property, Double.parseDouble(tempInteger));
				} else if (value instanceof Boolean) {
					hashMap.put(property, ((Boolean) value).booleanValue());
				} else if (value instanceof JSONArray) {
					// A JSONException from parseArray is caught below, which logs a stack trace
					// and returns the entries built so far.
					ArrayList arrayList = parseArray((JSONArray) value);
					hashMap.put(property, arrayList);
				} else {
					hashMap.put(property, "");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return hashMap;
	}

}
