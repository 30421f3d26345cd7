package com.calterex.internal.mesh.client.api.model;

public interface ActionActionStatusResponseCallback {
    /**
     * Delivers the parsed response, a status code, a message id and an error response in one call.
     */
    public void onAckReceived (ActionActionStatusResponse message, int status, int messageId, ErrorResponse errorMessage);
}
