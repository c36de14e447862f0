/*
 * Starts ConduitFragAct with appId and launchedFromUrl extras when appId is non-empty, returning
 * true; a null or empty appId starts nothing and returns false.
 */
package com.zalnovio.revu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalnovio.app.ConduitFragAct;

public final class ReVuController
{
	public static boolean openApp(Context activityContext, String appId, Boolean launchedFromUrl) {
		boolean res = false;
		
        if (!TextUtils.isEmpty(appId))
		{
		    Intent openAppIntent = new Intent(activityContext, ConduitFragAct.class);
			openAppIntent.putExtra("appId", appId);
			openAppIntent.putExtra("launchedFromUrl", launchedFromUrl);
			activityContext.startActivity(openAppIntent);
			res = true;
		}
        
        return res;
	}
}
