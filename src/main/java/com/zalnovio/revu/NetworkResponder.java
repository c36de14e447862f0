/*
 * Tracks whether the device has an active network and shows the given view only while it has none.
 * The owner registers in onResume and unregisters in onPause; each registration and each
 * connectivity broadcast reads the state again, and a broadcast that finds no connection also
 * vibrates for 300 milliseconds.
 */
package com.zalnovio.revu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.View;

class NetworkResponder
{
	private final View mConnectionError;
	/**
	 * Holds the result of the last check; it stays false until the first registration.
	 */
	private boolean mHasNetworkConnection = false;
	
	public NetworkResponder(View noConnection)
	{
		mConnectionError = noConnection;
	}

	public void registerForNetworkChanges(Context context)
	{
		if (context != null)
		{
			if (mNetworkListener != null)
			{
				IntentFilter iFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				context.registerReceiver(mNetworkListener, iFilter);
			}
			this.detectConnection(context);
		}
		
	}
	
	public void unRegisterForNetworkChanges(Context context)
	{
		if (context != null && mNetworkListener != null)
		{
			context.unregisterReceiver(mNetworkListener);
		}
	}
	
	/**
	 * Created with the instance, so the same receiver object is registered and later unregistered.
	 */
	private final BroadcastReceiver mNetworkListener = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			NetworkResponder.this.detectConnection(context);
			if (!NetworkResponder.this.mHasNetworkConnection)
			{
				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			    vibrator.vibrate(300L);
			}
		}
	};
	

	private void detectConnection(Context context)
	{
		ConnectivityManager cm =
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo network = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected, so the error view is hidden
		// during connection.
		mHasNetworkConnection = (network != null && network.isConnectedOrConnecting());
		if (mConnectionError != null)
		{
			int visibility = mHasNetworkConnection ? View.GONE : View.VISIBLE;
			// Visibility is set only when it differs from the current one.
			if (visibility != mConnectionError.getVisibility())
			{
				mConnectionError.setVisibility(visibility);
			}
		}
	}
	
	public boolean hasNetworkConnection()
	{
		return mHasNetworkConnection;
	}
}
