/*
 * Base list activity that supplies the shared options menu, launching other activities by class
 * name, and a Facebook posting flow that callers start with postStatusUsingDialog. That call
 * stores the message fields, lazily creates the Facebook client and async runner, and either
 * restores a stored session or asks the user before authorizing. buildAndShowFacebookDialog then
 * offers an editable comment whose watcher keeps fbUserComment current. "Post to Wall" calls
 * postToFacebook, which sends a text or a link post. UpdateWallListener turns the response into a
 * toast and clears the stored session on an error.
 */
package com.norvilix.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.norvilix.android.athletics.query.BetBudHttpRequestor;
import com.norvilix.android.fb.BaseRequestListener;
import com.norvilix.android.fb.FBSessionStore;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class BetBudListActivity extends ListActivity {
	
	//Facebook posting
	private Facebook facebook = null;
	/**
	 * Created together with facebook on the first postStatusUsingDialog call; both are null until
	 * then.
	 */
	private AsyncFacebookRunner fbAsyncRunner = null;
	/**
	 * Written by UpdateWallListener and read by showToastActual; it keeps its previous value when
	 * a response has neither "id" nor "error".
	 */
	private String fbResponse = ""; // for setting the toast
	/**
	 * For image posts this may hold "name|caption", split on the pipe in
	 * updateFacebookStatusImage.
	 */
	private String fbMessage = null;// the message BetBud creates
	private String fbUserComment = null;// extra the user adds
	private String fbDialogDescription = null; // description on dialog
	private String fbImageURL = null;
	private final String fbId = "YOUR_FACEBOOK_APP_ID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// permitAll lifts StrictMode limits on this thread, so network calls made from the UI
		// thread are not penalised.
		final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown item ids fall through the switch, yet true is still returned, so every selection
		// counts as handled here.
		switch(item.getItemId()){
		case R.id.menu_enter_picks:
			showPickSheet();
			break;
		case R.id.menu_pending_picks:
			showPendingList();
			break;
		case R.id.menu_completed_picks:
			showCompletedList();
			break;
		case R.id.menu_refresh:
			refresh();
			break;
		case R.id.menu_my_stats:
			showStats();
			break;
		case R.id.menu_settings:
			showSettings();
			break;
		}
	    return true;
	}
	
	private void showSettings(){
		Intent myIntent = new Intent();
		// The target is named by package and class strings, so renaming that activity class
		// requires changing this string too.
		myIntent.setClassName("com.norvilix.android", "com.norvilix.android.BetBudSettingsActivity");
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(myIntent);
	}
	
	private void showPickSheet(){
		Intent myIntent = new Intent();
		myIntent.setClassName("com.norvilix.android", "com.norvilix.android.PickSheet");
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(myIntent);
	}
	
	private void showStats(){
		Intent myIntent = new Intent();
		myIntent.setClassName("com.norvilix.android", "com.norvilix.android.StatSheet");
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(myIntent);
	}
	
	/**
	 * The same PickList activity is started for pending and completed lists; the listType field on
	 * the application object is the only difference, so it is set before the start.
	 */
	private void showPendingList(){
		// 0 = pending picks
		((BetBudApplication)getApplication()).listType = BetBudApplication.TYPE_PENDING;
		showPickListing();
	}
	
	private void showCompletedList(){
		// 1 = completed picks
		((BetBudApplication)getApplication()).listType = BetBudApplication.TYPE_COMPLETED;
		showPickListing();
	}
	
	private void showPickListing(){
		Intent myIntent = new Intent();
		myIntent.setClassName("com.norvilix.android", "com.norvilix.android.PickList");
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(myIntent);
	}
		
	/**
	 * Empty here; being protected, subclasses may override it to handle the refresh menu item.
	 */
	protected void refresh() {
		
	}
	
	
	/**
	 * Only a completed authorization saves the session and opens the post dialog; errors and
	 * cancel close the flow silently.
	 */
	private void fbAuthAndShowDialog(){
		facebook.authorize(this, new String[] {"publish_stream", "offline_access"}, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				saveFB();
				buildAndShowFacebookDialog();
			}

			public void onFacebookError(FacebookError error) {
			}

			public void onError(DialogError e) {
			}

			public void onCancel() {
			}
		});
	}

	private void saveFB() {
		FBSessionStore.save(facebook, BetBudListActivity.this);
	}
	
	/**
	 * Results carrying the authorize request code are handed back to the Facebook client to finish
	 * login; other codes are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			// request code used by the Facebook authorize activity
			case 32665:
				facebook.authorizeCallback(requestCode, resultCode, data);
				break;
		}
	}
	
	/**
	 * A non-null fbImageURL, set by the five-argument overload, selects the link post.
	 */
	private void postToFacebook(){
		if(fbImageURL == null){
			updateFacebookStatus();
		} else {
			updateFacebookStatusImage();
		}
	}
	
    private void updateFacebookStatus() {
		String accessToken = FBSessionStore.getToken(BetBudListActivity.this);

		Bundle bundle = new Bundle(); 
		// Example: comment "Go" and message "M" post the text "Go", a newline, then "M".
		bundle.putString("message", fbUserComment+"\n"+fbMessage);
		bundle.putString("access_token", accessToken); 

		fbAsyncRunner.request("me/feed", bundle, "POST", new UpdateWallListener(), null);
		// The bundle already holds the values, so the fields can be cleared right after the
		// request is queued.
		fbMessage = null;
		fbUserComment = null;
		fbImageURL = null;
	}
    
    private void updateFacebookStatusImage() {
		final String accessToken = FBSessionStore.getToken(BetBudListActivity.this);

		final Bundle bundle = new Bundle();
		bundle.putString("message", fbUserComment);

		// Example: "Game A|Line B" gives name "Game A" and caption "Line B". With no pipe only the
		// name is set. "a|b|c" splits into three parts, so only the name is set and no caption.
		String[] parts = fbMessage.split("\\|");
		bundle.putString("name", parts[0]); 
		if(parts.length==2){
			bundle.putString("caption", parts[1]);
		}
		bundle.putString("description", "BetBud");
		final String imageURL = fbImageURL;
		// The link is shortened off the UI thread, and the post is sent from there once it is.
		new Thread() {
			public void run() {
				try {
					// If shortening fails, the post still goes out, just without a "link" entry.
					String tiny = BetBudHttpRequestor.getTinyUrl(imageURL);
					bundle.putString("link", tiny);
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}
				bundle.putString("access_token", accessToken); 
				

				fbAsyncRunner.request("me/feed", bundle, "POST", new UpdateWallListener(), null);
			}
		}.start();
		// Cleared at once on the calling thread; the worker uses its own captured copies of the
		// URL, token and bundle.
		fbMessage = null;
		fbUserComment = null;
		fbImageURL = null;
	}

    private void resetStore() {
    	//clear the store to let them reauth
    	FBSessionStore.clear(BetBudListActivity.this);
    }
    
	private void showToast(){
		// Facebook runner callbacks arrive off the main thread, and a Toast must be shown from the
		// UI thread, hence runOnUiThread.
		runOnUiThread(new Runnable() {
		    public void run() {
		         showToastActual();
		    }
		});
	}
	
	private void showToastActual(){
		Toast.makeText(BetBudListActivity.this, fbResponse, Toast.LENGTH_LONG).show();
	}

    /**
     * Callers use this overload for a link post; the image URL is kept until postToFacebook reads
     * it.
     */
    public void postStatusUsingDialog(String authMessage, String dialogDescription, String defaultUserComment, String messageContent, String imageURL){
		//if has picture
    	
		postStatusUsingDialog(authMessage, dialogDescription, defaultUserComment, messageContent);
		// Set after the call, which clears it; the post itself waits for the dialogs.
		fbImageURL = imageURL;
	}
	
	public void postStatusUsingDialog(String authMessage, String dialogDescription, String defaultUserComment, String messageContent){
		
		// Reset so a text-only call does not reuse an image URL left from an earlier call.
		fbImageURL = null;
		fbMessage = messageContent;
		fbUserComment = defaultUserComment;
		fbDialogDescription = dialogDescription;
		if (facebook == null) {
			facebook = new Facebook(fbId);
			fbAsyncRunner = new AsyncFacebookRunner(facebook);
		}
		String token = FBSessionStore.getToken(this);
		// restore is tried only when a token is stored; if there is no token or restore fails, the
		// user is asked before authorization starts.
		if (token == null || !FBSessionStore.restore(facebook, this)) {
			AlertDialog alert = new AlertDialog.Builder(this).create();  
			alert.setTitle("BetBud Authorization");
			alert.setMessage(authMessage);
			alert.setIcon(R.drawable.facebook_normal_32x32);
			alert.setButton("Continue",  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					fbAuthAndShowDialog();
			}});  
			alert.setButton2("No Thanks",  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}});  
			alert.show();
		} else {
			buildAndShowFacebookDialog();
		}
		
	}
	
	private void buildAndShowFacebookDialog(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.post_to_facebook, (ViewGroup) findViewById(R.id.post_to_facebook_root));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		AlertDialog d = builder.create();
		d.setTitle("Post to Facebook");
		d.setIcon(R.drawable.facebook_normal_32x32);
		
		TextView message = (TextView) layout.findViewById(R.id.post_to_facebook_dialog_message);
		message.setText(fbDialogDescription);
		
		EditText userDescription = (EditText)layout.findViewById(R.id.post_to_facebook_message_description);
		// Example: a 100-character fbMessage leaves 319 characters for the user's comment.
		int maxLength = 419-fbMessage.length();
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		userDescription.setFilters(FilterArray);
		// The filter and watcher are attached before setText, so the default comment is cut to
		// maxLength and also copied into fbUserComment.
		userDescription.addTextChangedListener(new FBMessageTextWatcher());
		userDescription.setText(fbUserComment);
		
		d.setButton("Post to Wall",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				postToFacebook();
		}});  
		d.setButton2("No Thanks",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}});  
		d.show();
		
	}
	
	private void setUserDescription(final String text){
		fbUserComment = text;
	}
	
	public class FBMessageTextWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {
			setUserDescription(s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
	}

	/**
	 * An "id" in the response means success. An "error" takes its message and clears the stored
	 * session so the next attempt reauthorizes. Unparsable responses show no toast.
	 */
	public class UpdateWallListener extends BaseRequestListener {
		public void onComplete(final String response, final Object state) {
			try {
	    		JSONObject ob = new JSONObject(response);
	    		if(ob.has("id")){
	    			fbResponse = "Successfully posted to your facebook wall";
	    		} else if(ob.has("error")){
	    			String message = ob.getJSONObject("error").getString("message");
	    			fbResponse = message+" Try again, authorization cache cleared.";
		    		resetStore();
	    		}
	    		showToast();
	    	} catch (JSONException e) {}
	    }
		
	}

}
