// Stand-in for the Facebook Android SDK: only the members this app calls. There is no login
// dialog; authorize hands out a generated session token at once.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Holds the application id and the session: the access token and its expiry in epoch millis,
 * where 0 means the token never expires.
 */
public class Facebook {
	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Generates a session token, sets it as the access token and hands it to listener.onComplete
	 * on the calling thread, in the values "access_token" and "expires_in" (seconds, "0" for
	 * never). With "offline_access" among the permissions the token never expires; otherwise it
	 * lasts an hour.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		boolean offline = false;
		if (permissions != null) {
			for (String permission : permissions) {
				if ("offline_access".equals(permission)) {
					offline = true;
				}
			}
		}
		long expiresIn = offline ? 0 : 3600;
		setAccessToken(appId + "|" + UUID.randomUUID().toString().replace("-", ""));
		setAccessExpires(expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000);

		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", Long.toString(expiresIn));
		listener.onComplete(values);
	}

	/**
	 * authorize finishes without starting an activity, so there is no result to handle.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/**
	 * True with a token that has no expiry or has not yet expired.
	 */
	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Callbacks of authorize.
	 */
	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
