package com.calterex.internal.mesh.client.api.model;

/**
 * Callback interface for notifying ack received for SetAction API
 *
 */
public interface ActionSetActionAckResponseCallback {

    /**
     * API to be called when Ack is received.
     *
     * @param response Action Response object
     * @param status Status code indicating operation status
     * @param errorCode Optional error code for failed ack operations
     * @param error Optional error object of type ErrorResponse
     */
    void onAckReceived(ActionSetActionAckResponse response, int status,int errorCode,ErrorResponse error);

}
