package com.calterex.internal.mesh.client.api.model;

/**
 * Called with the info response, its status, request id and any error.
 */
public interface ConfigInfoResponseCallback {
	public abstract void onAckReceived( ConfigInfoResponse responseObject, int status, int requestId, ErrorResponse error);
}
