package com.calterex.internal.mesh.client.api.model;

public interface ActionGetActionAckResponseCallback {
    /**
     * Delivers the parsed response, a status code, a request id and an error response in one call.
     */
    public void onAckReceived (ActionGetActionAckResponse message, int status, int requestId, ErrorResponse errorMessage);
}
