/*
 * Callback receiving a blacklist device state response, status, request id and error.
 */
package com.calterex.internal.mesh.client.api.model;

public interface BlacklistDeviceStateResponseCallback {
	public abstract void onAckReceived( BlacklistDeviceStateResponse responseObject, int status, int requestId, ErrorResponse error);
}
