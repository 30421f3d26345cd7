package com.calterex.internal.mesh.client.api.model;

/**
 * Called with the message params response, its sequence number, node id and any error.
 */
public interface ConfigMessageParamsResponseCallback {
	public abstract void onAckReceived( ConfigMessageParamsResponse responseObject, int sequenceNumber, int nodeId, ErrorResponse error);
}
