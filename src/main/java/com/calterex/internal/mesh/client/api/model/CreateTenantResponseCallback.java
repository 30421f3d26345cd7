package com.calterex.internal.mesh.client.api.model;

/**
 * Delivers a tenant-creation response with its status, request id and error.
 */
public interface CreateTenantResponseCallback {
    public void onAckReceived(CreateTenantResponse responseObject, int status, int requestId, ErrorResponse errorResponse);
}
