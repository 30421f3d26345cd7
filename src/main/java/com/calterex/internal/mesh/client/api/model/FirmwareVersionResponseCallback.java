/*
 * Receives a FirmwareVersionResponse with status, request id and any ErrorResponse.
 */
package com.calterex.internal.mesh.client.api.model;

public interface FirmwareVersionResponseCallback {

	public void onAckReceived(FirmwareVersionResponse input, int status, int requestId, ErrorResponse errorInformation);

}
