package com.ws.utils.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to an HttpRequest. It is a success when the server answered HTTP 200 with a JSON
 * object; json and body are that object. Otherwise errorCode is the HTTP status, or
 * ErrorCodes.ERROR_DEFAULT when no reply came or it was not JSON.
 */
public class HttpResponse {
    public final HttpRequest request;
    /** HTTP status, 0 when no reply came. */
    public final int code;
    public final String text;
    public final JSONObject json;
    public final JSONObject body;
    public final int errorCode;

    public HttpResponse(HttpRequest request, int code, String text) {
        this.request = request;
        this.code = code;
        this.text = text;
        JSONObject parsed = null;
        if (text != null) {
            try {
                parsed = new JSONObject(text);
            } catch (JSONException e) {
                parsed = null;
            }
        }
        this.json = parsed;
        this.body = parsed;
        if (code == 200 && parsed != null) {
            this.errorCode = 0;
        } else if (code > 0 && code != 200) {
            this.errorCode = code;
        } else {
            this.errorCode = ErrorCodes.ERROR_DEFAULT;
        }
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
