/*
 * Gives Graph API request listeners one shared handling of three transport failures: each is
 * logged with its message and stack trace under a single tag, the request state is ignored, and
 * the other RequestListener callbacks are left to subclasses.
 */
package com.norvilix.android.fb;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Base for Graph API request listeners: subclasses write onComplete, and the failures are only
 * logged.
 */
public abstract class BaseRequestListener implements RequestListener {
	private static final String TAG = "BetBudFacebook";

	public void onIOException(IOException e, Object state) {
		Log.e(TAG, "Facebook request failed: " + e.getMessage(), e);
	}

	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Log.e(TAG, "Facebook resource not found: " + e.getMessage(), e);
	}

	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.e(TAG, "Invalid Facebook URL: " + e.getMessage(), e);
	}
}
