package com.calterex.internal.mesh.client.api.model;

public interface ActionDeleteAckResponseCallback {
    /**
     * Delivers the parsed response, a status code, a request id and an error response in one call.
     */
    public void onAckReceived (ActionDeleteAckResponse message, int status, int requestId, ErrorResponse errorMessage);
}
