/*
 * Holds one app from the apps list reply: its environment number, id, label and icon. All fields
 * are fixed at construction, and the constructor takes the label before the icon.
 */
package com.zalnovio.revu;

class PublisherApp
{
	private final String mAppId;
	private final int mEnvironment;
	private final String mIcon;
	private final String mLabel;
	
	public PublisherApp(int environment, String id, String label, String icon)
	{
		mEnvironment = environment;
		mAppId = id;
		mLabel = label;
		mIcon = icon;
	}

	public String getAppId()
	{
		return mAppId;
	}

	public int getEnvironment()
	{
		return mEnvironment;
	}

	public String getIcon()
	{
		return mIcon;
	}

	public String getLabel()
	{
		return mLabel;
	}
	
}
