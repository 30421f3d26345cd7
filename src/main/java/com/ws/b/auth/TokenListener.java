package com.ws.b.auth;

import com.ws.utils.http.HttpError;

/**
 * nCode is either the service rspCode or, on an HTTP failure, the HTTP status; the token is null
 * unless the refresh succeeded.
 */
public interface TokenListener {
    /**
     * Receives the result of a token request
     */
    public void onRequested(int nCode, AccessToken token, HttpError error);
}
