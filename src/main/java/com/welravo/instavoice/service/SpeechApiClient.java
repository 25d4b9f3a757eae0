/*
 * Talks to an HTTPS speech-to-text service. requestAccessToken gets a bearer token with an OAuth
 * client-credentials POST, and transcribe streams a WAV file to the recognizer with a token passed
 * in and keeps the top recognition result, so the token must be fetched before transcribing.
 * Errors are reported through return values rather than exceptions: transcribe fills a
 * SpeechResponse whose languageCode field carries a status string, and requestAccessToken returns
 * either the token or the cachedToken fallback.
 */
package com.welravo.instavoice.service;

import com.welravo.instavoice.beans.SpeechResponse;
import com.welravo.instavoice.contacts.Engine;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechApiClient {

	/**
	 * Returned by requestAccessToken whenever the request does not produce a token from a 200
	 * response.
	 */
	private static String cachedToken = null;


	/**
	 * Status values in languageCode: "conn_sucess", with transcript set, on HTTP 200 with
	 * parseable JSON; "conn_failure" on any other status, a malformed or non-HTTPS URL, or any
	 * IOException; "blank_data" when the JSON lacks the expected fields or NBest is empty.
	 */
	public static SpeechResponse transcribe(String url, String filePath, String authToken) {
		String accessToken = authToken;

		HttpsURLConnection connection = null;
		BufferedInputStream bigInputFile = null;
		SpeechResponse response = new SpeechResponse();
		try {
			File f = new File(filePath);
			// An unreadable file is only logged here; the FileInputStream constructor below then
			// throws FileNotFoundException, an IOException, so the call ends with "conn_failure".
			if (!f.canRead()) {
				if (Engine.debugLog)
					Engine.getInstance().getLogger().error("ParseStarter FATAL no read access");
			}
			bigInputFile = new BufferedInputStream(new FileInputStream(
					f));

			URLConnection conn = new URL(url).openConnection();
			// Throwing IOException here keeps non-HTTPS URLs away from the cast below and reports
			// them as "conn_failure".
			if (!(conn instanceof HttpsURLConnection)) {
				throw new IOException("URL is not an Https URL");
			}
			connection = (HttpsURLConnection) conn;
			connection.setAllowUserInteraction(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
				// A chunk length of 0 selects the default chunk size, so the upload streams
				// without buffering the whole file in memory.
				connection.setChunkedStreamingMode(0);

			int timeout = 30000;
			connection.setConnectTimeout(timeout);
			// Reading may wait up to 180 seconds, six times the 30-second connect limit.
			connection.setReadTimeout(180000);
			connection.setRequestProperty("Authorization", "Bearer " + accessToken);
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-length", String.valueOf(f.length()));
			connection.setRequestProperty("Connection", "keep-alive");

			connection.setRequestProperty("Content-Type", "audio/wav");
			 connection.setRequestProperty("X-SpeechContext", "Generic");

			connection.setRequestProperty("X-Arg", "ClientApp=NoteTaker,ClientVersion=1.0.1,DeviceType=Android");

			connection.connect();
			// write the file to the server in small chunks
			OutputStream oStream = connection.getOutputStream();
			byte[] fileBuffer = new byte[1024];
			int srcNumBytes = 0;
			// Copies up to 1024 bytes per read until read returns -1 at end of file; a 2500-byte
			// file goes out as writes of 1024, 1024 and 452 bytes.
			while ((srcNumBytes = bigInputFile.read(fileBuffer, 0, 1024)) > 0) {
				oStream.write(fileBuffer, 0, srcNumBytes);
			}

			oStream.close();
			// closing the file stream
			bigInputFile.close();

			// Receiving response
			if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
				if (Engine.debugLog)
					Engine.getInstance().getLogger().debug("OK RESP to POST return transcribed text");

				//Converting all the response as string
				BufferedReader streamReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuffer responseStrBuilder = new StringBuffer();
				String inputStr;
				// readLine drops line breaks, which leaves the JSON text intact for parsing.
				while ((inputStr = streamReader.readLine()) != null)
					responseStrBuilder.append(inputStr);

				streamReader.close();
				String responseAllString = responseStrBuilder.toString();

				// Expects {"Recognition":{"NBest":[{"ResultText":...}]}} and keeps only the first
				// NBest entry; any missing key throws JSONException and yields "blank_data".
				JSONObject obj = new JSONObject(responseAllString);
				JSONObject rec = obj.getJSONObject("Recognition");
				JSONArray nbest = rec.getJSONArray("NBest");
				JSONObject values = nbest.getJSONObject(0);
				String result = values.getString("ResultText");

				response.transcript = result;
				response.languageCode = "conn_sucess";
				return response;

			} else {
				response.languageCode = "conn_failure";
				return response;
			}
		} catch (MalformedURLException e) {
			if (Engine.debugLog)
				Engine.getInstance().getLogger().error(e.toString());
			response.languageCode = "conn_failure";
			return response;
		} catch (IOException e) {
				if (Engine.debugLog)
					Engine.getInstance().getLogger().error(e.toString());
		} catch (JSONException e) {
			if (Engine.debugLog)
				Engine.getInstance().getLogger().error(e.toString());
			response.languageCode = "blank_data";
			return response;
		} finally {
			// Closes the file again for paths where an exception skipped the close after the
			// upload; closing an already closed stream has no effect.
			if (bigInputFile != null) {
				try {
					bigInputFile.close();
				} catch (IOException e) {
					if (Engine.debugLog)
						Engine.getInstance().getLogger().error(e.toString());
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		response.languageCode = "conn_failure";
		return response;
	}

	/**
	 * Builds a form-encoded client-credentials body from scope, client id and secret, posts it,
	 * and returns the "access_token" field of a 200 JSON response. Any other status, a non-HTTPS
	 * URL, an I/O error or a response without that field falls through to return cachedToken.
	 */
	public static String requestAccessToken(String tokenUrl, String scope, String clientKey, String clientSecret) {
		HttpsURLConnection connection = null;
		try {
			URLConnection conn = new URL(tokenUrl).openConnection();
	        String postData = String.format(Locale.US,
	                "grant_type=client_credentials&scope=%s&client_id=%s&client_secret=%s", scope,clientKey,clientSecret);
			// getBytes with an encoding name can throw UnsupportedEncodingException, an
			// IOException caught below.
			byte[] postBytes = postData.getBytes("UTF8");
			
			if (!(conn instanceof HttpsURLConnection)) {
				throw new IOException("URL is not an Https URL");
			}

			connection = (HttpsURLConnection) conn;
	        connection.setAllowUserInteraction(false);
	        connection.setRequestMethod("POST");
	        connection.setDoOutput(true);
	        connection.setConnectTimeout(30000);
	        connection.setReadTimeout(30000);
	        connection.setUseCaches(false);
	        connection.connect();

	        OutputStream output = connection.getOutputStream();
	        output.write(postBytes);
	        output.close();
	        
			if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
				if (Engine.debugLog)
					Engine.getInstance().getLogger().debug("OK RESP to POST return access token");
				InputStream in = connection.getInputStream();
				byte[] response = readStream(in);
				String responseString = new String(response,"UTF8");

				JSONObject obj = new JSONObject(responseString);
				String accessToken = obj.getString("access_token");
				return accessToken; 
			}
		} catch (MalformedURLException e) {
			if (Engine.debugLog)
				Engine.getInstance().getLogger().error(e.toString());
		} catch (IOException e) {
			if (Engine.debugLog)
				Engine.getInstance().getLogger().error(e.toString());
		} catch (JSONException e) {
			if (Engine.debugLog)
				Engine.getInstance().getLogger().error(e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return cachedToken;
	}

	/**
	 * Reads the stream in 16 KB blocks until read reports end of stream; on an IOException the
	 * bytes gathered so far are returned, and partial JSON then fails to parse in
	 * requestAccessToken.
	 */
	private static byte[] readStream(InputStream input) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(
		        16384);
		byte[] buffer = new byte[16384]; 
		try {
			while (true) {
			    int bytesRead = input.read(buffer);
			    if (bytesRead <= 0) break;
			    bos.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			if (Engine.debugLog)
				Engine.getInstance().getLogger().error(e.toString());
		}

		return bos.toByteArray();
	}

}
