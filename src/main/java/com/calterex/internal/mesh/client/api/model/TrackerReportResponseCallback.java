package com.calterex.internal.mesh.client.api.model;

public interface TrackerReportResponseCallback {
	
	/**
	 * Receives the decoded response together with the request id, status code and error response.
	 */
	public void onAckReceived(TrackerReportResponse trackerReportResponse, int requestId, int statusCode,ErrorResponse errorResponse);
}
