// Stand-in for the Facebook Android SDK: only the members this app calls.
package com.facebook.android;

/**
 * An error reported by Facebook, handed to Facebook.DialogListener.onFacebookError.
 */
public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
