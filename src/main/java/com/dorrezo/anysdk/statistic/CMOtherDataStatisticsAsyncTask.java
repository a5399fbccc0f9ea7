/*
 * Sends one report map as a URL-encoded form POST in the background and returns the outcome to the
 * handler on the main thread. doInBackground builds the body, sends it and turns any I/O failure
 * into false. onPostExecute, which AsyncTask runs after it, wraps that Boolean in message 1.
 */
package com.dorrezo.anysdk.statistic;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs one report, form-encoded, in the background. The handler then gets message 1 with true
 * when the server answered 200, else false.
 */
public class CMOtherDataStatisticsAsyncTask extends AsyncTask<HashMap<String, String>, Void, Boolean> {
	private final String url;
	protected final Handler handler;

	public CMOtherDataStatisticsAsyncTask(String url, Handler handler) {
		this.url = url;
		this.handler = handler;
	}

	@Override
	protected Boolean doInBackground(HashMap<String, String>... params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			// Only the first map given to execute is sent. Each key and value is UTF-8
			// form-encoded and a null value becomes empty, so {a=1, b=null} gives a=1&b=, in
			// HashMap order.
			for (Map.Entry<String, String> entry : params[0].entrySet()) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	@Override
	protected void onPostExecute(Boolean accepted) {
		handler.obtainMessage(1, accepted).sendToTarget();
	}
}
