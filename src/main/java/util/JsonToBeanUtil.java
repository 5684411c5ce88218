/*
 * Builds beans from JSON text by reflection. Each method parses the text, creates the bean with
 * its no-argument constructor, copies every top-level key and value into a map, and hands that map
 * to ReflectMatch.setValue. getJSONs handles an array and returns a list; getJSON handles one
 * object. Failures are printed and not thrown.
 */
package util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonToBeanUtil<Bean> {

	public List<Bean> getJSONs(String str, Class<?> clazz) {
		List<Bean> beans = new ArrayList<Bean>();
		try {
			// Concatenating with "" turns a null input into the text "null". That is not an array,
			// so parsing fails and an empty list is returned.
			JSONArray ja = new JSONArray("" + str);
			for (int i = 0; i < ja.length(); i++) {
				// A non-object element throws JSONException, caught outside the loop, so parsing
				// stops and only the beans built so far are returned.
				JSONObject jo = ja.getJSONObject(i);
				Map<String, Object> values = new HashMap<String, Object>();
				try {
					Bean bean = (Bean) clazz.newInstance();
					for (int j = 0; j < jo.names().length(); j++) {
						values.put(jo.names().get(j).toString(),
								jo.get(jo.names().get(j).toString()));
					}
					new ReflectMatch().setValue(bean, values);
					beans.add(bean);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * Returns null when the text does not parse or the class cannot be instantiated; callers such
	 * as commonPost receive that null.
	 */
	public Bean getJSON(String str, Class<?> clazz) {
		Bean bean = null;
		try {
			JSONObject jo = new JSONObject("" + str);
			Map<String, Object> values = new HashMap<String, Object>();
			bean = (Bean) clazz.newInstance();
			for (int j = 0; j < jo.names().length(); j++) {
				values.put(jo.names().get(j).toString(),
						jo.get(jo.names().get(j).toString()));
			}
			new ReflectMatch().setValue(bean, values);

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return bean;
	}

}
