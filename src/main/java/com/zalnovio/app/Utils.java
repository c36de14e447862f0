package com.zalnovio.app;

public final class Utils
{
	public static final class Strings
	{
		/**
		 * True for null, empty and white space only.
		 */
		public static boolean isBlankString(String value)
		{
			return value == null || value.trim().length() == 0;
		}
	}

	public static final class Log
	{
		public static void e(String tag, String message, Throwable throwable)
		{
			android.util.Log.e(tag, message, throwable);
		}
	}
}
