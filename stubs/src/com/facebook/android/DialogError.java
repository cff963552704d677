// Stand-in for the Facebook Android SDK: only the members this app calls.
package com.facebook.android;

/**
 * A failure of the authorization dialog, handed to Facebook.DialogListener.onError.
 */
public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
