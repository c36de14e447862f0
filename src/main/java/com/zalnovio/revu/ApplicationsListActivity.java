/*
 * Shows the apps belonging to the publisher whose id comes in the launching intent, and goes back
 * to the login screen when that id is missing or empty. Loading runs in a fixed order: the service
 * map is fetched first, then the apps request is sent through the injected services with the
 * publisher id, and the JSON reply is parsed into PublisherApp objects and handed to the adapter.
 * Pull-to-refresh repeats that path, and asks for the map again only when it has no entry for the
 * apps service. Tapping a row opens that app, and the sign-out button asks for confirmation
 * through LogoutDialog before the user is logged out and the login screen shown.
 */
package com.zalnovio.revu;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovio.app.ConduitApplication;
import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.IServices;
import com.zalnovio.app.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationsListActivity extends Activity implements PublisherAppsAdapter.OnAppSelectedListener, LogoutDialog.OnLogoutApprovedListener
{
	private static final String TAG = "ResVuActivity";

	/**
	 * Used both to look up this service's entry in the service map and to execute the request, so
	 * the two must stay equal.
	 */
	private static final String SERVICE_NAME = "AMS_PUBLISHER_APPS_GET";

	private static final String DATA_KEY = "data";
	private static final String ITEMS_KEY = "items";
	private static final String ENVIRONMENT_KEY = "environment";
	private static final String APP_ID_KEY = "appId";
	private static final String ICON_KEY = "icon";
	private static final String LABEL_KEY = "label";
	
	/**
	 * Intent extra holding the publisher id; without a non-empty value the activity signs out as
	 * soon as it is created.
	 */
	public static final String KEY_PUBLISHER_ID = "key_publisher_id";
	
	private TextView mLblApps;

	private SwipeRefreshLayout mRefreshLayout;
    private PublisherAppsAdapter appsAdapter;
    private NetworkResponder mConnectionResponder;
    private int mItemSpacing;
    private String mPublisherId = null;
    /**
     * Kept in a field so the first map request and any map request from pull-to-refresh end the
     * same way, by loading the apps list.
     */
    private CallBack<JSONObject> mServiceMapCallBack;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        Intent activityIntent = this.getIntent();
        if (activityIntent != null)
        {
        	mPublisherId = activityIntent.getStringExtra(KEY_PUBLISHER_ID);
        }
        
        // With no publisher id the user is not logged out, only sent to the login screen; the
        // layout, list and network view are never set up on this path.
        if (TextUtils.isEmpty(mPublisherId))
        {
        	this.signOut(false);
        }
        else
        {
        	Application app = this.getApplication();
        	if (app instanceof ConduitApplication)
        	{
        		((ConduitApplication)app).setAudioResumeActivityClass(this.getClass());
        	}
        	ReVuConfiguration.setOrientation(this);
        	mItemSpacing = this.getResources().getDimensionPixelSize(R.dimen.revu_app_row_spacing);
        	setContentView(R.layout.applications_layout);
        	this.settingAppList();
        	this.initRefreshButton();
        	this.settingSignOut();
        	
        	View noConnection = this.findViewById(R.id.text_no_connection);
        	mConnectionResponder = new NetworkResponder(noConnection);
        	
        	IServiceMap mapService = Injector.getInstance().inject(IServiceMap.class);
        	// The apps list is requested once the service map loads, and also when it fails: a map
        	// loaded before may still serve it, and otherwise the request fails with the retry toast.
        	mServiceMapCallBack = new CallBack<JSONObject>()
			{
				@Override
				public void success(JSONObject result)
				{
					ApplicationsListActivity.this.loadAppsList();
				}
				
				@Override
				public void fail(String errorMsg)
				{
					ApplicationsListActivity.this.loadAppsList();
				}
			};
        	mapService.getServiceMap(this.getString(R.string.servicemap_url), mServiceMapCallBack);
        	
        	View root = this.findViewById(R.id.root);
        	FontUtils.replaceFonts(this.getAssets(), root, "fonts/Open_Sans/");
        }
        
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Registration here and removal in onPause keep the connectivity receiver active only
		// while the screen is in front; registering also checks the connection at once, so the
		// no-connection view is correct on each resume.
		mConnectionResponder.registerForNetworkChanges(this);
	}

	
	@Override
	protected void onPause()
	{
		super.onPause();
		mConnectionResponder.unRegisterForNetworkChanges(this);
	}
	

    /**
     * Sets up a one-column grid; isTablet is always false here, so the adapter adds no elevation
     * to rows.
     */
    private void settingAppList()
    {
    	
		boolean isTablet = false;
        RecyclerView recyclerView = (RecyclerView)this.findViewById(R.id.recycler_view);
        mLblApps = (TextView)this.findViewById(R.id.revu_label_my_apps);
    	int spanCount = 1;
    	
    	GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
    	recyclerView.setLayoutManager(layoutManager);
        
        appsAdapter = new PublisherAppsAdapter(this, isTablet);
        recyclerView.setAdapter(appsAdapter);
        recyclerView.setVerticalFadingEdgeEnabled(false);
    }
    
    private void settingSignOut()
    {
    	View signOutBtn = this.findViewById(R.id.revu_button_signout);
    	signOutBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				LogoutDialog dlg = new LogoutDialog();
				dlg.show(ApplicationsListActivity.this.getFragmentManager(), "logout");
			}
		});
    }

    
    @Override
	public void onLogoutApproved()
	{
		this.signOut(true);
	}

    
    /**
     * Passing true logs the current user out before the login screen opens; false only switches
     * screens. Finishing this activity keeps Back from returning to the list.
     */
    private void signOut(boolean removeUser)
	{
    	if (removeUser)
    	{
    		ReVuActivity.logOut(this);
    	}
    	Intent loginIntent = new Intent(this, ReVuActivity.class);
    	loginIntent.putExtra(ReVuActivity.KEY_ABORT_SPLASH, true); // don't show the splash again
    	this.startActivity(loginIntent);
		this.finish();
	}
    

    private void initRefreshButton()
    {
		mRefreshLayout = (SwipeRefreshLayout)this.findViewById(R.id.refresh);
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			
			@Override
			public void onRefresh()
			{
				// Without the map, the map is asked for again, and the apps once it answers.
				IServiceMap mapService = Injector.getInstance().inject(IServiceMap.class);
				if (mapService.getServiceEntry(SERVICE_NAME) == null)
				{
					mapService.getServiceMap(ApplicationsListActivity.this.getString(R.string.servicemap_url), mServiceMapCallBack);
				}
				else
				{
					ApplicationsListActivity.this.loadAppsList();
				}
			}
		});
		
		// Pull-to-refresh starts disabled, and is enabled once the first load ends, well or not.
		mRefreshLayout.setEnabled(false);
	}
    
	/**
	 * Sends {"publisherId": id} to the apps service. On success the list replaces the adapter's
	 * data; an empty or unparsable reply leaves the rows already shown in place and only shows a
	 * toast.
	 */
	private void loadAppsList()
	{
		JSONObject data = new JSONObject();
		
		try
		{
			data.put("publisherId", mPublisherId);
			
			IServices services = Injector.getInstance().inject(IServices.class);
			services.executeService(SERVICE_NAME, data, new CallBack<JSONObject>()
			{
				@Override
				public void success(JSONObject result)
				{
					List<PublisherApp> apps = ApplicationsListActivity.this.parseResult(result);
					if (apps != null && apps.size() != 0)
					{
				    	// Exactly one app picks the singular title; two or more pick the plural
				    	// one.
				    	if (1 == apps.size())
				    	{
				    		mLblApps.setText(R.string.revu_app_title_single);
				    	}
				    	else
				    	{
				    		mLblApps.setText(R.string.revu_app_title);
				    	}
				    	mLblApps.setVisibility(View.VISIBLE);
						appsAdapter.setApps(apps);
					}
					else
					{
						Toast.makeText(ApplicationsListActivity.this, R.string.revu_toast_no_apps_to_present, Toast.LENGTH_SHORT).show();
					}
					// The refresh indicator is stopped, and pull-to-refresh enabled, on both success
					// and failure.
					mRefreshLayout.setRefreshing(false);
					mRefreshLayout.setEnabled(true);
				}
				
				@Override
				public void fail(String errorMsg)
				{
					mRefreshLayout.setRefreshing(false);
					mRefreshLayout.setEnabled(true);
					Toast.makeText(ApplicationsListActivity.this, R.string.revu_toast_error_while_loading_retry, Toast.LENGTH_SHORT).show();
				}
			}, null, IServices.ExecType.HIT_AND_RUN_SILENT, null);
		}
		catch (JSONException e)
		{
			Utils.Log.e(TAG, "unable to insert publisherId: ", e);
		}
		catch (Exception e)
		{
    		Utils.Log.e(TAG, "unable to open app: ", e);
		}
	}
	
	/**
	 * Expects a reply shaped as {"data": {"items": [...]}}. It returns null when the result, data
	 * or items is missing, and an empty list when items is empty. Entries that are not objects are
	 * skipped, and an entry that throws is logged and skipped so the rest still parse: three items
	 * whose second is a string give two apps.
	 */
	private List<PublisherApp> parseResult(JSONObject result)
	{
		List<PublisherApp> apps = null;
	
		if (result != null)
		{
			JSONObject data = result.optJSONObject(DATA_KEY);
			JSONArray items = null;
			if (data != null)
			{
				items = data.optJSONArray(ITEMS_KEY);
			}
			
			if (items != null)
			{
				int count = items.length();
				apps = new ArrayList<PublisherApp>();
				
				for (int i = 0; i < count; ++i)
				{
					try
					{
						JSONObject appItem = items.optJSONObject(i);
						if (appItem != null)
						{
							int environment = 0;
							// Environment is 0 when the key is absent or JSON null; optInt also
							// gives 0 when the value cannot be read as a number.
							if (!appItem.isNull(ENVIRONMENT_KEY))
							{
								environment = appItem.optInt(ENVIRONMENT_KEY);
							}
							String appId = ParseUtils.getStringValueNotNull(appItem, APP_ID_KEY, null);
							String icon = ParseUtils.getStringValueNotNull(appItem, ICON_KEY, null);
							String label = ParseUtils.getStringValueNotNull(appItem, LABEL_KEY, null);
							
							// The constructor takes the label before the icon, the reverse of the
							// order in which they are read above.
							PublisherApp app = new PublisherApp(environment, appId, label, icon);
							
							apps.add(app);
						}
						
					}
					catch (Exception e)
					{
						Utils.Log.e(TAG, "Error while parsing object: ", e);
					}
				}
			}
		}
		
		return apps;
	}
	
	@Override
    public void onAppSelected(String appId)
    {
    	ReVuController.openApp(this, appId, false);
    }
}
