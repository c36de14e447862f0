/*
 * Robolectric tests of ReVuActivity as the launcher. They cover the splash and the login form it
 * reveals, links that open an app or a publisher's list, email and token sign-in against the
 * backend, the error dialogs, and the offline banner driven by connectivity broadcasts. Backend
 * answers are awaited with ReVuTestBase's polling helpers, and ShadowLooper moves time forward
 * past the splash delay.
 */
package com.zalnovio.revu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.Session;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.audioplayer.AudioService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class ReVuActivityTest extends ReVuTestBase
{
	/**
	 * These are credentials the backend accepts; signing in with them leads to the list of the
	 * publisher they belong to.
	 */
	private static final String EMAIL = "dana@example.com";
	private static final String PASSWORD = "reviews4u";

	@Test
	public void launcherShowsTheSplashThenTheLoginForm()
	{
		ReVuActivity activity = this.launch(this.launcher());
		View container = activity.findViewById(R.id.container);
		Drawable logo = ((LayerDrawable)((ImageView)activity.findViewById(R.id.background_image)).getDrawable()).findDrawableByLayerId(R.id.logo);
		// Right after launch the form is hidden and the logo layer is fully opaque (alpha 255).
		assertEquals(View.INVISIBLE, container.getVisibility());
		assertEquals(255, logo.getAlpha());

		// Three seconds cover the splash delay, after which the form shows and the logo layer is
		// fully transparent (alpha 0).
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(0, logo.getAlpha());
		int overlay = activity.getColor(R.color.revu_bg_overlay);
		assertEquals(overlay, ((ColorDrawable)activity.findViewById(R.id.root).getBackground()).getColor());
		assertEquals(overlay, activity.getWindow().getStatusBarColor());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(View.GONE, activity.findViewById(R.id.revu_button_google).getVisibility());
		// The font is matched by the asset path that Robolectric records: the folder plus the file
		// name.
		assertEquals("fonts/Open_Sans/OpenSans-Regular.ttf",
				shadowOf(((EditText)activity.findViewById(R.id.revu_email)).getTypeface()).getFontDescription().getFamilyName());
	}

	@Test
	public void rememberedPublisherOpensTheirAppsAfterTheSplash() throws Exception
	{
		this.signIn(this.launchPastSplash(), EMAIL, PASSWORD);

		// A second launch after sign-in remembers the publisher: nothing starts at once, and after
		// two seconds of splash the list opens and the launcher finishes.
		ReVuActivity again = this.launch(this.launcher());
		assertNull(shadowOf(again).getNextStartedActivity());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent list = shadowOf(again).getNextStartedActivity();
		assertEquals(ApplicationsListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("pub-dana", list.getStringExtra(ApplicationsListActivity.KEY_PUBLISHER_ID));
		assertTrue(again.isFinishing());
	}

	@Test
	public void appLinkOpensTheAppAtOnce()
	{
		// create is enough: an appid link starts the app activity before any splash, marked as
		// launched from a URL, and finishes the launcher.
		ReVuActivity activity = Robolectric.buildActivity(ReVuActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("revu://open?appid=app-bakery"))).create().get();
		Intent app = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConduitFragAct.class.getName(), app.getComponent().getClassName());
		assertEquals("app-bakery", app.getStringExtra("appId"));
		assertTrue(app.getBooleanExtra("launchedFromUrl", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void publisherLinkOpensTheirAppsAfterTheSplash()
	{
		// A pubid link still waits through the splash before it opens that publisher's list.
		ReVuActivity activity = this.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("revu://open?pubid=pub-sam")));
		assertNull(shadowOf(activity).getNextStartedActivity());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("pub-sam", shadowOf(activity).getNextStartedActivity().getStringExtra(ApplicationsListActivity.KEY_PUBLISHER_ID));
	}

	@Test
	public void emailSignInChecksTheFormThenOpensThePublishersApps() throws Exception
	{
		ReVuActivity activity = this.launchPastSplash();
		EditText email = (EditText)activity.findViewById(R.id.revu_email);
		EditText password = (EditText)activity.findViewById(R.id.revu_password);
		View signIn = activity.findViewById(R.id.revu_button_signin);

		// Each failed step shows its dialog, which waitForDialogMessage dismisses before the next
		// click: first an empty email, then an empty password, then a refused password.
		signIn.performClick();
		assertEquals(mContext.getString(R.string.revu_failed_sign_in_verify_email), this.waitForDialogMessage());
		email.setText(EMAIL);
		signIn.performClick();
		assertEquals(mContext.getString(R.string.revu_failed_sign_in_verify_password), this.waitForDialogMessage());
		password.setText("wrong");
		signIn.performClick();
		assertEquals(mContext.getString(R.string.revu_failed_login_sign_in), this.waitForDialogMessage());

		// A running audio session is stopped; Done on the password signs in as the button does.
		ServiceController<AudioService> audio = Robolectric.buildService(AudioService.class).create();
		password.setText(PASSWORD);
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Intent list = this.waitForStartedActivity(activity);
		assertEquals(ApplicationsListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("pub-dana", list.getStringExtra(ApplicationsListActivity.KEY_PUBLISHER_ID));
		assertTrue(shadowOf(audio.get()).isStoppedBySelf());
		// Destroying the service clears the static binder, so later tests see no running audio
		// session.
		audio.destroy();
	}

	@Test
	public void signInWithTheBackendDownShowsTheConnectivityDialog() throws Exception
	{
		// This is the @After method called early; it also clears the token property.
		this.stopBackend();
		ReVuActivity activity = this.launchPastSplash();
		this.submit(activity, EMAIL, PASSWORD);
		assertEquals(mContext.getString(R.string.revu_failed_login_general), this.waitForDialogMessage());
		// A connectivity failure carries its own title over the general message.
		assertEquals(mContext.getString(R.string.revu_failed_login_connectivity),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void facebookSignInOpensTheAppsOfTheTokensPublisher() throws Exception
	{
		ReVuActivity activity = this.launchPastSplash();
		View facebook = activity.findViewById(R.id.revu_button_facebook);

		// With no token property the click only toasts; an unknown token gets the provider dialog,
		// and a known one opens its publisher's list.
		facebook.performClick();
		assertEquals(mContext.getString(R.string.revu_failed_facebook_login), ShadowToast.getTextOfLatestToast());
		System.setProperty(Session.TOKEN_PROPERTY, "fb-token-unknown");
		facebook.performClick();
		assertEquals(mContext.getString(R.string.revu_failed_login_provider), this.waitForDialogMessage());
		System.setProperty(Session.TOKEN_PROPERTY, "fb-token-lee");
		facebook.performClick();
		assertEquals("pub-lee", this.waitForStartedActivity(activity).getStringExtra(ApplicationsListActivity.KEY_PUBLISHER_ID));
	}

	@Test
	public void connectionBannerShowsWhileOfflineAndTheBroadcastVibrates() throws Exception
	{
		ReVuActivity activity = this.launchPastSplash();
		View banner = activity.findViewById(R.id.text_no_connection);
		// The shadow manager lets the test replace the active network before sending the
		// broadcast.
		ConnectivityManager manager = mContext.getSystemService(ConnectivityManager.class);
		ShadowConnectivityManager connectivity = shadowOf(manager);
		NetworkInfo network = manager.getActiveNetworkInfo();
		assertEquals(View.GONE, banner.getVisibility());

		// A null active network reads as offline.
		connectivity.setActiveNetworkInfo(null);
		mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Going offline vibrates for 300 ms.
		assertEquals(300L, shadowOf((Vibrator)mContext.getSystemService(Vibrator.class)).getMilliseconds());

		// Offline, a refused sign-in gets the general message.
		this.submit(activity, EMAIL, "wrong");
		assertEquals(mContext.getString(R.string.revu_failed_login_general), this.waitForDialogMessage());

		// Restoring the saved network and broadcasting again hides the banner.
		connectivity.setActiveNetworkInfo(network);
		mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, banner.getVisibility());
	}
}
