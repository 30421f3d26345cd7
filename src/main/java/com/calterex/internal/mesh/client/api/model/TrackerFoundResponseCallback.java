package com.calterex.internal.mesh.client.api.model;

public interface TrackerFoundResponseCallback {
	
	/**
	 * Receives the decoded response together with the request id, status code and error response.
	 */
	public void onAckReceived(TrackerFoundResponse trackerFoundResponse, int requestId, int statusCode,ErrorResponse errorResponse);
}
