package com.calterex.internal.mesh.client.api.model;

/**
 * Called with the message params response, its status, request id and any error.
 */
public interface ConfigMessageParamsResponseCallback {
	public abstract void onAckReceived( ConfigMessageParamsResponse responseObject, int status, int requestId, ErrorResponse error);
}
