/*
 * Binds a list of PublisherApp to RecyclerView rows, each showing the app's icon and label. A
 * click travels from the row's holder through the private OnAppItemSelected callback to the
 * adapter, which turns the row position into an app id and passes it to the OnAppSelectedListener.
 * Both listeners are held by weak references, so once either is gone the click is dropped. A null
 * list shows zero rows.
 */
package com.zalnovio.revu;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.utils.FontUtils;
import com.zalnovio.app.utils.ImageLoader.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class PublisherAppsAdapter extends RecyclerView.Adapter<PublisherAppsAdapter.PublisherViewHolder>
{

	public static class PublisherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		/**
		 * Null when no listener was given; clicks then do nothing.
		 */
		private final WeakReference<OnAppItemSelected> mListener;
		private final TextView mTitle;
		private final ImageView mIcon;
		
		private interface OnAppItemSelected
		{
			void onAppItemSelected(int position);
		}
		
		public PublisherViewHolder(View itemView, OnAppItemSelected listener)
		{
			super(itemView);
			if (listener == null)
			{
				mListener = null;
			}
			else
			{
				mListener = new WeakReference<OnAppItemSelected>(listener);
			}
			mTitle = (TextView)itemView.findViewById(R.id.title);
			mIcon = (ImageView)itemView.findViewById(R.id.image);
			itemView.setOnClickListener(this);
		}

		public ImageView getIcon()
		{
			return mIcon;
		}

		public TextView getTitle()
		{
			return mTitle;
		}

		@Override
		public void onClick(View view)
		{
			if ((mListener != null) && (mListener.get() != null))
			{
				mListener.get().onAppItemSelected(this.getPosition());
			}
		}

	}
	
	public interface OnAppSelectedListener
	{
		void onAppSelected(String appId);
	}

	private final WeakReference<OnAppSelectedListener> mClickListener;
	/**
	 * When true, each new row is raised with an elevation of 8.
	 */
	private final boolean mIsDecorated;
	private List<PublisherApp> mPublisherApps = null;
	/**
	 * One callback shared by every holder this adapter creates.
	 */
	private final PublisherViewHolder.OnAppItemSelected mAppItemSelected = new PublisherViewHolder.OnAppItemSelected()
	{
		@Override
		public void onAppItemSelected(int position)
		{
			if (mClickListener != null && mClickListener.get() != null)
			{
				PublisherApp app = PublisherAppsAdapter.this.getApp(position);
				// The app is null when the position is outside the current list, and then nothing
				// is reported.
				if (app != null)
				{
					mClickListener.get().onAppSelected(app.getAppId());
				}
			}
			
		}
	};
	
	public PublisherAppsAdapter(OnAppSelectedListener clickListener, boolean isDecorated)
	{
		mIsDecorated = isDecorated;
		if (clickListener == null)
		{
			mClickListener = null;
		}
		else
		{
			mClickListener = new WeakReference<PublisherAppsAdapter.OnAppSelectedListener>(clickListener);
		}
	}

	
	/**
	 * Keeps the given list itself and redraws every row; null clears the list.
	 */
	public void setApps(List<PublisherApp> apps)
	{
		mPublisherApps = apps;
		this.notifyDataSetChanged();
	}
	
	@Override
	public PublisherViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		Context context = viewGroup.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.app_row, viewGroup, false);
		// Fonts are replaced on each newly inflated row, before it is wrapped in a holder.
		FontUtils.replaceFonts(context.getAssets(), v, "fonts/Open_Sans/");
		
		if (mIsDecorated)
		{
			ViewCompat.setElevation(v, 8.0f);
		}
		return new PublisherViewHolder(v, mAppItemSelected);
	}

	@Override
	public void onBindViewHolder(PublisherViewHolder viewHolder, int position)
	{
		PublisherApp app = this.getApp(position);
		if (app == null)
		{
			// A position with no app gets the placeholder image and an empty title, so a reused
			// row never shows stale data.
			viewHolder.getIcon().setImageResource(R.drawable.photo_placeholder);
			viewHolder.getTitle().setText("");
		}
		else
		{
			ImageLoader.getInstance().loadImage(viewHolder.getIcon(), app.getIcon(), R.drawable.photo_placeholder);
			viewHolder.getTitle().setText(app.getLabel());
		}
	}


	/**
	 * Returns null for any position outside the list: with two apps, position 2 or -1 gives null.
	 */
	private PublisherApp getApp(int position)
	{
		PublisherApp app = null;
		if (mPublisherApps != null && position >= 0 && position < mPublisherApps.size())
		{
			app = mPublisherApps.get(position);
		}
		
		return app;
	}


	@Override
	public int getItemCount()
	{
		return (mPublisherApps == null) ? 0 : mPublisherApps.size();
	}

}
