/*
 * Declares the one handler that receives a Beacon SetPayload result with its status, request id
 * and error.
 */
package com.calterex.internal.mesh.client.api.model;

/**
 * Callback for SetPayload responses
 */

public interface BeaconSetPayloadResponseCallback {
	public void onAckReceived(BeaconSetPayloadResponse response, int status, int requestId,
			ErrorResponse error);
}
