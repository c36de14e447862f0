package com.zalnovio.revu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start (mvn -q test -Dtest=ReVuLaunch): Robolectric is ReVu's host here. Starts the backend
 * stand-in, starts the activity that the manifest names as launcher, lets the splash pass and
 * prints what the screen shows. It asserts nothing.
 */
public class ReVuLaunch extends ReVuTestBase
{
	@Test
	public void launch() throws Exception
	{
		Intent launcher = this.launcher();
		Class<? extends Activity> activityClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		System.out.println("ReVu shows " + activity.getClass().getSimpleName() + ":");
		ReVuLaunch.print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent)
	{
		if (view.getVisibility() == View.VISIBLE)
		{
			if (view instanceof TextView)
			{
				TextView text = (TextView)view;
				System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText() + "\""
						+ (text.getHint() == null ? "" : " (hint \"" + text.getHint() + "\")"));
			}
			else if (view instanceof ViewGroup)
			{
				for (int i = 0; i < ((ViewGroup)view).getChildCount(); ++i)
				{
					ReVuLaunch.print(((ViewGroup)view).getChildAt(i), indent);
				}
			}
		}
	}
}
