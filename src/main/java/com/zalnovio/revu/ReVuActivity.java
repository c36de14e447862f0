/*
 * Runs the ReVu login screen. If a deep link carries an appid, onCreate hands it to ReVuController
 * and finishes. Otherwise a splash waits, then either opens ApplicationsListActivity for a
 * publisher id (taken from the link's pubid or from stored preferences) or fades in the
 * email/password and Facebook login form. Both sign-in requests first make sure the service map
 * holds both auth entries, then run through a LoginCallBack. That callback stores the email and
 * the returned userId and moves on to the publisher list. The preferences file keeps the last
 * email and publisher id.
 */
package com.zalnovio.revu;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;
import com.zalnovio.app.audioplayer.AudioService;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.IServices;
import com.zalnovio.app.utils.FontUtils;
import com.facebook.Session;
import com.facebook.SessionState;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class ReVuActivity extends Activity
{
	/**
	 * Preferences file shared by logOut, restorePrefs, storeParams and the splash runnable; a
	 * stored publisher id makes the next launch skip the form and open the list.
	 */
	private static final String PREFS_NAME = "ReVuPrefs";
	private static final String PREF_EMAIL = "email";
	private static final String PREF_PUBLISHER = "publisher";

	/**
	 * Milliseconds the splash stays up before the delayed runnable decides between the publisher
	 * list and the login form.
	 */
	private static final int SPLASH_DISPLAY_TIME = 2000;
	private static final int ANIMATION_DURATION = 300;

	/**
	 * Service map keys; fetchServiceMapIfNeeded treats the map as ready only when both of these
	 * entries exist.
	 */
	private static final String AUTH_REVU_LOGIN_PUT = "AUTH_REVU_LOGIN_PUT";
	private static final String AUTH_REVU_TOKEN_LOGIN_POST = "AUTH_REVU_TOKEN_LOGIN_POST";
	private static final String PROVIDER_FACEBOOK = "facebook";

	/**
	 * Intent extra; when true, onCreate skips the splash delay, hides the logo and shows the form
	 * at once.
	 */
	public static final String KEY_ABORT_SPLASH = "key_abort_splash";

	private NetworkResponder mNetworkListener;
	private EditText mEmail;
	private EditText mPassword;

	/**
	 * Removes only the publisher id, so restorePrefs still prefills the email, and the next splash
	 * shows the form instead of the list.
	 */
	public static void logOut(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(PREF_PUBLISHER);
		editor.apply();
	}
	/**
	 * Continuation passed to fetchServiceMapIfNeeded, run once both auth entries are known.
	 */
	private interface OnServiceMapCompletedListener
	{
		public void onServiceMapCompleted();
	}

	/**
	 * Result handler shared by password and provider logins; a null email marks a provider login,
	 * which picks the provider error text and leaves the stored email untouched.
	 */
	private class LoginCallBack implements CallBack<JSONObject>
	{
		private final Dialog mDialog;
		private final String mEmail;

		public LoginCallBack(Dialog dialog, String email)
		{
			mDialog = dialog;
			mEmail = email;
		}

		@Override
		public void success(JSONObject result)
		{
			// The progress dialog is dismissed first in both outcomes so it never stays over the
			// error dialog or the next screen.
			mDialog.dismiss();

			boolean showFailDlg = true;
			String publisherId = null;

			// A reply without data, or without data.userId, falls through to the failure dialog
			// even though the request itself succeeded.
			JSONObject data = result.optJSONObject("data");
			if (data != null)
			{
				publisherId = ParseUtils.getStringValueNotNull(data, "userId", null);
			}

			if (publisherId != null)
			{
				// Stored before openForPublisher, because that call finishes this activity.
				storeParams(mEmail, publisherId);

				// Kill the playlist session
				if (AudioService.getBinder() != null)
				{
					((AudioService.LocalBinder) AudioService.getBinder()).stop();
					// Posted with runOnUiThread so the notification is dismissed on the main
					// thread whatever thread delivers this callback.
					runOnUiThread(new Runnable() {
						public void run() {
							AudioService.dismissNotification(ReVuActivity.this);
						}
					});
				}

				openForPublisher(publisherId);

				showFailDlg = false;
			}

			// Show error dialog
			if (showFailDlg)
			{
				int errorRes = R.string.revu_failed_login_sign_in;
				if (mEmail == null)
				{
					errorRes = R.string.revu_failed_login_provider;
				}
				showFailDialog(R.string.revu_failed_login_title, errorRes);
			}
		}

		@Override
		public void fail(String errorMsg)
		{
			mDialog.dismiss();
			int errorRes = R.string.revu_failed_login_general;
			// Without a connection the general message is shown; with one, the failure is put down
			// to the credentials or to the provider.
			if (mNetworkListener.hasNetworkConnection())
			{
				errorRes = R.string.revu_failed_login_sign_in;
				if (mEmail == null)
				{
					errorRes = R.string.revu_failed_login_provider;
				}
			}
			showFailDialog(R.string.revu_failed_login_title, errorRes);
		}
	}

	/**
	 * An opened session's access token goes to signInForProvider; only CLOSED_LOGIN_FAILED shows a
	 * toast, and other states are ignored.
	 */
	private final Session.StatusCallback mFacebookCallBack = new Session.StatusCallback()
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			if (session.isOpened())
			{
				signInForProvider(PROVIDER_FACEBOOK, session.getAccessToken());
			}
			else if (state == SessionState.CLOSED_LOGIN_FAILED)
			{
				Toast.makeText(ReVuActivity.this, R.string.revu_failed_facebook_login, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String appId = null;
		Intent intent = getIntent();
		if (intent != null && Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction()))
		{
			Uri uri = intent.getData();
			// Only links whose scheme matches revu_app_scheme are read; a link with query appid=42
			// yields "42" and the screen hands off at once.
			if (getString(R.string.revu_app_scheme).equalsIgnoreCase(uri.getScheme()))
			{
				appId = uri.getQueryParameter("appid");
			}
		}

		// openApp returns true only for a non-empty appId after starting the app screen, so this
		// activity finishes without ever setting a layout.
		if (ReVuController.openApp(this, appId, true))
		{
			finish();
		}
		else
		{
			// Prefetch with no listener: the map is loaded early, and a failure here shows no
			// dialog.
			fetchServiceMapIfNeeded(null);

			setContentView(R.layout.login_container);

			mEmail = (EditText)findViewById(R.id.revu_email);
			mPassword = (EditText)findViewById(R.id.revu_password);
			// The keyboard Done action on the password field submits like the sign-in button;
			// other actions return false to keep default handling.
			mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					boolean handled = false;

					if (actionId == EditorInfo.IME_ACTION_DONE) {
						signIn();
						handled = true;
					}

					return handled;
				}


			});

			ReVuConfiguration.setOrientation(this);

			restorePrefs();

			View signInButton = findViewById(R.id.revu_button_signin);
			if (signInButton != null)
			{
				signInButton.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						signIn();
					}
				});
			}

			View facebookButton = findViewById(R.id.revu_button_facebook);
			if (facebookButton != null)
			{
				facebookButton.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						facebookSignIn();
					}

				});
				ReVuConfiguration.setFacebookButton(facebookButton);
			}

			View googleButton = findViewById(R.id.revu_button_google);
			if (googleButton != null)
			{
				googleButton.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						googleSignIn();
					}
				});
				ReVuConfiguration.setGoogleButton(googleButton);
			}

			// Listen to network change
			View networkMessageView = findViewById(R.id.text_no_connection);
			mNetworkListener = new NetworkResponder(networkMessageView);

			// Start with splash screen
			boolean abortSplash = false;
			if (intent != null && intent.hasExtra(KEY_ABORT_SPLASH))
			{
				abortSplash = intent.getBooleanExtra(KEY_ABORT_SPLASH, false);
			}

			Drawable logo = null;
			// The logo is the R.id.logo layer of the background image's drawable, or of the window
			// background when no ImageView exists, and only if that drawable is a LayerDrawable.
			Drawable background = getWindow().getDecorView().getBackground();
			View backgroundImage = findViewById(R.id.background_image);
			if (backgroundImage != null && backgroundImage instanceof ImageView)
			{
				background = ((ImageView)backgroundImage).getDrawable();
			}
			if (background != null && background instanceof LayerDrawable)
			{
				logo = ((LayerDrawable)background).findDrawableByLayerId(R.id.logo);
			}
			final Drawable dismiss = logo;

			final View container = findViewById(R.id.container);
			if (abortSplash)
			{
				// Directly to form display
				if (logo != null)
				{
					// mutate keeps the alpha change from spreading to other users of the same
					// drawable state.
					logo.mutate().setAlpha(0);
				}
				container.setVisibility(View.VISIBLE);
				finishFormDisplay();
			}
			else
			{
				// From splash to form
				if (logo != null)
				{
					logo.setAlpha(255);
				}

				// After SPLASH_DISPLAY_TIME ms the runnable picks the publisher list or the login
				// form.
				container.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// Back during the splash has already closed the screen
						if (isFinishing())
						{
							return;
						}
						String publisherId = null;

						Intent intent = getIntent();
						if (intent != null && Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction()))
						{
							Uri uri = intent.getData();
							if (getString(R.string.revu_app_scheme).equalsIgnoreCase(uri.getScheme()))
							{
								publisherId = uri.getQueryParameter("pubid");
							}
						}

						// A pubid from the link takes precedence over the stored publisher id.
						if (publisherId == null)
						{
							SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
							publisherId = settings.getString(PREF_PUBLISHER, null);
						}

						// openForPublisher returns false for a null or empty id. The form then
						// cross-fades in: the logo alpha goes from 255 to 0 while the container
						// fades in, both over 300 ms.
						if (!openForPublisher(publisherId))
						{
							// No publisher, applications list activity has not been started

							// Transition from splash screen to login form
							if (dismiss != null)
							{
								ObjectAnimator oa = ObjectAnimator.ofInt(dismiss.mutate(), "alpha", 255, 0);
								oa.setDuration(ANIMATION_DURATION);
								oa.start();
							}
							View container = findViewById(R.id.container);
							AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
							aa.setDuration(ANIMATION_DURATION);
							container.startAnimation(aa);
							container.setVisibility(View.VISIBLE);

							finishFormDisplay();
						}
					}

				}, SPLASH_DISPLAY_TIME);
			}

			final View root = findViewById(R.id.root);
			
            // Fonts are swapped across the whole view tree under root.
            FontUtils.replaceFonts(getAssets(), root, "fonts/Open_Sans/");
		}
	}

	/**
	 * Applies the overlay color to the status bar and the root layout, so the form sits on a
	 * tinted background.
	 */
	private void finishFormDisplay()
	{
		int bgColor = getResources().getColor(R.color.revu_bg_overlay);

		setStatusBar(bgColor);

		// Also set background color on root layout
		findViewById(R.id.root).setBackgroundColor(bgColor);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setStatusBar(int bgColor) {
		// setStatusBarColor exists only from Lollipop on; older devices keep their default status
		// bar.
		if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT)
		{
			Window window = getWindow();
			window.setStatusBarColor(bgColor);
		}
	}

    /**
     * When both entries already exist, the listener runs synchronously. Otherwise the map is
     * fetched from servicemap_url and the listener runs on success. The failure dialog appears
     * only when a listener was given, so the onCreate prefetch stays silent.
     */
    private void fetchServiceMapIfNeeded(final OnServiceMapCompletedListener listener)
    {
        IServiceMap serviceMap = Injector.getInstance().inject(IServiceMap.class);
        if (null != serviceMap.getServiceEntry(AUTH_REVU_LOGIN_PUT) &&
            null != serviceMap.getServiceEntry(AUTH_REVU_TOKEN_LOGIN_POST))
        {
            if (listener != null)
            {
                listener.onServiceMapCompleted();
            }
        }
        else
        {
        	serviceMap.getServiceMap(getString(R.string.servicemap_url), new CallBack<JSONObject>() {
				@Override
				public void success(JSONObject result) {
	                if (listener != null)
	                {
	                    listener.onServiceMapCompleted();
	                }
				}
				@Override
				public void fail(String errorMsg) {
	                if (listener != null)
	                {
	                	showFailDialog(
	                			R.string.revu_failed_login_connectivity,
	                			R.string.revu_failed_login_general);
	                }
				}
	        });
        }
    }

	private void signIn()
	{
		fetchServiceMapIfNeeded(new OnServiceMapCompletedListener()
		{
			@Override
			public void onServiceMapCompleted()
			{
				// The email is checked before the password, each blank field giving its own
				// dialog, and no request is sent until both are filled.
				String email = mEmail.getText().toString();
				if (Utils.Strings.isBlankString(email))
				{
					// Empty form
					showFailDialog(
							R.string.revu_failed_login_title,
							R.string.revu_failed_sign_in_verify_email);
				}
				else
				{
					String password = mPassword.getText().toString();
					if (Utils.Strings.isBlankString(password))
					{
						// Empty form
						showFailDialog(
								R.string.revu_failed_login_title,
								R.string.revu_failed_sign_in_verify_password);
					}
					else
					{
						// Non-cancelable progress dialog; LoginCallBack dismisses it, or the catch
						// below cancels it if building the request throws.
						ProgressDialog dialog = new ProgressDialog(ReVuActivity.this);
						dialog.setMessage(getString(R.string.revu_app_loading));
						dialog.setCancelable(false);
						dialog.show();

						try
						{
							// Request parameters
							JSONObject params = new JSONObject();
							// The user name travels as a request parameter, while the password
							// goes in a JSON body passed under the "%entity" key with a JSON
							// content type.
							params.put("userName", email);

							// Request body parameters
							JSONObject postBodyParams = new JSONObject();
							postBodyParams.put("password", password);
							// Stays an empty BasicHttpEntity only if the StringEntity constructor
							// throws.
							HttpEntity entity = new BasicHttpEntity();
							try
							{
								entity = new StringEntity(postBodyParams.toString(), HTTP.UTF_8);
							}
							catch (UnsupportedEncodingException e)
							{
							}
							HashMap<String, Object> postParams = new HashMap<String, Object>();
							postParams.put("%entity", entity);

							// Request headers parameters
							HashMap<String, String> headersParams = new HashMap<String, String>();
							headersParams.put("Content-Type", "application/json");

							// Redirect result
							Injector.getInstance().inject(IServices.class).executeService(AUTH_REVU_LOGIN_PUT, params, new LoginCallBack(dialog, email), postParams,
									IServices.ExecType.FORCE_NETWORK, null, headersParams);
						}
						catch (Exception e)
						{
							dialog.cancel();
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	private void signInForProvider(final String provider, final String token)
	{
		fetchServiceMapIfNeeded(new OnServiceMapCompletedListener()
		{
			@Override
			public void onServiceMapCompleted()
			{
				// Provider login: provider and token are request parameters, and a null email
				// tells LoginCallBack this is not a password login.
				ProgressDialog dialog = new ProgressDialog(ReVuActivity.this);
				dialog.setMessage(getString(R.string.revu_app_loading));
				dialog.setCancelable(false);
				dialog.show();

				try
				{
					// Request parameters
					JSONObject params = new JSONObject();
					params.put("provider", provider);
					params.put("token", token);

					// Redirect result
					Injector.getInstance().inject(IServices.class).executeService(AUTH_REVU_TOKEN_LOGIN_POST, params, new LoginCallBack(dialog, null), new HashMap<String, Object>(), IServices.ExecType.FORCE_NETWORK, null);
				}
				catch (Exception e)
				{
					dialog.cancel();
					e.printStackTrace();
				}
			}
		});
	}

	private void facebookSignIn()
	{
		// Reuses the active or cached session. A new one is opened when there is none or it is
		// already open or closed; a cached session not yet opened is opened for read with
		// public_profile and email.
		Session session = Session.getActiveSession();
		if (session == null)
		{
			session = Session.openActiveSessionFromCache(this);
		}
		if (session == null || session.isOpened() || session.isClosed())
		{
			Session.openActiveSession(this, true, mFacebookCallBack);
		}
		else
		{
			session.openForRead(new Session.OpenRequest(this)
					.setPermissions(Arrays.asList("public_profile", "email"))
					.setCallback(mFacebookCallBack));
		}
	}

	private void googleSignIn()
	{

	}

	private void restorePrefs()
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String email = prefs.getString(PREF_EMAIL, "");
		mEmail.setText(email);
	}

	/**
	 * Returns true after starting the list for the id and finishing this activity; a null or empty
	 * id starts nothing and returns false.
	 */
	private boolean openForPublisher(String publisherId)
	{
		boolean opened = false;
		if (!TextUtils.isEmpty(publisherId))
		{
			Intent openForPublisher = new Intent(ReVuActivity.this, ApplicationsListActivity.class);
			openForPublisher.putExtra(ApplicationsListActivity.KEY_PUBLISHER_ID, publisherId);
			startActivity(openForPublisher);
			ReVuActivity.this.finish();

			opened = true;
		}
		return opened;
	}

	private void showFailDialog(int title, int errorMsg)
	{
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(errorMsg)
		.setPositiveButton(R.string.revu_failed_login_approve, null)
		.create();
		dialog.show();
	}

	/**
	 * Only non-null values are written, so a provider login keeps the previously stored email.
	 */
	private void storeParams(String email, String publisherId)
	{
		if (email != null || publisherId != null)
		{
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			if (email != null)
			{
				editor.putString(PREF_EMAIL, email);
			}
			if (publisherId != null)
			{
				editor.putString(PREF_PUBLISHER, publisherId);
			}
			editor.apply();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registered on resume and unregistered on pause, so the no-connection view updates only
		// while the screen is in the foreground.
		mNetworkListener.registerForNetworkChanges(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mNetworkListener.unRegisterForNetworkChanges(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the Facebook authorization result to the active session, which then reports
		// through mFacebookCallBack.
		if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE)
		{
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

}
