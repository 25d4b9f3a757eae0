/*
 * Returns constant strings: the speech-to-text and OAuth token endpoint URLs, a service name, and
 * a client id and secret, with no state or computation.
 */
package com.welravo.instavoice.service;

public class SpeechApiConfig {
	public static String getSpeechUrl() {
		return "https://api.att.com/speech/v3/speechToText";
	}

	public static String getTokenUrl() {
		return "https://api.att.com/oauth/v4/token";
	}

	public static String getServiceName() {
		return "SPEECH";
	}

	public static String getClientKey() {
		//AT&T Speech API
		return "YOUR_CLIENT_ID";
	}

	public static String getClientSecret() {
		//AT&T Speech API
		return "YOUR_CLIENT_SECRET";
	}
}
