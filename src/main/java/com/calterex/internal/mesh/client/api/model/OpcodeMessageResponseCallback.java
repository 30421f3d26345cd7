package com.calterex.internal.mesh.client.api.model;

/**
 * Receives the response together with a status, a request id and any ErrorResponse.
 */
public interface OpcodeMessageResponseCallback {
    void onAckReceived(OpcodeMessageResponse response, int status, int requestId, ErrorResponse errorResponse);
}
