/*
 * Callback told of a completed outgoing response, with its status and error.
 */
package com.calterex.internal.mesh.client.api.model;

public interface RequestCompleteCallback {
    public void onRequestCompleted(int outgoingResponseId, int statusCode, ErrorResponse errorResponse);
}
