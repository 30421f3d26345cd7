/*
 * Receives a GetSitesResponse with status, request id and any ErrorResponse.
 */
package com.calterex.internal.mesh.client.api.model;

public interface GetSitesResponseCallback {

	public void onAckReceived(GetSitesResponse input, int status, int requestId, ErrorResponse errorInformation);

}
