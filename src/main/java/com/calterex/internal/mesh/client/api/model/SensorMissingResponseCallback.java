package com.calterex.internal.mesh.client.api.model;

/**
 * Callback for the answer to a Missing request from the Sensor model.
 */
public interface SensorMissingResponseCallback {
	/**
	 * error is expected to be set when ack cannot be used; matchscore and dataScore are passed
	 * through unchanged.
	 */
	public void onAckReceived(SensorMissingResponse ack,int
			matchscore,int dataScore,ErrorResponse error);
}
