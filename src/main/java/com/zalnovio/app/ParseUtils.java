package com.zalnovio.app;

import org.json.JSONObject;

public final class ParseUtils
{
	/**
	 * Returns the value under key as a string, or defaultValue when the key is missing or null.
	 */
	public static String getStringValueNotNull(JSONObject object, String key, String defaultValue)
	{
		String value = defaultValue;
		if (object != null && !object.isNull(key))
		{
			value = object.optString(key, defaultValue);
		}
		return value;
	}
}
