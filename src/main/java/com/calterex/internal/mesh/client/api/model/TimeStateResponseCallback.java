package com.calterex.internal.mesh.client.api.model;

public interface TimeStateResponseCallback {
	
	/**
	 * Receives the decoded response together with the request id, status code and error response.
	 */
	public void onAckReceived(TimeStateResponse timeStateResponse, int requestId, int statusCode,ErrorResponse errorResponse);
}
