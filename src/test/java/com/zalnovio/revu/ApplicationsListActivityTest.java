/*
 * Robolectric tests of ApplicationsListActivity against the backend that ReVuTestBase starts. Each
 * opens the list with a publisher id in the intent, then polls the main looper until RecyclerView
 * rows or toasts appear. The tests cover titles and icons, the empty and failed cases, retry by
 * pull-to-refresh, the redirect without a publisher, opening an app, sign-out and parseResult. The
 * publisher id chooses which canned answer the backend gives, so the expected row counts come from
 * that server's data.
 */
package com.zalnovio.revu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.ConduitFragAct;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ApplicationsListActivityTest extends ReVuTestBase
{
	/**
	 * setup runs create, start and resume, so the activity has sent its request before this
	 * returns.
	 */
	private ApplicationsListActivity open(String publisherId)
	{
		Intent intent = new Intent(mContext, ApplicationsListActivity.class).putExtra(ApplicationsListActivity.KEY_PUBLISHER_ID, publisherId);
		return Robolectric.buildActivity(ApplicationsListActivity.class, intent).setup().get();
	}

	private RecyclerView waitForRows(ApplicationsListActivity activity, int count) throws InterruptedException
	{
		RecyclerView rows = (RecyclerView)activity.findViewById(R.id.recycler_view);
		// Rows appear only after the backend answers on another thread, so the count is polled
		// while the main looper idles.
		this.waitUntil(() -> rows.getChildCount() == count);
		return rows;
	}

	@Test
	public void listShowsEachAppWithItsLabelAndIcon() throws Exception
	{
		ApplicationsListActivity activity = this.open("pub-dana");
		RecyclerView rows = this.waitForRows(activity, 2);
		TextView title = (TextView)activity.findViewById(R.id.revu_label_my_apps);
		assertEquals(mContext.getString(R.string.revu_app_title), title.getText().toString());
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("Family Recipes", ((TextView)rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
		assertEquals("Run Club", ((TextView)rows.getChildAt(1).findViewById(R.id.title)).getText().toString());

		// The placeholder shows until the icon that the backend serves (64 pixels wide) arrives.
		ImageView icon = (ImageView)rows.getChildAt(0).findViewById(R.id.image);
		this.waitUntil(() -> ((BitmapDrawable)icon.getDrawable()).getBitmap().getWidth() == 64);
	}

	@Test
	public void titleIsSingularForOneApp() throws Exception
	{
		// One row selects the singular title string instead of the plural one checked in the test
		// above.
		ApplicationsListActivity activity = this.open("pub-sam");
		this.waitForRows(activity, 1);
		assertEquals(mContext.getString(R.string.revu_app_title_single),
				((TextView)activity.findViewById(R.id.revu_label_my_apps)).getText().toString());
	}

	@Test
	public void noAppsOrAFailedRequestToasts() throws Exception
	{
		// A publisher with no apps and an unknown publisher both end in a toast, but with
		// different messages.
		this.open("pub-noor");
		this.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(mContext.getString(R.string.revu_toast_no_apps_to_present), ShadowToast.getTextOfLatestToast());

		// Reset so that the second wait sees the new toast, not the one left from the first open.
		ShadowToast.reset();
		this.open("pub-unknown");
		this.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(mContext.getString(R.string.revu_toast_error_while_loading_retry), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void afterAFailedServiceMapPullingDownLoadsTheList() throws Exception
	{
		// With the backend down the service map request fails, so the list never loads and the
		// retry toast shows.
		this.stopBackend();
		ApplicationsListActivity activity = this.open("pub-dana");
		this.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(mContext.getString(R.string.revu_toast_error_while_loading_retry), ShadowToast.getTextOfLatestToast());

		this.startBackend();
		ViewGroup refresh = (ViewGroup)activity.findViewById(R.id.refresh);
		// Each row is an action and a y coordinate at x 100: down at 10, moves to 60 and 900, then
		// up at 900, a downward pull of 890 pixels on the refresh layout.
		int[][] pull = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } };
		for (int[] step : pull)
		{
			refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 100, step[1], 0));
		}
		// Robolectric draws no frames, so the spinner's animation is ended as its last frame would.
		Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
		animationEnd.setAccessible(true);
		for (int i = 0; i < refresh.getChildCount(); ++i)
		{
			if (refresh.getChildAt(i).getAnimation() != null)
			{
				animationEnd.invoke(refresh.getChildAt(i));
			}
		}
		// Two rows show that the refresh reran the whole load, service map included, now that the
		// backend answers.
		this.waitForRows(activity, 2);
	}

	@Test
	public void withoutPublisherGoesBackToTheLoginForm()
	{
		// There is no publisher extra, and create alone is enough for the redirect, which starts
		// the login activity with the splash aborted and finishes this one.
		ApplicationsListActivity activity = Robolectric.buildActivity(ApplicationsListActivity.class).create().get();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReVuActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra(ReVuActivity.KEY_ABORT_SPLASH, false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappingAnAppOpensIt() throws Exception
	{
		ApplicationsListActivity activity = this.open("pub-dana");
		// The second row is clicked, so the app id must match that row and not the first.
		this.waitForRows(activity, 2).getChildAt(1).performClick();
		Intent app = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConduitFragAct.class.getName(), app.getComponent().getClassName());
		assertEquals("app-runclub", app.getStringExtra("appId"));
		// The default is true, so this passes only if the extra is present and false.
		assertFalse(app.getBooleanExtra("launchedFromUrl", true));
	}

	@Test
	public void signOutAsksThenForgetsThePublisherButKeepsTheEmail() throws Exception
	{
		// Signing in through the form stores the publisher and the email that sign-out is later
		// expected to forget and keep.
		Intent list = this.signIn(this.launchPastSplash(), "dana@example.com", "reviews4u");
		ApplicationsListActivity activity = Robolectric.buildActivity(ApplicationsListActivity.class, list).setup().get();

		activity.findViewById(R.id.revu_button_signout).performClick();
		// Idling runs the posted work, so the confirmation dialog exists before its button is
		// fetched.
		ShadowLooper.idleMainLooper();
		// The negative button cancels: the activity stays open and starts nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.revu_button_signout).performClick();
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());

		// The login form shows at once, with the email, and stays there.
		ReVuActivity login = this.launch(shadowOf(activity).getNextStartedActivity());
		assertEquals(View.VISIBLE, login.findViewById(R.id.container).getVisibility());
		assertEquals("dana@example.com", ((EditText)login.findViewById(R.id.revu_email)).getText().toString());
		// Two seconds of looper time would run any delayed splash redirect; none follows, so the
		// form stays.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void parsingSkipsWhatIsNotAnAppAndDefaultsTheEnvironment() throws Exception
	{
		// parseResult is private, so it is called by reflection on an activity that was built but
		// never created.
		Method parse = ApplicationsListActivity.class.getDeclaredMethod("parseResult", JSONObject.class);
		parse.setAccessible(true);
		ApplicationsListActivity activity = Robolectric.buildActivity(ApplicationsListActivity.class).get();

		// Of the four items the number 5 is dropped. The object without appId keeps a null id, and
		// a null or missing environment becomes 0, which gives three apps.
		List<PublisherApp> apps = (List<PublisherApp>)parse.invoke(activity, new JSONObject(
				"{\"data\":{\"items\":[{\"appId\":\"a\"},5,{\"environment\":2},{\"appId\":\"b\",\"environment\":null}]}}"));
		assertEquals(3, apps.size());
		assertEquals("a", apps.get(0).getAppId());
		assertEquals(0, apps.get(0).getEnvironment());
		assertEquals(2, apps.get(1).getEnvironment());
		assertNull(apps.get(1).getAppId());
		assertEquals(0, apps.get(2).getEnvironment());
		// No data, or data without items, gives null rather than an empty list.
		assertNull(parse.invoke(activity, new JSONObject("{}")));
		assertNull(parse.invoke(activity, new JSONObject("{\"data\":{}}")));
	}
}
