/*
 * The four HTTP verbs an HttpRequest can carry.
 */
package com.ws.utils.http;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
