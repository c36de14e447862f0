/*
 * Process-wide singleton map from an exact Class key to one instance; register replaces any
 * earlier instance for that key, inject gives null for an unregistered type, and both lock the
 * instance.
 */
package com.zalnovio.app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the one instance registered for each service type.
 */
public final class Injector
{
	private static final Injector sInstance = new Injector();

	private final Map<Class<?>, Object> mInstances = new HashMap<Class<?>, Object>();

	public static Injector getInstance()
	{
		return sInstance;
	}

	public synchronized <T> void register(Class<T> type, T instance)
	{
		mInstances.put(type, instance);
	}

	public synchronized <T> T inject(Class<T> type)
	{
		return type.cast(mInstances.get(type));
	}
}
