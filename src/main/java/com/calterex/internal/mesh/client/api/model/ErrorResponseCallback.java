/*
 * Receives an ErrorResponse result with status, request id and error details.
 */
package com.calterex.internal.mesh.client.api.model;

public interface ErrorResponseCallback {

	public void onAckReceived(ErrorResponse input, int status, int requestId, ErrorResponse errorInformation);

}
