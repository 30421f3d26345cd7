package com.calterex.internal.mesh.client.api.model;

/**
 * Callback for Bearer State responses
 */

public interface BearerStateResponseCallback {
	/**
	 * One abstract method, so implementations can be written as lambdas.
	 */
	public void onAckReceived(BearerStateResponse response, int status, int requestId,
			ErrorResponse error);
}
