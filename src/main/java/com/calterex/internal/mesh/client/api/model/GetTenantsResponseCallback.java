/*
 * Receives a GetTenantsResponse with status, request id and any ErrorResponse.
 */
package com.calterex.internal.mesh.client.api.model;

public interface GetTenantsResponseCallback {

	public void onAckReceived(GetTenantsResponse input, int status, int requestId, ErrorResponse errorInformation);

}
