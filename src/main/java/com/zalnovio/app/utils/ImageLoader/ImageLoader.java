/*
 * Singleton that loads images on two worker threads. loadImage sets the placeholder and tags the
 * view with the URL at once, downloads and decodes on a worker, then on the main looper sets the
 * bitmap only while the view's tag still equals that URL. A later loadImage on a reused view
 * retags it, so the earlier download's result is dropped.
 */
package com.zalnovio.app.utils.ImageLoader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.zalnovio.app.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a placeholder, then the image downloaded from the URL, unless the view has been given
 * another URL meanwhile.
 */
public class ImageLoader
{
	private static final String TAG = "ImageLoader";

	private static final ImageLoader sInstance = new ImageLoader();

	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

	public static ImageLoader getInstance()
	{
		return sInstance;
	}

	public void loadImage(final ImageView view, final String url, int placeholderRes)
	{
		view.setImageResource(placeholderRes);
		view.setTag(url);
		// A null url leaves the placeholder and also voids any pending load, since its URL no
		// longer equals the tag.
		if (url != null)
		{
			mExecutor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						InputStream in = new URL(url).openStream();
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								if (bitmap != null && url.equals(view.getTag()))
								{
									view.setImageBitmap(bitmap);
								}
							}
						});
					}
					catch (Exception e)
					{
						Utils.Log.e(TAG, "unable to load " + url, e);
					}
				}
			});
		}
	}
}
