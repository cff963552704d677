package com.norvilix.android.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook session (access token and expiry in epoch millis, 0 for never) in the app's
 * SharedPreferences, so a post does not need a new authorization while the token is valid.
 */
public class FBSessionStore {
	private static final String PREFS_NAME = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";

	/**
	 * Stores the token and expiry of facebook's current session.
	 */
	public static boolean save(Facebook facebook, Context context) {
		SharedPreferences.Editor editor = prefs(context).edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		return editor.commit();
	}

	/**
	 * Puts the stored token and expiry into facebook. Returns whether that session is valid.
	 */
	public static boolean restore(Facebook facebook, Context context) {
		SharedPreferences prefs = prefs(context);
		facebook.setAccessToken(prefs.getString(TOKEN, null));
		facebook.setAccessExpires(prefs.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}

	/**
	 * The stored token, or null when none is stored.
	 */
	public static String getToken(Context context) {
		return prefs(context).getString(TOKEN, null);
	}

	public static void clear(Context context) {
		SharedPreferences.Editor editor = prefs(context).edit();
		editor.clear();
		editor.commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
