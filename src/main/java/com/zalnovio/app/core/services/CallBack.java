package com.zalnovio.app.core.services;

/**
 * Result of a service call, delivered on the main thread.
 */
public interface CallBack<T>
{
	void success(T result);

	void fail(String errorMsg);
}
