package com.calterex.internal.mesh.client.api.model;

/**
 * Delivers a data-send response with its status, request id and error.
 */
public interface DataReceivedResponseCallback {
    public void onAckReceived(DataReceivedResponse responseObject, int status, int requestId, ErrorResponse errorResponse);
}
