/*
 * Resolves a service name to its map entry and appends each key of params to the entry's url as a
 * query parameter. It takes the HttpEntity under "%entity" in postParams as the body and hands the
 * method, URL, body and headers to HttpRequest.send, which answers the callBack on the main
 * looper.
 */
package com.zalnovio.app.core.services;

import android.net.Uri;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Runs each service with the method and URL that its service map entry gives.
 */
public class HttpServices implements IServices
{
	private static final String ENTITY_KEY = "%entity";

	private final IServiceMap mServiceMap;

	public HttpServices(IServiceMap serviceMap)
	{
		mServiceMap = serviceMap;
	}

	@Override
	public void executeService(String name, JSONObject params, CallBack<JSONObject> callBack, Map<String, Object> postParams,
			ExecType execType, Object reserved)
	{
		this.executeService(name, params, callBack, postParams, execType, reserved, null);
	}

	@Override
	public void executeService(String name, JSONObject params, CallBack<JSONObject> callBack, Map<String, Object> postParams,
			ExecType execType, Object reserved, Map<String, String> headers)
	{
		JSONObject entry = mServiceMap.getServiceEntry(name);
		// An unknown name fails at once on the caller's thread, not later on the main looper as
		// HttpRequest does.
		if (entry == null)
		{
			callBack.fail("Unknown service " + name);
			return;
		}
		Uri.Builder url = Uri.parse(entry.optString("url")).buildUpon();
		if (params != null)
		{
			for (Iterator<String> keys = params.keys(); keys.hasNext();)
			{
				String key = keys.next();
				url.appendQueryParameter(key, params.optString(key));
			}
		}
		HttpEntity body = (postParams == null) ? null : (HttpEntity)postParams.get(ENTITY_KEY);
		// An entry without "method" is sent as GET.
		HttpRequest.send(entry.optString("method", "GET"), url.build().toString(), body, headers, callBack);
	}
}
