package com.calterex.internal.mesh.client.api.model;

/**
 * Called with the parameters response, its sequence number, node id and any error.
 */
public interface ConfigParametersResponseCallback {
	public abstract void onAckReceived( ConfigParametersResponse responseObject, int sequenceNumber, int nodeId, ErrorResponse error);
}
