/*
 * Static helpers send JSON bodies to one tracking path by POST, PUT or DELETE, log in to an
 * account service, shorten text and URLs, and fetch page text or images. Every outgoing address
 * first passes through toServer, so one system property can redirect all of these calls. Each
 * HTTP-client method builds its own DefaultHttpClient, so calls share no connection state. post,
 * put and delete return nothing and report no failure to the caller. getStringFromUrl reads a GET
 * response opened by getInputStreamFromUrl, which is the only path that sets timeouts.
 */
package com.norvilix.android.athletics.query;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BetBudHttpRequestor {
	/**
	 * Used by post, put and delete alike; the three differ only in the HTTP method.
	 */
	private static final String trackURL = "http://203.0.113.10:8080/BetBudAdviceService/post/pick";
	/**
	 * With the system property betbud.server set (for example http://127.0.0.1:8080), the scheme,
	 * host and port of an outside address are swapped for it; path and query stay.
	 */
	public static String toServer(String url){
		String server = System.getProperty("betbud.server");
		if(server == null || server.length() == 0)
			return url;
		int hostStart = url.indexOf("://") + 3;
		int pathStart = url.indexOf('/', hostStart);
		// When no '/' follows the host, pathStart is -1 and the server value alone is returned.
		return server + (pathStart < 0 ? "" : url.substring(pathStart));
	}
	public static void post(String stuff){
		try {			
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httpost = new HttpPost(toServer(trackURL));
			StringEntity se = new StringEntity(stuff);
			httpost.setEntity(se);
			httpost.setHeader("Accept", "application/json");
			httpost.setHeader("Content-type", "application/json");
			// BasicResponseHandler throws for status codes of 300 and above, so a rejected request
			// ends in the catch just like a network error.
			ResponseHandler responseHandler = new BasicResponseHandler();
			httpclient.execute(httpost, responseHandler);			
		} catch (Exception e){}	
	}
	public static void put(String stuff){
		try {			
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPut httput= new HttpPut(toServer(trackURL));
			StringEntity se = new StringEntity(stuff);
			httput.setEntity(se);
			httput.setHeader("Accept", "application/json");
			httput.setHeader("Content-type", "application/json");
			ResponseHandler responseHandler = new BasicResponseHandler();
			httpclient.execute(httput, responseHandler);			
		} catch (Exception e){}	
	}
	public static void delete(String stuff){
		try {			
			DefaultHttpClient httpclient = new DefaultHttpClient();
			// HttpDeleteWithBody accepts an entity, letting DELETE carry the same JSON body as
			// post and put.
			HttpDeleteWithBody httpdelete= new HttpDeleteWithBody(toServer(trackURL));
			StringEntity se = new StringEntity(stuff);
			httpdelete.setEntity(se);
			httpdelete.setHeader("Accept", "application/json");
			httpdelete.setHeader("Content-type", "application/json");
			ResponseHandler responseHandler = new BasicResponseHandler();
			httpclient.execute(httpdelete, responseHandler);			
		} catch (Exception e){}	
	}
	/**
	 * Returns {authToken, captchaToken, captchaUrl}; each slot stays null when no matching line
	 * arrives or an IOException occurs. A null slot 0 with filled slots 1 and 2 is a captcha
	 * challenge whose token and answer can come back as loginToken and loginCaptcha.
	 */
	public static String[] getAuthToken(
	        String userName,
	        String userPass,
	        String service,
	        String loginToken,
	        String loginCaptcha) {
    	HttpClient client = new DefaultHttpClient();
	    String getAuthUrl = "https://www.google.com/accounts/ClientLogin";
	    String authToken = null;
	    String captchaToken = null;
	    String captchaUrl = null;

	    HttpPost post = new HttpPost(toServer(getAuthUrl));
	    try {

	        final List<NameValuePair> nameValuePairs =
	                new ArrayList<NameValuePair>(1);

	        nameValuePairs.add(new BasicNameValuePair("Email", userName));
	        nameValuePairs.add(new BasicNameValuePair("Passwd", userPass));
	        nameValuePairs.add(new BasicNameValuePair("accountType",
	                "GOOGLE"));
	        nameValuePairs.add(new BasicNameValuePair("source", "ExampleVendor-App-v5"));
	        nameValuePairs.add(new BasicNameValuePair("service",
	                service));

	        //captcha token and answer from a previous failed login attempt
	        if (loginToken != null) {
	            nameValuePairs.add(new BasicNameValuePair("logintoken",
	                    loginToken));
	            nameValuePairs.add(new BasicNameValuePair("logincaptcha",
	                    loginCaptcha));
	        }

	        post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

	        final HttpResponse resp = client.execute(post);
	        final BufferedReader rd = new BufferedReader(new InputStreamReader(resp.
	                getEntity().getContent()));

	        String line = "";
	        while ((line = rd.readLine()) != null) {
	            // Substring offsets equal the prefix lengths ("Auth=" is 5, "CaptchaToken=" 13,
	            // "CaptchaUrl=" 11), keeping only the value after '='; a repeated key keeps its
	            // last value.
	            if (line.startsWith("Auth=")){
	                authToken = line.substring(5);
	            } else if (line.startsWith("CaptchaToken=")){
	            	captchaToken = line.substring(13);
	            } else if (line.startsWith("CaptchaUrl=")) {
	            	captchaUrl = line.substring(11);
	            }
	                
	        }
	    } catch (IOException e) {
	    	
	    }
	    return new String[]{authToken,captchaToken,captchaUrl};
	}
	/**
	 * Sends message as the form field shorttext and returns the whole response body; status codes
	 * of 300 and above throw instead.
	 */
	public static String getShortTextURL(String message) throws ClientProtocolException, IOException{
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httpost = new HttpPost(toServer("http://shortText.com/api.aspx"));
		
		final List<NameValuePair> nameValuePairs =
	            new ArrayList<NameValuePair>(1);

	    nameValuePairs.add(new BasicNameValuePair("shorttext", message));
	    httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    ResponseHandler responseHandler = new BasicResponseHandler();
	    return (String) httpclient.execute(httpost, responseHandler);
	}
	public static String getTinyUrl(String fullUrl) throws ClientProtocolException, IOException{
	   // fullUrl is URL-encoded so its own ?, & and = stay inside the longUrl parameter.
	   String bitlyURLRequest = "http://api.bitly.com/v3/shorten?login=BITLY_LOGIN&apiKey=BITLY_API_KEY&format=txt&longUrl="+URLEncoder.encode(fullUrl);
	   return getStringFromUrl(bitlyURLRequest);
	}
	public static String getStringFromUrl(String url) throws ClientProtocolException, IOException{
		BufferedReader br = new BufferedReader(new InputStreamReader(getInputStreamFromUrl(url)));
	    // Lines are appended with no separator, so a body "a\nb" comes back as "ab"; a read error
	    // partway returns what was read so far.
	    StringBuffer sb = new StringBuffer();
	    String line;
	    try {
	    	while ((line = br.readLine()) != null) {
		        sb.append(line);
		    }
	    } catch (IOException e) {e.printStackTrace();}
	    return sb.toString();
	}
	public static Bitmap DownloadImage(String URL) {
	    Bitmap bitmap = null;
	    try {
	    	BitmapFactory.Options bmOptions;
		    bmOptions = new BitmapFactory.Options();
		    bmOptions.inSampleSize = 1;
	        // Any failure, including a bad URL, a network error or undecodable data, leaves bitmap
	        // null as the result.
	        InputStream in = (InputStream) new java.net.URL(toServer(URL)).getContent();
	        bitmap = BitmapFactory.decodeStream(in,null,bmOptions);
	    } catch (Exception e) {
	    }
	    return bitmap;
	}
	private static InputStream getInputStreamFromUrl(String url) throws ClientProtocolException, IOException{
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 4000;
		// Connecting may take up to 4000 ms and each wait for data up to 12000 ms before an
		// exception reaches the caller.
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket =12000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		
		HttpGet get = new HttpGet(toServer(url));
        HttpResponse response = httpClient.execute(get);
        return response.getEntity().getContent();
	}
}
