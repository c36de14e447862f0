/*
 * At application start, registers one HttpServiceMap under IServiceMap and an HttpServices built
 * on that same map under IServices with the Injector, so that entries loaded through the map are
 * the ones that service calls resolve names against.
 */
package com.zalnovio.app;

import android.app.Activity;
import android.app.Application;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.HttpServiceMap;
import com.zalnovio.app.core.services.HttpServices;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.IServices;

public class ConduitApplication extends Application
{
	private Class<? extends Activity> mAudioResumeActivityClass;

	@Override
	public void onCreate()
	{
		super.onCreate();
		HttpServiceMap serviceMap = new HttpServiceMap();
		Injector.getInstance().register(IServiceMap.class, serviceMap);
		// This is built on the instance registered above, so entries that getServiceMap loads
		// reach it.
		Injector.getInstance().register(IServices.class, new HttpServices(serviceMap));
	}

	/**
	 * The activity that the audio player returns to.
	 */
	public void setAudioResumeActivityClass(Class<? extends Activity> activityClass)
	{
		mAudioResumeActivityClass = activityClass;
	}
}
