package com.calterex.internal.mesh.client.api.model;

/**
 * Called with the device identifier response, its sequence number, node id and any error.
 */
public interface ConfigDeviceIdentifierResponseCallback {
	public abstract void onAckReceived( ConfigDeviceIdentifierResponse responseObject, int sequenceNumber, int nodeId, ErrorResponse error);
}
