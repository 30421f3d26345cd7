package com.calterex.internal.mesh.client.api.model;

public interface TuningStatsResponseCallback {
	/**
	 * Receives the parsed stats response with the int status, the request id and an
	 * ErrorResponse.
	 */
	public void onAckReceived(TuningStatsResponse responseData, int status, int requestId, ErrorResponse errorResponse);
}
