/*
 * Builds an error from a reply's JSON, reading rspCode (ErrorCodes.ERROR_DEFAULT when absent) and
 * rspMsg (null when absent); a null object leaves code 0 and message null.
 */
package com.ws.utils.http;

import com.ws.utils.async.CallbackExtra;

import org.json.JSONObject;

/** The error a server reply reports: its rspCode and message. */
public class HttpError extends CallbackExtra {
    public int code;
    public String message;

    public static HttpError fromJson(JSONObject json) {
        HttpError error = new HttpError();
        if (json != null) {
            error.code = json.optInt("rspCode", ErrorCodes.ERROR_DEFAULT);
            error.message = json.optString("rspMsg", null);
        }
        return error;
    }
}
