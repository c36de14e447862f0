package com.zalnovio.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the platform's app player, which is not part of ReVu: it only shows the appId it
 * was opened with.
 */
public class ConduitFragAct extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView appId = new TextView(this);
		appId.setText(this.getIntent().getStringExtra("appId"));
		this.setContentView(appId);
	}
}
