package com.calterex.internal.mesh.client.api.model;

public interface TrackerReportResponseCallback {
	
	/**
	 * Receives the decoded response together with the status, request id and error response.
	 */
	public void onAckReceived(TrackerReportResponse trackerReportResponse, int status, int requestId,ErrorResponse errorResponse);
}
