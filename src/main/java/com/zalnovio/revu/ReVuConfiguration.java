package com.zalnovio.revu;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

class ReVuConfiguration
{
	public static final boolean FEATURE_TABLET_AS_GRID = false;

	// Enable / Disable Google Sign In Button
	// Set this value to true to show Google sign in button
	private static final boolean IS_GOOGLE_SIGN_ENABLE = false;

	private static final boolean IS_FACEBOOK_SIGN_ENABLE = true;

	// Enable / Disable pull to refresh gesture
	public static final boolean FEATURE_PULL_TO_REFRESH = false;

	/**
	 * Lock orientation: portrait on small and normal screens, landscape on large screens and up.
	 */
	public static void setOrientation(Activity activity)
	{
		if (activity != null)
		{
			int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            boolean isTablet = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		    if (isTablet)
		    {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		    }
			activity.setRequestedOrientation(orientation);
		}
	}

	/**
	 * Show or hide Google Sign In Button according to IS_GOOGLE_SIGN_ENABLE
	 */
	public static void setGoogleButton(View googleButton)
	{
		if (googleButton != null)
		{
			googleButton.setVisibility(IS_GOOGLE_SIGN_ENABLE ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Clear the right margin of the Facebook Sign In Button
	 */
	public static void setFacebookButton(View fbButton)
	{
	    if (fbButton != null)
	    {
	        if (fbButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
	        {
	            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)fbButton.getLayoutParams();
	            mlp.rightMargin = 0;
	        }
	    }
 	}
}
