package com.zalnovio.app.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class FontUtils
{
	private static final String REGULAR_FONT = "OpenSans-Regular.ttf";

	/**
	 * Sets the font found in fontFolder of the assets on view and on every TextView below it,
	 * keeping each one's style.
	 */
	public static void replaceFonts(AssetManager assets, View view, String fontFolder)
	{
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup)view;
			for (int i = 0; i < group.getChildCount(); ++i)
			{
				FontUtils.replaceFonts(assets, group.getChildAt(i), fontFolder);
			}
		}
		else if (view instanceof TextView)
		{
			TextView textView = (TextView)view;
			Typeface current = textView.getTypeface();
			int style = (current == null) ? Typeface.NORMAL : current.getStyle();
			textView.setTypeface(Typeface.createFromAsset(assets, fontFolder + REGULAR_FONT), style);
		}
	}
}
