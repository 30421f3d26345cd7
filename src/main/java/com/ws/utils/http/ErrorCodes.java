package com.ws.utils.http;

/** Local result codes of the HTTP client, apart from the HTTP status and server rspCodes. */
public class ErrorCodes {
    /** The request failed before a usable reply came back. */
    public static final int ERROR_DEFAULT = -1;
    /** The server said SUCCESS but gave no access token. */
    public static final int ERROR_EMPTY_ACCESS_TOKEN = -2;
    /** The server said SUCCESS but gave no user id. */
    public static final int ERROR_EMPTY_USER_ID = -3;
}
