package com.calterex.internal.mesh.client.api.model;

public interface ActionActionStatusResponseCallback {
    /**
     * Delivers the parsed response, a status code, a request id and an error response in one call.
     */
    public void onAckReceived (ActionActionStatusResponse message, int status, int requestId, ErrorResponse errorMessage);
}
