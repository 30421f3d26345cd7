package com.calterex.internal.mesh.client.api.model;

/**
 * Receives the response together with requestedId, an error code and any ErrorResponse.
 */
public interface OpcodeMessageResponseCallback {
    void onAckReceived(OpcodeMessageResponse response, int requestedId, int errorCode, ErrorResponse errorResponse);
}
