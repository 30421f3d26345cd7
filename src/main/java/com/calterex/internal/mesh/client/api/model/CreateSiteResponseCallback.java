package com.calterex.internal.mesh.client.api.model;

/**
 * Delivers a site-creation response with its status, request id and error.
 */
public interface CreateSiteResponseCallback {
    public void onAckReceived(CreateSiteResponse responseObject, int status, int requestId, ErrorResponse errorResponse);
}
