/*
 * Stand-in for the Facebook SDK's Session (stubs/: Facebook's sign-in service can't be reached
 * here), with only the members that ReVu calls. In place of Facebook's login screen, opening a
 * session takes the access token from the system property facebook.token: with one the session
 * is OPENED, with none it is CLOSED_LOGIN_FAILED. Either way the callback is told at once.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class Session
{
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0x4642;

	public static final String TOKEN_PROPERTY = "facebook.token";

	private static Session sActiveSession;

	private SessionState mState = SessionState.CREATED;
	private String mAccessToken;

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest
	{
		private StatusCallback mCallback;

		public OpenRequest(Activity activity)
		{
		}

		public OpenRequest setPermissions(List<String> permissions)
		{
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback)
		{
			mCallback = callback;
			return this;
		}
	}

	public static Session getActiveSession()
	{
		return sActiveSession;
	}

	/**
	 * The stand-in keeps no token cache, so there is never a session to restore.
	 */
	public static Session openActiveSessionFromCache(Context context)
	{
		return null;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		sActiveSession = new Session();
		sActiveSession.open(callback);
		return sActiveSession;
	}

	public void openForRead(OpenRequest request)
	{
		this.open(request.mCallback);
	}

	private void open(StatusCallback callback)
	{
		String token = System.getProperty(TOKEN_PROPERTY);
		if (token == null || token.isEmpty())
		{
			mState = SessionState.CLOSED_LOGIN_FAILED;
			mAccessToken = null;
		}
		else
		{
			mState = SessionState.OPENED;
			mAccessToken = token;
		}
		callback.call(this, mState, null);
	}

	public boolean isOpened()
	{
		return mState == SessionState.OPENED;
	}

	public boolean isClosed()
	{
		return mState == SessionState.CLOSED_LOGIN_FAILED;
	}

	public String getAccessToken()
	{
		return mAccessToken;
	}

	/**
	 * No login activity is started, so there is no result to take.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
