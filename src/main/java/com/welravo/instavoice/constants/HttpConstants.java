/*
 * Shared strings for building HTTP form requests: a charset name, a form-encoded content type that
 * carries that charset, and the Accept-Charset header name.
 */
package com.welravo.instavoice.constants;

public class HttpConstants {
	public static String charsetName = "UTF-8";
	public static String formContentType = "application/x-www-form-urlencoded;charset=utf-8";
	public static String acceptCharsetHeader = "Accept-Charset";
}
