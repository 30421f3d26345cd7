package com.calterex.internal.mesh.client.api.model;

/**
 * Called with the parameters response, its status, request id and any error.
 */
public interface ConfigParametersResponseCallback {
	public abstract void onAckReceived( ConfigParametersResponse responseObject, int status, int requestId, ErrorResponse error);
}
