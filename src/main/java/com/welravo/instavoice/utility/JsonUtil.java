/*
 * Trims the first and last character off a string, e.g. "\"ok\"" becomes "ok".
 */
package com.welravo.instavoice.utility;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonUtil {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Input shorter than two characters throws.
     */
    public static String stripQuotes(String asString) {
        return asString.substring(1, asString.length() - 1);
    }
}
