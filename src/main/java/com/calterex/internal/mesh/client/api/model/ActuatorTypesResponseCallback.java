package com.calterex.internal.mesh.client.api.model;

/**
 * Callback interface for notifying ack received for Actuator Types API
 *
 */
public interface ActuatorTypesResponseCallback {

    /**
     * API to be called when Ack is received.
     *
     * @param response Response object
     * @param status 0 on success, otherwise the HTTP status of the failed reply
     * @param requestId the id of the request that this reply answers
     * @param error Optional error object of type ErrorResponse
     */
    void onAckReceived(ActuatorTypesResponse response, int status,int requestId,ErrorResponse error);

}
