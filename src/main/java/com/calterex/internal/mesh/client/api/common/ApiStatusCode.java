/*
 * Integer status codes for the client API: HTTP-style values for request and server failures, plus
 * negative client-assigned codes for connection and host problems.
 */
package com.calterex.internal.mesh.client.api.common;

public interface ApiStatusCode {

    /**
     * Success is 0 rather than 200.
     */
    int STATUS_OK = 0;
    int STATUS_BAD_REQUEST = 400;
    int STATUS_UNAUTHORIZED_REQUEST = 401;
    int STATUS_FORBIDDEN_REQUEST = 403;
    int STATUS_NOT_FOUND = 404;
    int STATUS_METHOD_NOT_ALLOWED = 405;
    int STATUS_REQUEST_TIMEOUT = 408;
    
    //Server errors
    int STATUS_INTERNAL_SERVER_ERROR = 500;
    int STATUS_NOT_IMPLEMENTED = 501;
    int STATUS_BAD_GATEWAY = 502;
    int STATUS_SERVICE_UNAVAILABLE = 503;
    int STATUS_GATEWAY_TIMEOUT = 504;
    int STATUS_HTTP_VERSION_NOT_SUPPORTED = 505;
    
    //These are client side defined
    int STATUS_CONNECTION_ERROR = -1002;
    int STATUS_INVALID_HOST = -1003;
}
