/*
 * Runs each request on a shared cached thread pool. execute opens an HttpURLConnection, sets the
 * method and headers, writes the optional entity as the body, throws for any status outside 200 to
 * 299, and parses the whole response as UTF-8 JSON. send catches any exception from execute, keeps
 * its message, and posts one Runnable to the main looper that calls success with the parsed object
 * or fail with the message.
 */
package com.zalnovio.app.core.services;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Sends one HTTP request off the main thread; a 2xx JSON answer goes to success, anything else to
 * fail, both on the main thread.
 */
final class HttpRequest
{
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	static void send(final String method, final String url, final HttpEntity body, final Map<String, String> headers,
			final CallBack<JSONObject> callBack)
	{
		sExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject result = null;
				String error = null;
				try
				{
					result = HttpRequest.execute(method, url, body, headers);
				}
				catch (Exception e)
				{
					// String.valueOf turns a null message into the text "null", so fail never gets
					// a null argument from this path.
					error = String.valueOf(e.getMessage());
				}
				// Copied into finals so that the main-thread Runnable can capture them.
				final JSONObject answer = result;
				final String errorMsg = error;
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						if (answer != null)
						{
							callBack.success(answer);
						}
						else
						{
							callBack.fail(errorMsg);
						}
					}
				});
			}
		});
	}

	private static JSONObject execute(String method, String url, HttpEntity body, Map<String, String> headers) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		try
		{
			connection.setRequestMethod(method);
			if (headers != null)
			{
				for (Map.Entry<String, String> header : headers.entrySet())
				{
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (body != null)
			{
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				body.writeTo(out);
				out.close();
			}
			int status = connection.getResponseCode();
			// Integer division groups statuses by hundreds: 204 / 100 is 2 and passes, while 304 /
			// 100 is 3 and throws.
			if (status / 100 != 2)
			{
				throw new Exception(method + " " + url + ": HTTP " + status);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int count = in.read(buffer); count != -1; count = in.read(buffer))
			{
				content.write(buffer, 0, count);
			}
			in.close();
			return new JSONObject(content.toString("UTF-8"));
		}
		finally
		{
			connection.disconnect();
		}
	}
}
