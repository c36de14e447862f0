/*
 * Stand-in for the platform's backend, which can't be had here (stubs/): a small HTTP server on
 * this machine that serves the service map and does the work of the three services that ReVu
 * calls, from the users, Facebook tokens and publishers' apps in stubs/backend/data.json. It
 * serves the app icons from stubs/backend/icons/.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer
{
	private static final File DIRECTORY = new File("stubs/backend");

	private final JSONObject mData;
	private final String mBase;
	private final HttpServer mServer;

	public BackendServer(int port) throws IOException, JSONException
	{
		mData = new JSONObject(new String(Files.readAllBytes(new File(DIRECTORY, "data.json").toPath()), StandardCharsets.UTF_8));
		mBase = "http://localhost:" + port;
		mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		mServer.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				try
				{
					BackendServer.this.answer(exchange);
				}
				catch (JSONException e)
				{
					BackendServer.this.sendError(exchange, 400, e.getMessage());
				}
			}
		});
		mServer.start();
	}

	public void stop()
	{
		mServer.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException, JSONException
	{
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		Map<String, String> query = BackendServer.parseQuery(exchange.getRequestURI().getRawQuery());
		if (path.startsWith("/icons/"))
		{
			File icon = new File(DIRECTORY, path.substring(1));
			if (icon.isFile())
			{
				this.send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
			}
			else
			{
				this.sendError(exchange, 404, "no icon " + path);
			}
		}
		else if (path.equals("/servicemap") && method.equals("GET"))
		{
			JSONObject map = new JSONObject();
			map.put("AUTH_REVU_LOGIN_PUT", this.entry("/login", "PUT"));
			map.put("AUTH_REVU_TOKEN_LOGIN_POST", this.entry("/token-login", "POST"));
			map.put("AMS_PUBLISHER_APPS_GET", this.entry("/apps", "GET"));
			this.sendJson(exchange, 200, map);
		}
		else if (path.equals("/login") && method.equals("PUT"))
		{
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String password = new JSONObject(body).optString("password");
			this.sendPublisher(exchange, this.find("users", "email", query.get("userName"), "password", password));
		}
		else if (path.equals("/token-login") && method.equals("POST"))
		{
			JSONObject token = null;
			if ("facebook".equals(query.get("provider")))
			{
				token = this.find("facebookTokens", "token", query.get("token"), null, null);
			}
			this.sendPublisher(exchange, token);
		}
		else if (path.equals("/apps") && method.equals("GET"))
		{
			JSONArray apps = mData.getJSONObject("publishers").optJSONArray(String.valueOf(query.get("publisherId")));
			if (apps == null)
			{
				this.sendError(exchange, 404, "unknown publisher");
			}
			else
			{
				JSONArray items = new JSONArray();
				for (int i = 0; i < apps.length(); ++i)
				{
					JSONObject app = new JSONObject(apps.getJSONObject(i).toString());
					app.put("icon", mBase + "/icons/" + app.getString("icon"));
					items.put(app);
				}
				this.sendJson(exchange, 200, new JSONObject().put("data", new JSONObject().put("items", items)));
			}
		}
		else
		{
			this.sendError(exchange, 404, "no service " + method + " " + path);
		}
	}

	private JSONObject entry(String path, String method) throws JSONException
	{
		return new JSONObject().put("url", mBase + path).put("method", method);
	}

	/**
	 * The record of the list whose key field equals value and, when
	 * checkKey is given, whose checkKey field equals checkValue; null when there is none.
	 */
	private JSONObject find(String list, String key, String value, String checkKey, String checkValue) throws JSONException
	{
		JSONArray records = mData.getJSONArray(list);
		for (int i = 0; i < records.length(); ++i)
		{
			JSONObject record = records.getJSONObject(i);
			if (record.getString(key).equals(value)
					&& (checkKey == null || record.getString(checkKey).equals(checkValue)))
			{
				return record;
			}
		}
		return null;
	}

	private void sendPublisher(HttpExchange exchange, JSONObject record) throws IOException, JSONException
	{
		if (record == null)
		{
			this.sendError(exchange, 401, "sign-in refused");
		}
		else
		{
			JSONObject data = new JSONObject().put("userId", record.getString("publisherId"));
			this.sendJson(exchange, 200, new JSONObject().put("data", data));
		}
	}

	private void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException
	{
		this.send(exchange, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private void sendError(HttpExchange exchange, int status, String message) throws IOException
	{
		this.send(exchange, status, "application/json", ("{\"error\":" + JSONObject.quote(message) + "}").getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> parseQuery(String rawQuery)
	{
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null)
		{
			for (String pair : rawQuery.split("&"))
			{
				int equals = pair.indexOf('=');
				if (equals > 0)
				{
					query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}
}
