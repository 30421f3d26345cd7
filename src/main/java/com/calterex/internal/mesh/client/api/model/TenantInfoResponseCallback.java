package com.calterex.internal.mesh.client.api.model;

public interface TenantInfoResponseCallback {
	
	/**
	 * Receives the decoded response together with the request id, status code and error response.
	 */
	public void onAckReceived(TenantInfoResponse tenantInfoResponse, int requestId, int statusCode,ErrorResponse errorResponse);
}
