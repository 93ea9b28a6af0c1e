/*
 * Runs one GET off the main thread and reports the outcome back on it. doInBackground returns the
 * status or -1, and onPostExecute, on the main thread, turns a failure into a listener call. No
 * part of the response body is read.
 */
package com.belmetix.mobile.webview.utilities;

import android.os.AsyncTask;
import android.util.Log;

import com.belmetix.mobile.webview.listener.IPflexAdListener;
import com.belmetix.mobile.webview.listener.PflexAdErrorCode;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends one GET request in the background. Executed with {url, follow redirects (Boolean),
 * headers (Map of name to value)}; the result is the HTTP status code, or -1 when the request
 * could not be made.
 */
public class HttpAsyncTask extends AsyncTask<Object, Void, Integer> {

	private final IPflexAdListener listener;

	/**
	 * @param listener told onFailedToReceiveAd(INTERNAL_ERROR) when the request fails; may be null
	 */
	public HttpAsyncTask(IPflexAdListener listener) {
		this.listener = listener;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Integer doInBackground(Object... params) {
		HttpURLConnection connection = null;
		try {
			// Parameters are cast by position, so the order url, follow-redirects flag, header map
			// must hold.
			connection = (HttpURLConnection) new URL((String) params[0]).openConnection();
			connection.setRequestMethod("GET");
			connection.setInstanceFollowRedirects((Boolean) params[1]);
			Map<String, String> headers = (Map<String, String>) params[2];
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			int status = connection.getResponseCode();
			// Error statuses carry their body on the error stream, which may be null; either
			// stream is closed unread so the connection is released.
			InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (body != null) {
				body.close();
			}
			return status;
		} catch (IOException e) {
			Log.e("Belmetix SDK", "Request failed: " + params[0], e);
			return -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Integer status) {
		// Example: 404 or -1 tells the listener INTERNAL_ERROR; 302 with redirects off counts as
		// success.
		if ((status < 0 || status >= 400) && listener != null) {
			listener.onFailedToReceiveAd(PflexAdErrorCode.INTERNAL_ERROR);
		}
	}
}
