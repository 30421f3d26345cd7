package com.calterex.internal.mesh.client.api.model;

/**
 * Callback for Beacon Types responses
 */

public interface BeaconTypesResponseCallback {
	/**
	 * Single abstract method, so a lambda can implement this callback.
	 */
	public void onAckReceived(BeaconTypesResponse response, int status, int requestId,
			ErrorResponse error);
}
