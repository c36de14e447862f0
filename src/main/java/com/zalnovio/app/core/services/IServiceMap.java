package com.zalnovio.app.core.services;

import org.json.JSONObject;

/**
 * The backend's service map: for each service name, the URL and HTTP method that serve it.
 */
public interface IServiceMap
{
	/**
	 * Downloads the map from url and keeps its entries.
	 */
	void getServiceMap(String url, CallBack<JSONObject> callBack);

	/**
	 * The entry of the named service, with "url" and "method"; null when no loaded map has it.
	 */
	JSONObject getServiceEntry(String name);
}
