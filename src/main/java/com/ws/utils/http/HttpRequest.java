package com.ws.utils.http;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One call to a JSON API. GET and DELETE carry each key of the JSON body as a query parameter
 * (the servers read a "body" parameter holding JSON text); POST and PUT send the JSON as the
 * request body.
 */
public class HttpRequest {
    public final HttpMethod method;
    public final String url;
    public final Map<String, String> headers;
    public final JSONObject body;

    public HttpRequest(HttpMethod method, String url, Map<String, String> headers) {
        this(method, url, headers, null);
    }

    public HttpRequest(HttpMethod method, String url, Map<String, String> headers, JSONObject body) {
        this.method = method;
        this.url = url;
        this.headers = headers != null ? headers : new HashMap<>();
        this.body = body;
    }

    /** The headers of a JSON request in the device's language. */
    public static HashMap<String, String> defaultHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", Locale.getDefault().toString());
        headers.put("content-type", "application/json");
        return headers;
    }
}
