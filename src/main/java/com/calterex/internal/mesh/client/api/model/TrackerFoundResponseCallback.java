package com.calterex.internal.mesh.client.api.model;

public interface TrackerFoundResponseCallback {
	
	/**
	 * Receives the decoded response together with the status, request id and error response.
	 */
	public void onAckReceived(TrackerFoundResponse trackerFoundResponse, int status, int requestId,ErrorResponse errorResponse);
}
