package com.zalnovio.app.core.services;

import org.json.JSONObject;

/**
 * Loads the service map over HTTP: a JSON object with one entry, {"url":…,"method":…}, per
 * service name.
 */
public class HttpServiceMap implements IServiceMap
{
	private volatile JSONObject mEntries = new JSONObject();

	@Override
	public void getServiceMap(String url, final CallBack<JSONObject> callBack)
	{
		HttpRequest.send("GET", url, null, null, new CallBack<JSONObject>()
		{
			@Override
			public void success(JSONObject result)
			{
				mEntries = result;
				callBack.success(result);
			}

			@Override
			public void fail(String errorMsg)
			{
				callBack.fail(errorMsg);
			}
		});
	}

	@Override
	public JSONObject getServiceEntry(String name)
	{
		return mEntries.optJSONObject(name);
	}
}
