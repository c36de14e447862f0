package com.zalnovio.app.core.services;

import java.util.Map;

import org.json.JSONObject;

/**
 * Runs the services named in the service map.
 */
public interface IServices
{
	public enum ExecType
	{
		HIT_AND_RUN_SILENT,
		FORCE_NETWORK
	}

	/**
	 * Sends params as query parameters and the HttpEntity under "%entity" in postParams, if any,
	 * as the body.
	 */
	void executeService(String name, JSONObject params, CallBack<JSONObject> callBack, Map<String, Object> postParams,
			ExecType execType, Object reserved);

	void executeService(String name, JSONObject params, CallBack<JSONObject> callBack, Map<String, Object> postParams,
			ExecType execType, Object reserved, Map<String, String> headers);
}
