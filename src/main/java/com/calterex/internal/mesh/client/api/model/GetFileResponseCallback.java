/*
 * Receives a GetFileResponse with status, request id and any ErrorResponse.
 */
package com.calterex.internal.mesh.client.api.model;

public interface GetFileResponseCallback {

	public void onAckReceived(GetFileResponse input, int status, int requestId, ErrorResponse errorInformation);

}
