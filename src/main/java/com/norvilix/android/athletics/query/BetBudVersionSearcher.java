/*
 * Fetches an app listing page through toServer and scans its div.clDesc change-log entries in
 * order, taking the second space-separated word of the first entry containing "Version". For
 * example "Version 2.1.0 fixes" yields "2.1.0"; with no match or an IOException, "0.0.0" is
 * returned.
 */
package com.norvilix.android.athletics.query;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BetBudVersionSearcher {
	public static String getLatestVersionNumber(){
		String versionNumber = "0.0.0";
		try {
			   Document doc = 
			      Jsoup.connect(BetBudHttpRequestor.toServer("http://www.appbrain.com/app/betbud-track-your-bets/com.norvilix.android")).get();
			   Elements changeLog = doc.select("div.clDesc");
			   for (Element div : changeLog){
				   String divText = div.text();
				   if(divText.contains("Version")){
					   String divValues[] = divText.split(" ");
					   versionNumber = divValues[1];
					   break;
				   }
			   }		   			  			   			   
		} catch (IOException e) {e.printStackTrace();}
		
		return versionNumber;
	}
}
