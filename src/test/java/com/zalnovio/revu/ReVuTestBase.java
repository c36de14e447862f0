/*
 * Base for the Robolectric tests. Before each test it starts a BackendServer on the port of the
 * servicemap_url string resource; after each test it stops the server and clears the token system
 * property. Helpers launch ReVuActivity with the package's launch intent, move past the splash,
 * fill and submit the login form, and poll for dialogs or started activities while background
 * threads answer.
 */
package com.zalnovio.revu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs each test against the backend stand-in, with ReVu started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReVuTestBase
{
	protected Application mContext;
	private BackendServer mBackend;

	@Before
	public void startBackend() throws Exception
	{
		mContext = RuntimeEnvironment.getApplication();
		// Only the port is taken from the URL, so the app's own service map address reaches this
		// server.
		mBackend = new BackendServer(Uri.parse(mContext.getString(R.string.servicemap_url)).getPort());
	}

	@After
	public void stopBackend()
	{
		// The null check lets a test call stopBackend itself before the @After call runs it again.
		if (mBackend != null)
		{
			mBackend.stop();
			mBackend = null;
		}
		System.clearProperty(Session.TOKEN_PROPERTY);
	}

	protected ReVuActivity launch(Intent intent)
	{
		return Robolectric.buildActivity(ReVuActivity.class, intent).setup().get();
	}

	protected Intent launcher()
	{
		return mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
	}

	protected ReVuActivity launchPastSplash()
	{
		ReVuActivity activity = this.launch(this.launcher());
		// Three seconds of looper time pass the splash delay.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return activity;
	}

	/**
	 * Runs the main looper until the condition holds, while the backend answers on other threads.
	 */
	protected void waitUntil(BooleanSupplier condition) throws InterruptedException
	{
		// Up to 1000 rounds, each a 10 ms sleep followed by an idle, give about ten seconds before
		// the final assertion fails the test.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); ++i)
		{
			Thread.sleep(10);
			// Idling runs the callbacks that worker threads have posted to the main looper, such
			// as HttpRequest results.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	protected Intent waitForStartedActivity(Activity activity) throws InterruptedException
	{
		// peek leaves the intent queued, so getNextStartedActivity below can still take it.
		this.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * The message of the next dialog that is not the progress dialog, which is then dismissed.
	 */
	protected CharSequence waitForDialogMessage() throws InterruptedException
	{
		this.waitUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The progress dialog shown during a request is skipped, so the wait lasts until the
			// result dialog appears.
			return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Dismissed so that the next call waits for a new dialog instead of returning this one
		// again.
		dialog.dismiss();
		return shadowOf(dialog).getMessage();
	}

	protected void submit(ReVuActivity activity, String email, String password)
	{
		((EditText)activity.findViewById(R.id.revu_email)).setText(email);
		((EditText)activity.findViewById(R.id.revu_password)).setText(password);
		activity.findViewById(R.id.revu_button_signin).performClick();
	}

	/**
	 * Signs in through the login form and gives the intent that it starts.
	 */
	protected Intent signIn(ReVuActivity activity, String email, String password) throws InterruptedException
	{
		this.submit(activity, email, password);
		return this.waitForStartedActivity(activity);
	}
}
