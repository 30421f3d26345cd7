package com.calterex.internal.mesh.client.api.model;

public interface TenantInfoResponseCallback {
	
	/**
	 * Receives the decoded response together with the status, request id and error response.
	 */
	public void onAckReceived(TenantInfoResponse tenantInfoResponse, int status, int requestId,ErrorResponse errorResponse);
}
