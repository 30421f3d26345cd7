package com.calterex.internal.mesh.client.api.model;

public interface TuningStatsResponseCallback {
	/**
	 * Receives the parsed stats response with the int status, the message count and an
	 * ErrorResponse.
	 */
	public void onAckReceived(TuningStatsResponse responseData, int status, int msgCount, ErrorResponse errorResponse);
}
