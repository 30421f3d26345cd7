/*
 * Receives a GetGatewayProfileResponse with status, request id and any ErrorResponse.
 */
package com.calterex.internal.mesh.client.api.model;

public interface GetGatewayProfileResponseCallback {

	public void onAckReceived(GetGatewayProfileResponse input, int status, int requestId, ErrorResponse errorInformation);

}
