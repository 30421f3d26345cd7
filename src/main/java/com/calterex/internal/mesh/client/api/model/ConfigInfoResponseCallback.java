package com.calterex.internal.mesh.client.api.model;

/**
 * Called with the info response, its sequence number, node id and any error.
 */
public interface ConfigInfoResponseCallback {
	public abstract void onAckReceived( ConfigInfoResponse responseObject, int sequenceNumber, int nodeId, ErrorResponse error);
}
