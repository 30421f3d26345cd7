package com.calterex.internal.mesh.client.api.model;

/**
 * Called with the device identifier response, its status, request id and any error.
 */
public interface ConfigDeviceIdentifierResponseCallback {
	public abstract void onAckReceived( ConfigDeviceIdentifierResponse responseObject, int status, int requestId, ErrorResponse error);
}
