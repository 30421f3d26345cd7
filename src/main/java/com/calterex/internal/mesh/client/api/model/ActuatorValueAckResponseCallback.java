package com.calterex.internal.mesh.client.api.model;

/**
 * ActuatorValueAck Callback interface
 */

public interface ActuatorValueAckResponseCallback {

	/**
	 * Called when values are acknowledged back
	 * 
	 * @param actuatorValueAckResponse
	 *            The actual response
	 * @param sequence
	 *            the sequence number of the request
	 * @param timeout
	 *            the TTL for the request
	 * @param error
	 *            ErrorResponse object
	 */
	void onAckReceived(ActuatorValueAckResponse actuatorValueAckResponse,
			int sequence, int timeout, ErrorResponse error);

}
