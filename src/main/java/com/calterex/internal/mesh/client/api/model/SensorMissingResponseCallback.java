package com.calterex.internal.mesh.client.api.model;

/**
 * Callback for the answer to a Missing request from the Sensor model.
 */
public interface SensorMissingResponseCallback {
	/**
	 * error is expected to be set when ack cannot be used; status and requestId are passed
	 * through unchanged.
	 */
	public void onAckReceived(SensorMissingResponse ack,int
			status,int requestId,ErrorResponse error);
}
