package com.calterex.internal.mesh.client.api.model;

public interface TuningAckConfigResponseCallback {
	/**
	 * Receives the parsed response together with the int status, the message count and an
	 * ErrorResponse.
	 */
	public void onAckReceived(TuningAckConfigResponse responseData, int status, int msgCount, ErrorResponse errorResponse);
}
