/*
 * Lists the JSON field names that CallUtils reads from server replies.
 */
package com.welravo.reachme.core;

public class ResponseKeys {
    public static String statusKey = "status";
    public static String errorCodeKey = "error_code";
    public static String errorReasonKey = "error_reason";

}
