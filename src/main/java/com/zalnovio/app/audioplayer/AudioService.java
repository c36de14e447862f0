/*
 * Keeps the one LocalBinder in a static field, set in onCreate and cleared in onDestroy, so
 * getBinder hands other code a way to stop the running service without binding, and null when none
 * runs. dismissNotification cancels notification id 1 through the NotificationManager.
 */
package com.zalnovio.app.audioplayer;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The platform's audio session. Its binder is there only while the service runs.
 */
public class AudioService extends Service
{
	private static final int NOTIFICATION_ID = 1;

	private static LocalBinder sBinder;

	public class LocalBinder extends Binder
	{
		public void stop()
		{
			AudioService.this.stopSelf();
		}
	}

	public static IBinder getBinder()
	{
		return sBinder;
	}

	public static void dismissNotification(Context context)
	{
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFICATION_ID);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		sBinder = new LocalBinder();
	}

	@Override
	public void onDestroy()
	{
		// Cleared before super.onDestroy, so a stopped service's binder is no longer handed out.
		sBinder = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return sBinder;
	}
}
