/*
 * Volley JSON request whose responses are cached for 24 days whatever the server's cache headers
 * say, under a cache key taken from a body string each subclass supplies. parseNetworkResponse
 * decodes the bytes with the charset from the headers, parses them as a JSON object and attaches
 * the entry built by parseCacheHeaders; bad encoding or bad JSON becomes a ParseError. The body is
 * declared as form-urlencoded UTF-8.
 */
package com.welravo.reachme.net;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CachedJsonRequest extends JsonObjectRequest {

    public CachedJsonRequest(int method, String url,
                             JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }


    /**
     * Subclasses return the string used as the cache key; a null or empty value falls back to
     * Volley's default key.
     */
    public abstract String getJsonBody();

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        Response<JSONObject> respObj;
        try {
            // parseCharset falls back to ISO-8859-1 when Content-Type names no charset.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            respObj = Response.success(new JSONObject(jsonString), parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            respObj = Response.error(new ParseError(e));
        } catch (JSONException e) {

            respObj = Response.error(new ParseError(e));

        }
        return respObj;
    }

    // Uses the subclass's value when present, otherwise the default one.
    @Override
    public String getCacheKey() {

        String body = getJsonBody();
        if (TextUtils.isEmpty(body))
            body = super.getCacheKey();
        return body;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

    /**
     * Cache-Control and Expires are not read; softTtl equals ttl, so Volley serves the entry
     * without a network call until it expires and then fetches it again in full.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {

        long now = System.currentTimeMillis();
        // entries stay valid for 24 days
        long expiresAt = now + 24L * 24L * 60L * 60L * 1000L;
        Map<String, String> headers = response.headers;
        String serverDate = headers.get("Date");
        // Stays 0 when the response has no Date header.
        long serverTime = 0L;

        if (serverDate != null) {
            serverTime = HttpHeaderParser.parseDateAsEpoch(serverDate);
        }

        String serverEtag = headers.get("ETag");

        Cache.Entry entry = new Cache.Entry();

        entry.data = response.data;
        // May be null; when set, Volley sends it back as If-None-Match once the entry has expired.
        entry.etag = serverEtag;
        entry.softTtl = expiresAt;
        entry.ttl = expiresAt;
        entry.serverDate = serverTime;
        entry.responseHeaders = headers;
        return entry;
    }
}
