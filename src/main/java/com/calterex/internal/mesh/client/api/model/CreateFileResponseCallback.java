/*
 * Delivers a file-creation response with its status, request id and error.
 */
package com.calterex.internal.mesh.client.api.model;

public interface CreateFileResponseCallback {
    public void onAckReceived(CreateFileResponse responseObject, int status, int requestId, ErrorResponse errorResponse);
}
