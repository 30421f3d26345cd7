package com.calterex.internal.mesh.client.api.model;

public interface WatchdogIntervalResponseCallback {
	/**
	 * Receives the parsed watchdog response with the int status, the message count and an
	 * ErrorResponse.
	 */
	public void onAckReceived(WatchdogIntervalResponse responseData, int status, int msgCount, ErrorResponse errorResponse);
}
