package com.calterex.internal.mesh.client.api.model;

/**
 * Callback for the answer to a State request from the Sensor model.
 */
public interface SensorStateResponseCallback {
	/**
	 * Check error before using ack; status and requestId are passed through unchanged.
	 */
	public void onAckReceived(SensorStateResponse ack,int
			status,int requestId,ErrorResponse error);
}
