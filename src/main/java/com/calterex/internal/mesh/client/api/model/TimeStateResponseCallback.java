package com.calterex.internal.mesh.client.api.model;

public interface TimeStateResponseCallback {
	
	/**
	 * Receives the decoded response together with the status, request id and error response.
	 */
	public void onAckReceived(TimeStateResponse timeStateResponse, int status, int requestId,ErrorResponse errorResponse);
}
