// Stand-in for the Facebook Android SDK: only the members this app calls. Requests go to the
// Graph API address as rewritten by BetBudHttpRequestor.toServer (system property betbud.server).
package com.facebook.android;

import android.os.Bundle;

import com.norvilix.android.athletics.query.BetBudHttpRequestor;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Runs Graph API requests for a Facebook session on a background thread.
 */
public class AsyncFacebookRunner {
	private static final String GRAPH_BASE_URL = "https://graph.facebook.com/";
	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	/**
	 * Sends parameters, plus the session's access_token when parameters has none, to graphPath:
	 * as a form body for "POST", otherwise as the query string. On a new thread, the answer text
	 * goes to listener.onComplete, also for an HTTP error status that comes with a body (the
	 * Graph API error JSON). A 404 without a body goes to onFileNotFoundException, a bad address
	 * to onMalformedURLException and any other failure to onIOException. state is handed back
	 * untouched.
	 */
	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(send(graphPath, parameters, httpMethod), state);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, state);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, state);
				} catch (IOException e) {
					listener.onIOException(e, state);
				}
			}
		}.start();
	}

	private String send(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		StringBuilder form = new StringBuilder();
		Bundle params = parameters == null ? new Bundle() : parameters;
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value != null) {
				appendParam(form, key, value.toString());
			}
		}
		if (params.get("access_token") == null && fb.getAccessToken() != null) {
			appendParam(form, "access_token", fb.getAccessToken());
		}

		boolean post = "POST".equalsIgnoreCase(httpMethod);
		String url = BetBudHttpRequestor.toServer(GRAPH_BASE_URL + graphPath);
		if (!post && form.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + form;
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(post ? "POST" : httpMethod);
			if (post) {
				byte[] body = form.toString().getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}

			int status = conn.getResponseCode();
			if (status < 400) {
				return read(conn.getInputStream());
			}
			InputStream error = conn.getErrorStream();
			String text = error == null ? "" : read(error);
			if (text.length() > 0) {
				return text;
			}
			if (status == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new FileNotFoundException(url);
			}
			throw new IOException("HTTP " + status + " from " + url);
		} finally {
			conn.disconnect();
		}
	}

	private static void appendParam(StringBuilder form, String key, String value) throws IOException {
		if (form.length() > 0) {
			form.append('&');
		}
		form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Callbacks of request, called on the request's thread.
	 */
	public static interface RequestListener {
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);
	}
}
