package com.calterex.internal.mesh.client.api.model;

public interface WatchdogIntervalResponseCallback {
	/**
	 * Receives the parsed watchdog response with the int status, the request id and an
	 * ErrorResponse.
	 */
	public void onAckReceived(WatchdogIntervalResponse responseData, int status, int requestId, ErrorResponse errorResponse);
}
