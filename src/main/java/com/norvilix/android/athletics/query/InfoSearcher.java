/*
 * Fetches the encrypted advice text for one event id through BetBudHttpRequestor, decrypts it with
 * StringEncrypter under the class key, and returns the plain string.
 */
package com.norvilix.android.athletics.query;

import com.norvilix.android.encryption.StringEncrypter;

public class InfoSearcher {
	private static final String host = "http://203.0.113.10:8080/BetBudAdviceService/event/";
	private static final String key = "ENCRYPTION_KEY_PLACEHOLDER";
	private String eventId=null;
	public InfoSearcher(String eventId){
		this.eventId = eventId;
	}
	public String getEventInfo()throws Exception{
		String encryptedData = BetBudHttpRequestor.getStringFromUrl(host+eventId);
		StringEncrypter se = new StringEncrypter(key);
		return se.decrypt(encryptedData);
	}
}
