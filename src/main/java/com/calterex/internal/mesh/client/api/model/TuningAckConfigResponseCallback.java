package com.calterex.internal.mesh.client.api.model;

public interface TuningAckConfigResponseCallback {
	/**
	 * Receives the parsed response together with the int status, the request id and an
	 * ErrorResponse.
	 */
	public void onAckReceived(TuningAckConfigResponse responseData, int status, int requestId, ErrorResponse errorResponse);
}
