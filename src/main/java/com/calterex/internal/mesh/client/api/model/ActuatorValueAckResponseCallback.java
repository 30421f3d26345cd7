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
	 * @param status
	 *            0 on success, otherwise the HTTP status of the failed reply
	 * @param requestId
	 *            the id of the request that this reply answers
	 * @param error
	 *            ErrorResponse object
	 */
	void onAckReceived(ActuatorValueAckResponse actuatorValueAckResponse,
			int status, int requestId, ErrorResponse error);

}
