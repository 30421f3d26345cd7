/*
 * Callback told when a request is sent, with its id, status and error.
 */
package com.calterex.internal.mesh.client.api.model;

public interface RequestSentCallback {
    public void onRequestSent(int outgoingResponseId, int statusCode, ErrorResponse errorResponse);
}
